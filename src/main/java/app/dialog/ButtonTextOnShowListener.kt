/*
 * Copies the dialog's stored button texts onto its positive, negative and neutral buttons once it
 * is shown, then has the dialog re-apply hidden state, text and click listeners. The onShow
 * argument goes unused; the wrapped dialog is read instead.
 */
package app.dialog

import android.content.DialogInterface
import android.widget.Button

internal class ButtonTextOnShowListener(val dialog: BaseAlertDialog) : DialogInterface.OnShowListener {

    override fun onShow(dialog: DialogInterface?) {
        val negative = this.dialog.findViewById<Button>(IdRes.negativeButton)
        // An empty stored text leaves the button's current label as it is.
        if (negative != null && BaseAlertDialog.getNegativeText(this.dialog) != "") {
            negative.text = BaseAlertDialog.getNegativeText(this.dialog)
        }
        val positive = this.dialog.findViewById<Button>(IdRes.positiveButton)
        if (positive != null && BaseAlertDialog.getPositiveText(this.dialog) != "") {
            positive.text = BaseAlertDialog.getPositiveText(this.dialog)
        }
        val neutral = this.dialog.findViewById<Button>(IdRes.neutralButton)
        if (neutral != null && BaseAlertDialog.getNeutralText(this.dialog) != "") {
            neutral.text = BaseAlertDialog.getNeutralText(this.dialog)
        }
        // Runs updateButtons, which hides buttons flagged hidden and resets text and listener on
        // the rest.
        BaseAlertDialog.refreshButtons(this.dialog)
    }

}
