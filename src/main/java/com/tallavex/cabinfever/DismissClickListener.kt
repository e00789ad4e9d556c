package com.tallavex.cabinfever

import android.view.View

/**
 * A convenience class for removing the dialog from view
 */
class DismissClickListener(private val dialog: app.dialog.BaseAlertDialog) :
    View.OnClickListener {
    /**
     * Dismisses the dialog given at construction, whichever view was clicked.
     */
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
