/*
 * Hands a SwipeRefreshLayout pull to the VenueFragment it was built with, whose loadEvents
 * performs the reload.
 */
package com.tallavex.cabinfever

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class VenueRefreshListener(private val fragment: VenueFragment) : SwipeRefreshLayout.OnRefreshListener {

    override fun onRefresh() {
        // A swipe-to-refresh reloads the fragment's events.
        fragment.loadEvents()
    }

}
