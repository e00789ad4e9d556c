package com.tallavex.cabinfever

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

internal class ResetFiltersListener(private val fragment: VenueFragment, private val layout: ConstraintLayout?) : View.OnClickListener {

    /**
     * Hides the filter bar if it exists and clears the search term and API state.
     */
    override fun onClick(view: View) {
        if (layout != null) {
            layout.visibility = View.GONE
        }
        VenueFragment.setSearchTerm(fragment, "")
        fragment.api?.reset()
        // venueId is set after reset() so the reload stays tied to this venue.
        fragment.api?.venueId = VenueFragment.getVenue(fragment).id
        fragment.loadEvents()
    }

}
