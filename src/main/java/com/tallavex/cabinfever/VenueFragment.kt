/*
 * Shows one venue's details above a grid of its events, fetched through an EventSearch that is
 * pointed at the venue's id. onCreate restores the venue, held events and search term from a saved
 * bundle and creates the search. onViewCreated builds the grid, fills the venue text, then either
 * starts a download with loadEvents or redraws the held events with refreshEvents. A download runs
 * in an EventListTask whose callbacks, onDownloadStarted and onDownloadFinished, drive the spinner
 * and merge results into eventManager. The search's useNextLink flag separates appending a further
 * page from a fresh load.
 */
package com.tallavex.cabinfever

import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tallavex.cabinfeverapi.EventSearch
import com.tallavex.cabinfeverapi.Event
import com.tallavex.cabinfeverapi.EventListTask
import com.tallavex.cabinfeverapi.Venue
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.util.Calendar

class VenueFragment() : Fragment(), EventListTask.OnDownloadFinishedListener, EventListTask.OnDownloadStartedListener, Event.OnEventImageListener, AdvancedSearchFragment.OnSearchDefinedListener
{
	private var  swipeRefresh  : SwipeRefreshLayout?     = null
	private var  eventList     : androidx.recyclerview.widget.RecyclerView? = null
	private var  adapter       : EventAdapter? = null
	// Set when state is restored so the next onViewCreated redraws the saved events instead of
	// downloading; onViewCreated clears it again.
	private var  skipLoad      : Boolean = false
	private var  api           : EventSearch? = null
	private var  cache         : HashMap<*,*>? = null
	// Comes from setVenue or the saved bundle; onViewCreated copies its id into the search, so it
	// must be set before the view is created.
	private var  venue         : Venue = Venue()
	// Keeps events across appended pages, is handed to the adapter through getEvents, and is
	// serialized with the saved state.
	private var  eventManager  : EventCollection = EventCollection()
	// An empty term hides the search bar in updateSearchInfo.
	private var  searchTerm    : String        = ""

	private val   adRequest: AdRequest
	private var   scrollListener: RecyclerView.OnScrollListener

	init
	{
		this.adRequest   = AdRequest.Builder()
			                    .addTestDevice("AA4CC322804B5D5BE33D500C7A404253")
												.addTestDevice("7E53D80EB36A2332E58513EF48D937A6")
												.addTestDevice("84C507200F4684EB25B7CE7C51921944")
												.addTestDevice("CA403D464B5B184B4FF06494C43EC5BE")
								        .build()
			// loadEvents detaches this listener and refreshEvents reattaches it, so it stays off
			// while a download runs.
			this.scrollListener = VenueInfiniteScrollListener(this)
	}

	// Accessors that let the separate listener classes reach this fragment's private state.
	companion object
  {
		fun getApi(fragment: VenueFragment): EventSearch? { return (fragment.api) }
		fun getVenue(fragment: VenueFragment): Venue  { return (fragment.venue) }
		fun getSwipeRefresh(fragment: VenueFragment): SwipeRefreshLayout?  { return (fragment.swipeRefresh) }
		fun setSearchTerm(fragment: VenueFragment, searchTerm: String)
		{
			fragment.searchTerm = searchTerm
		}
	}
	// Each event gets this fragment as image listener, so onEventImageLoaded fires when its
	// picture arrives. A fresh load that returned nothing gets one placeholder event built from
	// the blank_event strings, so the list shows a message instead of staying empty.
	private fun refreshEvents()
	{
		val count = this.eventManager.getEvents().size
		for (index in 0 until count)
		{
			this.eventManager.getEvents()[index].setImageListener(this)
		}

		if((this.eventManager.getEvents().isEmpty()) && (this.api!!.getUseNextLink() == false))
		{
			this.eventManager.addEvent(	this.resources.getString(R.string.blank_event_title),
																	Calendar.getInstance(),
																	Calendar.getInstance(),
																	"0.0",
																	"0.0",
																	this.resources.getString(R.string.blank_event_description),
																	Venue(),
																	"")
			this.eventList?.refreshDrawableState()
		}
		else if(this.api!!.getUseNextLink() == false)
		{
			this.adapter?.setBlankState(false)
			this.eventList?.refreshDrawableState()
		}

		// Done loading
		this.swipeRefresh?.setRefreshing(false)
		this.eventList?.setOnScrollListener(this.scrollListener)

		this.adapter?.updateEvents(this.eventManager.getEvents())

		// A fresh load sets the adapter on the list again; an appended page only notifies the
		// adapter already in place.
		if (this.api!!.getUseNextLink() == false)
		{
			this.eventList?.setAdapter(this.adapter)
		}
		this.adapter?.notifyDataSetChanged()
	}

