package com.tallavex.cabinfever

import android.view.View
import android.widget.TextView
import android.widget.TimePicker
import app.dialog.BaseAlertDialog

internal class EndTimeClickListener(val fragment: AdvancedSearchFragment,
                                    val timeView: TextView) : View.OnClickListener {

    /**
     * This dialog sets the end time only. OK stores it as "HH:MM" and Cancel just dismisses.
     */
    override fun onClick(view: View) {
        val dialog = BaseAlertDialog(fragment.activity!!)
        val picker = TimePicker(fragment.activity)

        dialog.setContentView(picker)
        dialog.setNegativeButton(android.R.string.cancel, TimeCancelListener(dialog))
        dialog.setPositiveButton(android.R.string.ok, View.OnClickListener {
            val hour = if (picker.currentHour < 10) "0" + picker.currentHour else "" + picker.currentHour
            val minute = if (picker.currentMinute < 10) "0" + picker.currentMinute else "" + picker.currentMinute
            AdvancedSearchFragment.setEndTimeString(fragment, "$hour:$minute")
            // Only the end time changes. The label pairs it with the stored start time.
            timeView.text = AdvancedSearchFragment.getStartTimeString(fragment) + " - " + AdvancedSearchFragment.getEndTimeString(fragment)
            dialog.dismiss()
        })
        dialog.setButtonHidden(BaseAlertDialog.BUTTON_TYPE_NEUTRAL, true)
        dialog.setTitle(fragment.resources.getString(R.string.advanced_search_end_time_dialog_title))

        dialog.show()
    }

}
