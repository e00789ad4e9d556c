/*
 * Triggers loading of the next page of a venue's events when the list nears its end. Once that
 * page is requested, it shows the refresh spinner when the user reaches the very bottom.
 */
package com.tallavex.cabinfever

import androidx.recyclerview.widget.RecyclerView

class VenueInfiniteScrollListener(private val searchFragment: VenueFragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (!VenueFragment.getApi(searchFragment)!!.getUseNextLink()) {
            // Fires within 2500 px of the end: with range 10000 and extent 2000, an offset of 5600
            // reaches 7600, which is at least 7500.
            if (recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent() >= recyclerView.computeVerticalScrollRange() - 2500) {
                if (VenueFragment.getApi(searchFragment)?.hasNextLink()!!) {
                    VenueFragment.getApi(searchFragment)?.setUseNextLink(true)
                    // The listener detaches itself so the load starts only once.
                    recyclerView.setOnScrollListener(null)
                    searchFragment.loadEvents()
                }
            }
        }
        if (VenueFragment.getApi(searchFragment)!!.getUseNextLink()) {
            if (recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent() == recyclerView.computeVerticalScrollRange()) {
                VenueFragment.getSwipeRefresh(searchFragment)?.isRefreshing = true
            }
        }
    }

}
