/*
 * Formats the picked time as HH:mm, stores it as the search start time, shows the start-end range
 * in the owner's view and closes the dialog.
 */
package com.tallavex.cabinfever

import android.view.View
import android.widget.TimePicker
import app.dialog.BaseAlertDialog

internal class TimeOkListener(private val owner: TimeClickListener, private val timePicker: TimePicker,
                              private val dialog: BaseAlertDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        // The hour runs 0-23, so hour 9 and minute 5 give "09:05".
        val hour = if (timePicker.currentHour < 10) /*formats single-digit hour in 0X format*/
            ("0" + timePicker.currentHour)
        else
            "" + timePicker.currentHour
        val minute = if (timePicker.currentMinute < 10) /*formats single-digit minute in 0X format*/
            ("0" + timePicker.currentMinute)
        else
            "" + timePicker.currentMinute
        AdvancedSearchFragment.setStartTimeString(owner.fragment, "$hour:$minute")
        // Only the start changes here; the end time shown is whatever the fragment already holds.
        owner.timeView.text = AdvancedSearchFragment.getStartTimeString(owner.fragment) + " - " + AdvancedSearchFragment.getEndTimeString(owner.fragment)
        dialog.dismiss()
    }

}
