package com.tallavex.cabinfever

import androidx.recyclerview.widget.RecyclerView

internal class InfiniteScrollListener(private val listFragment: EventListFragment) : RecyclerView.OnScrollListener() {

    override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(rv, dx, dy)
        // Start loading the next page when the list is scrolled close to its end.
        if (!MainActivity.getCurrentList()!!.getUseNextLink()) {
            // Loads early, within 2500 of the end. For example, range 10000, extent 2000 and
            // offset 5600 give 7600 ≥ 7500, which triggers a load.
            if ((rv.computeVerticalScrollOffset() + rv.computeVerticalScrollExtent()
                        >= (rv.computeVerticalScrollRange() - 2500) && MainActivity.getCurrentList()?.hasNextLink()!!)
            ) {
                // Setting the flag and detaching the listener together keep one scroll from
                // starting a second load of the same page.
                MainActivity.getCurrentList()?.setUseNextLink(true)
                val view = EventListFragment.getEventListView(listFragment)
                view?.setOnScrollListener(null)
                EventListFragment.triggerLoad(listFragment)
            }
        }
        // Show the refresh indicator while the next page is still loading at the very end.
        if (MainActivity.getCurrentList()!!.getUseNextLink()) {
            // Equality holds only when scrolled fully to the bottom.
            if (rv.computeVerticalScrollOffset() + rv.computeVerticalScrollExtent() == rv.computeVerticalScrollRange()) {
                val layout = EventListFragment.getSwipeRefreshLayout(listFragment)
                layout?.setRefreshing(true)
            }
        }
    }
}
