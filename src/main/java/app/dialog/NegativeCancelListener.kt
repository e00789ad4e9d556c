/*
 * Cancels the dialog on click; setButtonMask puts it on a listener-less negative button.
 */
package app.dialog

import android.view.View

internal class NegativeCancelListener(private val dialog: BaseAlertDialog) : View.OnClickListener {

    override fun onClick(v: View?) {
        dialog.cancel()
    }

}
