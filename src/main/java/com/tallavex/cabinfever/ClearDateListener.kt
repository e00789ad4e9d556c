/*
 * Clears the advanced search date on click, storing an empty string in the fragment and showing
 * the not-selected text in the date view.
 */
package com.tallavex.cabinfever

import android.view.View
import android.widget.TextView

internal class ClearDateListener(private val fragment: AdvancedSearchFragment,
                                 private val dateView: TextView) : View.OnClickListener {

    override fun onClick(view: View) {
        AdvancedSearchFragment.setDateString(fragment, "")
        dateView.text = fragment.resources.getString(R.string.advanced_search_date_not_selected)
    }

}
