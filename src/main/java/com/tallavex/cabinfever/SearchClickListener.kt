package com.tallavex.cabinfever

import android.view.View
import android.widget.EditText

internal class SearchClickListener(private val fragment: AdvancedSearchFragment,
                                   private val searchInput: EditText,
                                   private val minPrice: EditText,
                                   private val maxPrice: EditText) : View.OnClickListener {

    /**
     * Applies the form to the search, hands the term to the host and goes back; the screen below
     * then reloads with the filters. An empty price field means no price filter (-1).
     */
    override fun onClick(view: View) {
        val api = AdvancedSearchFragment.getApi(fragment)
        val searchTerm = searchInput.text.toString().trim()
        api.setSearchQuery(searchTerm)
        api.setCategories(ArrayList(AdvancedSearchFragment.getCategoryIds(fragment)))
        api.setDate(AdvancedSearchFragment.getDateString(fragment))
        api.setStartTimes(AdvancedSearchFragment.getStartTimeString(fragment))
        api.setEndTimes(AdvancedSearchFragment.getEndTimeString(fragment))
        api.setMinPrice(minPrice.text.toString().toIntOrNull() ?: -1)
        api.setMaxPrice(maxPrice.text.toString().toIntOrNull() ?: -1)
        AdvancedSearchFragment.getListener(fragment)?.onSearchDefined(searchTerm)
        fragment.activity?.supportFragmentManager?.popBackStack()
    }

}