	// Views are looked up through the activity, so while detached the lookups give null and
	// nothing changes.
	private fun updateSearchInfo()
	{
		val searchInfoLayout   : ConstraintLayout? = this.activity?.findViewById(R.id.search_info_layout)

		if(this.searchTerm != "")
		{
			searchInfoLayout?.setVisibility(View.VISIBLE)
			val searchInfo   : android.widget.TextView? = this.activity?.findViewById(R.id.search_info)
			searchInfo?.setText(this.searchTerm)
			val closeButton   : android.widget.TextView? = this.activity?.findViewById(R.id.closeButton)
			closeButton?.setOnClickListener(ResetFiltersListener(this, searchInfoLayout))
		}
		else
		{
			searchInfoLayout?.setVisibility(View.GONE)
		}
	}

	// The term can change through onSearchDefined while the fragment is not in front, so the bar
	// is redrawn on each resume.
	override fun onResume()
	{
		super.onResume()

		this.updateSearchInfo()
	}

	// These keys must match the ones read in onCreate.
	override  fun onSaveInstanceState(outState: Bundle)
	{
		super.onSaveInstanceState(outState)
		outState.putSerializable("venue", this.venue)
		outState.putSerializable("manager", this.eventManager)
		outState.putSerializable("plainSearchTerm", this.searchTerm)
	}

	// Needs an attached activity and a search from onCreate, since both are dereferenced with !!.
	fun loadEvents()
	{
		this.updateSearchInfo()

		if(MainActivity.isNetworkConnected(this.activity!!))
		{
			this.eventList?.setOnScrollListener(null)

			// A fresh load drops the held events; when useNextLink is true the new page is
			// appended to them.
			if(this.api?.getUseNextLink()!! == false)
			{
				this.eventManager.clear()
			}

			// Show loading animation
			val task	: EventListTask							= EventListTask()
			task.setOnDownloadStartedListener(this)
			task.setOnDownloadFinishedListener(this)
			task.setApi(this.api!!)
			task.execute()
		}
		else
		{
			this.swipeRefresh?.setRefreshing(false)
			MainActivity.showNotConnectedDialog(this.activity!!)

			// When offline and the list has no adapter yet, the events already held are still
			// shown.
			if(this.eventList?.getAdapter() == null)
			{
				this.refreshEvents()
			}
		}
	}


	fun apiClient(): EventSearch? { return (this.api) }

	/**
	 * Shows the term in the search bar and reloads with the filters already applied to the search.
	 */
	fun search(searchTerm: String)
	{
		this.searchTerm = searchTerm
		this.loadEvents()
	}

