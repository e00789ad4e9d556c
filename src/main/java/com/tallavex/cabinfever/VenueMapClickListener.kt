/*
 * Opens the fragment's venue in a map using the clicked view's context.
 */
package com.tallavex.cabinfever

import android.view.View

internal class VenueMapClickListener(private val fragment: VenueFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        VenueFragment.getVenue(fragment).openMap(view.context)
    }

}
