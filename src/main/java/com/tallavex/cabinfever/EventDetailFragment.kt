/*
 * Shows one Event in full: title, date span, time range, price, venue address, a plain-text
 * linkified description and an image, plus an ad and buttons for venue, map, share and calendar.
 * The event property must be set before the view is built. It is saved in the instance-state
 * bundle under "event" and restored in onCreate, so a recreated fragment renders the same event.
 * onViewCreated fills every view from it, and the options menu is refreshed so the search item is
 * hidden on this screen.
 */
package com.tallavex.cabinfever

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.tallavex.cabinfeverapi.Event
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.HashMap

/**
 * A fragment representing a single Event detail screen.
 */
class EventDetailFragment : Fragment() {
    /**
     * The event this fragment is presenting.
     */
    var event: Event = Event()
    /**
     * Built once when the fragment is constructed and reused for every ad load in onViewCreated.
     */
    private val adRequest: AdRequest
    private var cachedViews: HashMap<*, *>? = null

    override fun onResume() {
        super.onResume()
        try {
            // Errors while setting the title, such as a detached activity, are only printed.
            activity!!.setTitle(event.getTitle())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    init {
        val builder = AdRequest.Builder()
        builder.addTestDevice("AA4CC322804B5D5BE33D500C7A404253")
        builder.addTestDevice("7E53D80EB36A2332E58513EF48D937A6")
        builder.addTestDevice("84C507200F4684EB25B7CE7C51921944")
        builder.addTestDevice("CA403D464B5B184B4FF06494C43EC5BE")
        adRequest = builder.build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The default event is replaced only when a saved one exists, so a first launch keeps
        // whatever the caller assigned.
        if (savedInstanceState != null && savedInstanceState.containsKey("event")) {
            event = savedInstanceState.getSerializable("event") as Event
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("event", this.event)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Enabling the menu and invalidating it makes onPrepareOptionsMenu run, which hides the
        // search item.
        setHasOptionsMenu(true)
        if (activity != null) {
            activity!!.invalidateOptionsMenu()
        }
        return inflater.inflate(R.layout.event_full, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val adView = view.findViewById<AdView>(R.id.adView)
        // The layout may lack these optional views, so each one is null-checked before use.
        adView?.loadAd(adRequest)

        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)

        val venueInfo = view.findViewById<ConstraintLayout>(R.id.venue_info)
        venueInfo?.setOnClickListener(OpenVenueListener(this))

        val shareButton = view.findViewById<ImageButton>(R.id.shareButton)
        val calendarButton = view.findViewById<ImageButton>(R.id.calendarButton)
        val mapButton = view.findViewById<ImageButton>(R.id.mapButton)

        mapButton?.setOnClickListener(DetailMapClickListener(this))
        shareButton?.setOnClickListener(ShareEventClickListener(this))
        calendarButton?.setOnClickListener(DetailCalendarClickListener(this))

        val textViewDate = view.findViewById<TextView>(R.id.event_date)
        val textViewTime = view.findViewById<TextView>(R.id.event_time)
        val textViewVenue = view.findViewById<TextView>(R.id.venue_name)
        val textViewVenueAddress = view.findViewById<TextView>(R.id.venue_address)
        val textViewVenueCity = view.findViewById<TextView>(R.id.venue_city)
        val textViewVenueState = view.findViewById<TextView>(R.id.venue_state)
        val textViewVenueZip = view.findViewById<TextView>(R.id.venue_zip)
        val textViewPrice = view.findViewById<TextView>(R.id.event_price)
        val textViewTitle = view.findViewById<TextView>(R.id.event_title)
        val textViewDescription = view.findViewById<TextView>(R.id.event_long_description)
        val imageViewEventImage = view.findViewById<ImageView>(R.id.event_image)

        textViewTitle.text = event.getTitle()
        var textDate: String = event.getStartDateText()
        // The end date is appended only when it is not empty and differs from the start, giving
        // "start - end".
        if (event.getStartDateText() != event.getEndDateText() && event.getEndDateText() != "") {
            textDate += " - " + event.getEndDateText()
        }
        val venue = event.getVenue()

        // City gets ", " only when a state follows, and state gets a trailing space only when a
        // zip follows. For city "Boise ", state "ID" and zip "83702", the views read "Boise, ",
        // "ID " and "83702".
        var cityStateZip = venue.city.trim { it <= ' ' }
        var stateZip = venue.state.trim { it <= ' ' }
        if (stateZip != "") {
            cityStateZip += ", "
        }
        if (venue.zip != "") {
            stateZip += " "
        }

        textViewDate.text = textDate
        textViewTime.text = event.getFormattedTimeRange()
        textViewPrice.text = event.getPriceText(activity!!)
        // An empty venue name shows a dash instead of a blank.
        if (venue.name == "") {
            textViewVenue.text = "-"
        } else {
            textViewVenue.text = venue.name
        }
        textViewVenueAddress.text = venue.address
        textViewVenueCity.text = cityStateZip
        textViewVenueState.text = stateZip
        textViewVenueZip.text = venue.zip

        var descText: String = event.getDescription()
        descText = descText.trim()
        descText = HtmlUtils.stripHtml(descText)

        // Re-reads the text's ISO-8859-1 bytes as UTF-8, so a mis-decoded pair like "Ã©" (bytes C3
        // A9) turns back into "é".
        try {
            val isoBytes = descText.toByteArray(charset("ISO-8859-1"))
            descText = String(isoBytes, Charset.forName("UTF-8"))
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        textViewDescription.text = descText

        // Linkify turns URLs, emails, phone numbers and addresses into spans, and
        // LinkMovementMethod makes them clickable.
        Linkify.addLinks(textViewDescription, Linkify.ALL)
        textViewDescription.movementMethod = LinkMovementMethod.getInstance()

        // Uses the event's own bitmap first. Otherwise it uses the bundled feature image when the
        // Use_Default_Image preference is on, with its default taken from resources. If neither
        // applies, the layout's image stays.
        if (event.getImage() != null) {
            imageViewEventImage.setImageBitmap(event.getImage())
        } else if (prefs.getBoolean("Use_Default_Image",
                        resources.getBoolean(R.bool.default_use_default_image))) {
            val drawable = resources.getDrawable(R.drawable.cf_official_feature)
            imageViewEventImage.setImageBitmap((drawable as BitmapDrawable).bitmap)
        }
        imageViewEventImage.refreshDrawableState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any cached view references when the view hierarchy is destroyed.
        clearCachedViews()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        val searchItem = menu.findItem(R.id.search)

        // Search is hidden on the detail screen.
        searchItem?.isVisible = false
    }

    fun clearCachedViews() {
        if (cachedViews != null) {
            cachedViews!!.clear()
        }
    }
}
