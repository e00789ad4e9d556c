package com.tallavex.cabinfever

import androidx.recyclerview.widget.RecyclerView

class InfiniteScrollListener2(private val searchFragment: VenueFragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Within 2500 px of the bottom, with a next link available, it switches to next-link mode
        // and detaches this listener so the load fires once.
        if (!searchFragment.api!!.useNextLink) {
            if (recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent() >= recyclerView.computeVerticalScrollRange() - 2500) {
                if (searchFragment.api?.hasNextLink()!!) {
                    searchFragment.api?.useNextLink = true
                    recyclerView.setOnScrollListener(null)
                    searchFragment.loadEvents()
                }
            }
        }
        if (searchFragment.api!!.useNextLink) {
            // Only at the exact bottom in next-link mode is the refresh spinner shown.
            if (recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent() == recyclerView.computeVerticalScrollRange()) {
                searchFragment.swipeRefresh?.isRefreshing = true
            }
        }
    }

}
