package com.tallavex.cabinfever

import androidx.fragment.app.FragmentManager

/**
 * BackStackListener
 * When a search is active and the back stack changes, this re-applies the
 * saved search term to the shown list fragment and then clears the search state.
 */
internal class BackStackListener(private val activity: MainActivity) : FragmentManager.OnBackStackChangedListener {

    override fun onBackStackChanged() {
        // Runs only while a search is active. It then clears both the flag and the term, so each
        // search is re-applied once.
        if (activity.isSearchActive()) {
            val backFragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_layout)
            if (backFragment is EventListFragment) {
                // Only EventListFragment and VenueFragment receive the term, and any other
                // fragment just has the search state cleared.
                backFragment.search(MainActivity.getSearchTerm(activity))
            } else if (backFragment is VenueFragment) {
                backFragment.search(MainActivity.getSearchTerm(activity))
            }
            activity.setSearchActive(false)
            MainActivity.setSearchTerm(activity, "")
        }
    }
}
