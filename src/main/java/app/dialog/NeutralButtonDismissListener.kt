/*
 * Dismisses without cancelling; setButtonMask puts it on a neutral button lacking listeners.
 */
package app.dialog

import android.view.View

internal class NeutralButtonDismissListener(private val dialog: BaseAlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.dismiss()
    }

}
