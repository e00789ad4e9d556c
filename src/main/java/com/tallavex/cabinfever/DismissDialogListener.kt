package com.tallavex.cabinfever

import android.content.DialogInterface

/**
 * A Click Listener that closes a dialog when clicked.
 */
internal object DismissDialogListener : DialogInterface.OnClickListener {
    /**
     * Stateless singleton, so one instance can serve any number of dialogs.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
