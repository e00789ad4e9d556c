/*
 * Opens a dialog with a time picker for the search start time. OK hands this listener, the picker
 * and the dialog to TimeOkListener, while Cancel dismisses through TimeCancelListener.
 */
package com.tallavex.cabinfever

import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import app.dialog.BaseAlertDialog

internal class TimeClickListener(val fragment: AdvancedSearchFragment,
                                 val timeView: TextView) : View.OnClickListener {

    override fun onClick(view: View) {
        // Requires an attached activity; a detached fragment makes this throw.
        val dialog = BaseAlertDialog(fragment.activity!!)
        val picker = TimePicker(fragment.activity)

        dialog.setContentView(picker)
        dialog.setNegativeButton(android.R.string.cancel, TimeCancelListener(dialog))
        dialog.setPositiveButton(android.R.string.ok, TimeOkListener(this, picker, dialog))
        dialog.setButtonHidden(BaseAlertDialog.BUTTON_TYPE_NEUTRAL, true)
        dialog.setTitle(fragment.resources.getString(R.string.advanced_search_start_time_dialog_title))

        dialog.show()
    }

}
