/*
 * Opens a dialog holding a date picker set to today's date. OK passes this listener, the picker
 * and the dialog to DatePickerOkListener, which writes the chosen date back. Cancel only dismisses
 * the dialog.
 */
package com.tallavex.cabinfever

import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import app.dialog.BaseAlertDialog
import java.util.Calendar

internal class DateClickListener(val fragment: AdvancedSearchFragment,
                                 val dateView: TextView) : View.OnClickListener {

    override fun onClick(view: View) {
        // Throws if the fragment is no longer attached, because activity is forced non-null.
        val dialog = BaseAlertDialog(fragment.activity!!)
        val picker = DatePicker(fragment.activity)
        val calendar = Calendar.getInstance() //Set current date in picker

        dialog.setContentView(picker)
        picker.updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH))
        dialog.setNegativeButton(android.R.string.cancel, DismissClickListener(dialog))
        dialog.setPositiveButton(android.R.string.ok, DatePickerOkListener(this, picker, dialog))
        // Only Cancel and OK stay visible.
        dialog.setButtonHidden(BaseAlertDialog.BUTTON_TYPE_NEUTRAL, true)
        dialog.setTitle(fragment.resources.getString(R.string.advanced_search_date_dialog_title))

        dialog.show()
    }

}
