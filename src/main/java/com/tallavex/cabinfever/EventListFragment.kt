/*
 * The list keeps no events of its own. Its adapter reads MainActivity's result manager, and each
 * load runs an EventListTask on the shared search, which reports back through onDownloadStarted
 * and onDownloadFinished. The scroll listener is taken off while a download runs and put back when
 * it ends. Only fresh loads clear the results, and each finished download resets the search's
 * next-link flag.
 */
package com.tallavex.cabinfever

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tallavex.cabinfeverapi.Event
import com.tallavex.cabinfeverapi.EventListTask

/**
 * Shows the events of MainActivity's shared search (getCurrentList) held in its shared results
 * (getResultManager), with pull to refresh, infinite scroll and the search bar.
 */
class EventListFragment : Fragment(), EventListTask.OnDownloadStartedListener, EventListTask.OnDownloadFinishedListener {
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var eventList: RecyclerView? = null
    private var adapter: EventAdapter? = null
    /**
     * An empty term hides the search bar in updateSearchInfo.
     */
    private var searchTerm = ""
    /**
     * The same instance is detached for every download and attached again afterwards.
     */
    private val scrollListener = InfiniteScrollListener(this)

    companion object {
        // Gives the listener classes access to this fragment's private state.
        fun getEventListView(fragment: EventListFragment): RecyclerView? { return fragment.eventList }
        fun getSwipeRefreshLayout(fragment: EventListFragment): SwipeRefreshLayout? { return fragment.swipeRefresh }
        fun setSearchTerm(fragment: EventListFragment, searchTerm: String) { fragment.searchTerm = searchTerm }
        fun triggerLoad(fragment: EventListFragment) { fragment.loadEvents() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.event_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout)
        eventList = view.findViewById(R.id.event_list)
        // Starts from the result manager's current list. onDownloadFinished later passes the
        // refreshed list through updateEvents.
        adapter = EventAdapter(MainActivity.getResultManager().getEvents(), R.layout.event_list_item, requireActivity(), MainActivity.getCoordinates())
        eventList?.layoutManager = LinearLayoutManager(activity)
        eventList?.adapter = adapter
        eventList?.setOnScrollListener(scrollListener)
        // Asserts non-null, so the inflated layout must contain swipe_refresh_layout.
        MainActivity.setupRefreshLayout(view.context, swipeRefresh!!)
        swipeRefresh?.setOnRefreshListener(RefreshListener(this))
        updateSearchInfo()
        // Downloads only when nothing is held yet, so a recreated view shows the held results
        // without a new request.
        if (MainActivity.getResultManager().getEvents().isEmpty()) {
            loadEvents()
        }
    }

    /**
     * Shows the term in the search bar and reloads with the filters already applied to the search.
     */
    fun search(searchTerm: String) {
        this.searchTerm = searchTerm
        loadEvents()
    }

    private fun updateSearchInfo() {
        val searchInfoLayout: ConstraintLayout? = activity?.findViewById(R.id.search_info_layout)
        if (searchTerm != "") {
            searchInfoLayout?.visibility = View.VISIBLE
            activity?.findViewById<TextView>(R.id.search_info)?.text = searchTerm
            // A new ResetSearchListener is attached on every call that has a term.
            activity?.findViewById<TextView>(R.id.closeButton)?.setOnClickListener(ResetSearchListener(this, searchInfoLayout))
        } else {
            searchInfoLayout?.visibility = View.GONE
        }
    }

    private fun loadEvents() {
        updateSearchInfo()
        // With no shared search set, the load stops after the search bar update.
        val search = MainActivity.getCurrentList() ?: return
        if (!MainActivity.isNetworkConnected(requireActivity())) {
            // Stops the spinner, since no download will arrive to stop it.
            swipeRefresh?.isRefreshing = false
            MainActivity.showNotConnectedDialog(requireActivity())
            return
        }
        // A fresh load replaces the events, a next-page load appends to them.
        if (!search.getUseNextLink()) {
            MainActivity.getResultManager().clear()
        }
        // Detached so infinite scroll cannot start a second download before this one finishes.
        eventList?.setOnScrollListener(null)
        EventListTask().setOnDownloadStartedListener(this).setOnDownloadFinishedListener(this).setApi(search).execute()
    }

    override fun onDownloadStarted() {
        swipeRefresh?.isRefreshing = true
    }

    override fun onDownloadFinished(events: List<Event>) {
        // Throws if the shared search was cleared while the download ran.
        val search = MainActivity.getCurrentList()!!
        // On a connection failure the downloaded events are not added, but the adapter below is
        // still refreshed with what is held.
        if (search.isConnectFailed()) {
            activity?.let { MainActivity.showWarningDialog(it) }
        } else if (activity != null) {
            MainActivity.loadEvents(requireActivity(), events, MainActivity.getResultManager())
        }
        swipeRefresh?.isRefreshing = false
        eventList?.setOnScrollListener(scrollListener)
        adapter?.updateEvents(MainActivity.getResultManager().getEvents())
        adapter?.notifyDataSetChanged()
        // Reset so the next load clears the results first unless a next page is asked for again.
        search.setUseNextLink(false)
    }
}
