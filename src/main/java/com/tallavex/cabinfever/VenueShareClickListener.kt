/*
 * Shares the fragment's venue, passing two message texts to Venue.share, one of them with a %v
 * placeholder.
 */
package com.tallavex.cabinfever

import android.view.View

internal class VenueShareClickListener(private val fragment: VenueFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        VenueFragment.getVenue(fragment).share(view.context, "Check out this venue on Cabin Fever!", "Check out %v on Cabin Fever!")
    }

}
