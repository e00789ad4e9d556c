/*
 * On a swipe refresh, it empties the shared event collection and detaches the event list's scroll
 * listener when the list exists. It then triggers a fresh load through EventListFragment.
 */
package com.tallavex.cabinfever

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

internal class RefreshListener(private val owner: EventListFragment) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        MainActivity.getResultManager().clear()
        val eventListView = EventListFragment.getEventListView(owner)
        if (eventListView != null) {
            eventListView.setOnScrollListener(null)
        }
        EventListFragment.triggerLoad(owner)
    }
}
