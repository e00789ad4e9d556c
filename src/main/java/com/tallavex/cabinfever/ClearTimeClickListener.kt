package com.tallavex.cabinfever

import android.view.View
import android.widget.TextView

internal class ClearTimeClickListener(private val fragment: AdvancedSearchFragment,
                                      private val timeView: TextView) : View.OnClickListener {

    override fun onClick(view: View) {
        // Empty strings mean no time range is selected, and the label shows the not-selected text.
        AdvancedSearchFragment.setStartTimeString(fragment, "")
        AdvancedSearchFragment.setEndTimeString(fragment, "")
        timeView.text = fragment.resources.getString(R.string.advanced_search_time_not_selected)
    }

}
