/*
 * Builds a yyyy-MM-dd string from the picker, stores it in the owner's fragment, shows it in the
 * owner's date view and closes the dialog.
 */
package com.tallavex.cabinfever

import android.view.View
import android.widget.DatePicker
import app.dialog.BaseAlertDialog

internal class DatePickerOkListener(private val owner: DateClickListener, private val picker: DatePicker,
                                    private val dialog: BaseAlertDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        // DatePicker months are zero-based, so index 2 becomes "03" and index 10 becomes "11".
        val month = if (picker.month + 1 < 10) /*formats single-digit months in 0X format*/
            ("0" + (picker.month + 1))
        else
            "" + (picker.month + 1)
        val day = if (picker.dayOfMonth < 10) /*formats single-digit days in 0X format*/
            ("0" + picker.dayOfMonth)
        else
            "" + picker.dayOfMonth
        AdvancedSearchFragment.setDateString(owner.fragment, picker.year.toString() + "-" + month + "-" + day)

        // The view shows the value read back from the fragment, not the local string.
        owner.dateView.text = AdvancedSearchFragment.getDateString(owner.fragment)
        dialog.dismiss()
    }

}