	override  fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)

		if (savedInstanceState != null)
		{
			this.venue        = savedInstanceState.getSerializable("venue") as Venue
			this.eventManager = savedInstanceState.getSerializable("manager") as EventCollection
			// Bundles saved without this key restore an empty term, which keeps the search bar
			// hidden.
			this.searchTerm   = if(savedInstanceState.containsKey("plainSearchTerm")) savedInstanceState.getString("plainSearchTerm")!! else ""
			this.skipLoad     = true

			this.updateSearchInfo()
		}

		// A new search is created even after a restore, which is why onViewCreated sets the venue
		// id on it again.
		this.api	=	EventSearch()
		// The activity's location fixes and search menu work on this fragment's search.
		MainActivity.setCurrentList(this.api)

		// The debug_mode resource picks the API key and the search's debug setting.
		val debugMode		: Boolean				= this.resources.getBoolean(R.bool.default_debug_mode)

		// Use the debug API key in debug mode
		if (debugMode)
		{
			this.api?.setApiKey("YOUR_DEBUG_API_KEY")
		}
		else
		{
			this.api?.setApiKey("YOUR_API_KEY")
		}

		this.api?.setDebug(debugMode)
	}

	override  fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
	{
		return (inflater.inflate(R.layout.venue_full, container, false))
	}

	override  fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		val adView	  : AdView		= view.findViewById(R.id.adView)

		adView.loadAd(this.adRequest)

		this.swipeRefresh = view.findViewById(R.id.swipe_refresh_layout)
		this.eventList  = view.findViewById(R.id.event_list)
		this.adapter    = EventAdapter(this.eventManager.getEvents(), R.layout.event_list_item, this.activity!!, MainActivity.getCoordinates())

		// Check the width of the screen to determine how many columns to use
		val display      : Display               = this.activity!!.getWindowManager().getDefaultDisplay()
		val size      : Point                 = Point()
		display.getSize(size)
		// Integer division by 800 pixels gives the column count: 1080 px wide gives 1 column, 1700
		// px gives 2, and 720 px gives 0, which the check below raises to 1.
		var columns      : Int                   = size.x
		columns /= 800

		// In case our simple calculation ends up in 0.
		// That would happen if we are on a small screen
		if (columns == 0)
		{
			columns = 1
		}

		val layoutManager		: GridLayoutManager	= GridLayoutManager(this.activity, columns)

		this.eventList?.setLayoutManager(layoutManager)
		this.eventList?.setItemAnimator(DefaultItemAnimator())
		this.eventList?.setOnScrollListener(this.scrollListener)

		// Binds the search to this venue, so a load fetches only this venue's events.
		if (this.api!!.getVenueId() != this.venue.getVenueId())
		{
			this.api!!.setVenueId(this.venue.getVenueId())
		}

		// Only update the title while attached to an activity
		if (this.activity != null)
		{
			// With no name, the title falls back to the address.
			if (this.venue.getName() != "")
			{
				this.activity!!.setTitle(this.venue.getName())
			}
			else
			{
				this.activity!!.setTitle(this.venue.getAddress())
			}
		}

		if (this.swipeRefresh != null)
		{
			MainActivity.setupRefreshLayout(view.getContext(), this.swipeRefresh!!)
		}

		this.swipeRefresh?.setOnRefreshListener(VenueRefreshListener(this))
		view.findViewById<ImageButton>(R.id.shareButton).setOnClickListener(VenueShareClickListener(this))
		view.findViewById<ImageButton>(R.id.mapButton).setOnClickListener(VenueMapClickListener(this))

		val venueName			: android.widget.TextView = view.findViewById(R.id.venue_name)
		val venueAddress			: android.widget.TextView = view.findViewById(R.id.venue_street_address)
		val venueCity			: android.widget.TextView = view.findViewById(R.id.venue_city)
		val venueState			: android.widget.TextView = view.findViewById(R.id.venue_state)
		val venueZip			: android.widget.TextView = view.findViewById(R.id.venue_zip)
		val venueWebsite			: android.widget.TextView = view.findViewById(R.id.venue_website)

		if (this.venue.getName() == "")
		{
			venueName.setText("-")
		}
		else
		{
			venueName.setText(this.venue.getName())
		}
		venueAddress.setText(this.venue.getAddress())

		// City and state get their separators only when present, so a full address reads like
		// "City, ST 12345" and a missing part leaves no stray comma.
		if (this.venue.getCity() != "")
		{
			venueCity.setText(this.venue.getCity() + ", ")
		}
		if (this.venue.getState() != "")
		{
			venueState.setText(this.venue.getState() + " ")
		}
		venueZip.setText(this.venue.getZip())
		venueWebsite.setText(this.venue.getWebsite())

		// Downloads only when the search reports dirty and no state was just restored; otherwise
		// the held events are redrawn and skipLoad is cleared.
		if (this.api!!.isDirty() && (this.skipLoad == false))
		{
			this.loadEvents()
		}
		else
		{
			this.skipLoad = false
			this.refreshEvents()
		}
	}

	override fun onDownloadStarted()
	{
		this.swipeRefresh?.setRefreshing(true)
	}

	// On a connection failure the warning is shown and the spinner stopped. Otherwise results
	// merge into eventManager through MainActivity.loadEvents. Clearing useNextLink at the end
	// makes the next loadEvents a fresh load unless the flag is set true again first.
	override  fun onDownloadFinished(events: List<Event>)
	{
		// On a connection failure the events are not passed on, but refreshEvents still runs and
		// shows what is already held. A fragment removed while the download ran shows nothing.
		if (this.api!!.isConnectFailed() == true && this.activity != null)
		{
			MainActivity.showWarningDialog(this.activity!!)

			// Done loading
			this.swipeRefresh?.setRefreshing(false)
		}
		else if (this.activity != null)
		{
			MainActivity.loadEvents(this.activity!!, events, this.eventManager)
		}
		if (this.activity != null)
		{
			this.refreshEvents()
		}

		// Reset the API's next link
		this.api!!.setUseNextLink(false)
	}

	// Call before the view is created; onViewCreated reads the venue to fill its text and the
	// search's venue id.
	fun setVenue(venue: Venue)
	{
			this.venue = venue
	}

	override fun onEventImageLoaded(bitmap: Bitmap)
	{
		// Preferences are read only while attached, since they need the activity as context.
		val prefs     : SharedPreferences? = if (this.activity != null) PreferenceManager.getDefaultSharedPreferences(this.activity) else null

		if (bitmap != null)
		{
			this.adapter?.setEventImage(bitmap)
		}
		else if(prefs != null && prefs.getBoolean("Use_Default_Image", this.resources.getBoolean(R.bool.default_use_default_image)))
		{
			this.adapter?.setEventImage(BitmapFactory.decodeResource(this.resources,R.drawable.cf_official_feature))
		}
		// Notifying the adapter redraws the rows so the new image appears.
		this.adapter?.notifyDataSetChanged()
	}

	// Only updates the search bar; no reload starts here.
	override fun onSearchDefined(plainSearchTerm: String)
	{
		this.searchTerm = plainSearchTerm

		this.updateSearchInfo()
	}

	override fun onDestroyView()
	{
		super.onDestroyView()

		this.clearCache()
	}

	// Called from onDestroyView; does nothing while cache is null.
	fun clearCache()
	{
		this.cache?.clear()
	}
}
