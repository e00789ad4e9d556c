/*
 * Cancel action for the time picker dialog; it only dismisses the dialog.
 */
package com.tallavex.cabinfever

import android.view.View
import app.dialog.BaseAlertDialog

internal class TimeCancelListener(private val dialog: BaseAlertDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.dismiss()
    }
}
