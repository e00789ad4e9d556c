/*
 * Resets the advanced search form in one tap. It reuses the fragment's category rebinding and the
 * clear-date and clear-time listeners, applied to the views passed in.
 */
package com.tallavex.cabinfever

import android.view.View
import android.widget.EditText
import android.widget.TextView

internal class ClearFiltersClickListener(private val fragment: AdvancedSearchFragment,
                                         private val searchInput: EditText,
                                         private val formView: View,
                                         private val dateView: TextView,
                                         private val timeView: TextView,
                                         private val minPrice: EditText,
                                         private val maxPrice: EditText) : View.OnClickListener {

    /**
     * Empties the whole form: text, categories, date, times and prices. Nothing reaches the search
     * until Search is pressed.
     */
    override fun onClick(view: View) {
        searchInput.setText("")
        // bindCategories empties categoryIds before rebuilding the table, so every checkbox comes
        // back unchecked.
        AdvancedSearchFragment.bindCategories(fragment, formView)
        ClearDateListener(fragment, dateView).onClick(view)
        ClearTimeClickListener(fragment, timeView).onClick(view)
        // SearchClickListener reads an emptied price field as -1.
        minPrice.setText("")
        maxPrice.setText("")
    }

}
