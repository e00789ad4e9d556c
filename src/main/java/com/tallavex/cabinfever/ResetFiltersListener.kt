/*
 * Clears the venue's search filters: hides the filter bar, empties the search term, resets the
 * API, sets the venue id again and reloads events.
 */
package com.tallavex.cabinfever

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

internal class ResetFiltersListener(private val fragment: VenueFragment, private val layout: ConstraintLayout?) : View.OnClickListener {

    override fun onClick(view: View) {
        if (layout != null) {
            layout.visibility = View.GONE
        }
        VenueFragment.setSearchTerm(fragment, "")
        VenueFragment.getApi(fragment)?.reset()
        VenueFragment.getApi(fragment)?.setVenueId(VenueFragment.getVenue(fragment).getVenueId())
        fragment.loadEvents()
    }

}
