/*
 * Drives the event list, event detail and venue screens of MainActivity under Robolectric, each
 * test starting from TestSupport.setUp. Helpers build a fresh activity, find views in whatever
 * fragment occupies fragment_layout, lay the list out with rows, which can also start and finish
 * the next page load, and call refresh and search directly on the shown VenueFragment. Started
 * intents are read back to check share, calendar and map actions, while shared preferences,
 * granted permissions and the shadow ConnectivityManager are changed between refreshes to steer
 * distances, images and error dialogs.
 */
package com.tallavex.cabinfever

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.preference.PreferenceManager
import android.provider.CalendarContract
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tallavex.cabinfeverapi.Venue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.net.ServerSocket
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class EventScreensTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestSupport.setUp()
    }

    private fun prefs() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Each call builds and starts a new MainActivity; activities started earlier in the same test
     * are not torn down.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun shown(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.fragment_layout)!!

    private fun view(activity: MainActivity, id: Int) = shown(activity).requireView().findViewById<View>(id)

    private fun text(activity: MainActivity, id: Int) = (view(activity, id) as TextView).text.toString()

    /** Lays the shown list out, then lets any page load that the layout started finish. */
    private fun rows(activity: MainActivity) = TestSupport.rows(view(activity, R.id.event_list) as RecyclerView).also { TestSupport.idle() }

    /**
     * Fragment transactions posted by a click run first, then idling lets the new screen's loads
     * finish.
     */
    private fun settle(activity: MainActivity) {
        activity.supportFragmentManager.executePendingTransactions()
        TestSupport.idle()
    }

    private fun click(activity: MainActivity, view: View) {
        view.performClick()
        settle(activity)
    }

    /**
     * The query is set on the fragment's API client and search is then called with the same term;
     * idling lets the filtered load finish.
     */
    private fun search(activity: MainActivity, term: String) {
        val fragment = shown(activity) as VenueFragment
        fragment.apiClient()!!.setSearchQuery(term)
        fragment.search(term)
        TestSupport.idle()
    }

    /**
     * Calls the swipe listener directly instead of performing a gesture, then waits for the reload
     * it starts.
     */
    private fun refresh(activity: MainActivity) {
        VenueRefreshListener(shown(activity) as VenueFragment).onRefresh()
        TestSupport.idle()
    }

    /**
     * Robolectric returns the next started intent and removes it from its queue, so each call sees
     * the one after.
     */
    private fun started(activity: MainActivity) = shadowOf(activity).nextStartedActivity

    /**
     * Share goes through a chooser, so the ACTION_SEND intent holding the text is the chooser's
     * EXTRA_INTENT.
     */
    private fun sharedText(activity: MainActivity): String {
        val chooser = started(activity)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /**
     * Expects the geo URI form that Venue.openMap builds, with the query encoded the same way.
     */
    private fun assertMap(activity: MainActivity, query: String) {
        val map = started(activity)
        assertEquals(Intent.ACTION_VIEW, map.action)
        assertEquals("geo:0,0?q=" + Uri.encode(query), map.dataString)
    }

    /**
     * Null when the image view has no drawable; the width tells the default image from a
     * downloaded one in the checks below.
     */
    private fun imageWidth(row: View) = (row.findViewById<ImageView>(R.id.event_image).drawable as BitmapDrawable?)?.bitmap?.width

    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    private fun connectivity() = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    @Test
    fun rowsShowPricesDatesTimesAndTheHappeningNowBanner() {
        val activity = start()
        // Before any venue is loaded, the header name shows a dash.
        assertEquals("-", text(activity, R.id.venue_name))
        val rows = rows(activity)
        // A single price shows as "Price: $5.00", a zero price as Free, and a range joins both
        // ends with a dash.
        assertEquals("Price: $5.00", TestSupport.text(rows[0], R.id.event_price))
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.happening_now_banner).visibility)
        assertEquals("Free", TestSupport.text(rows[1], R.id.event_price))
        assertEquals("Feb 06, 2026 - Feb 08, 2026", TestSupport.text(rows[1], R.id.event_date))
        assertEquals("6:00 PM - 5:00 PM", TestSupport.text(rows[1], R.id.event_time))
        assertEquals("Price: $5.00-$10.00", TestSupport.text(rows[2], R.id.event_price))
        // Each rows call lays out the list and may load one more page, so the third call reaches
        // all twelve events.
        rows(activity)
        assertEquals(12, rows(activity).size)
        // On a phone-sized list, scrolling to the end reuses rows of started events for next year's
        val list = view(activity, R.id.event_list) as RecyclerView
        // At 1080 by 1920 only part of the list fits, so 40 scrolls of 500 px, 20000 px in all,
        // reach position 11 through recycled holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        repeat(40) { list.scrollBy(0, 500) }
        val lantern = list.findViewHolderForAdapterPosition(11)!!.itemView
        assertEquals("Lantern Festival", TestSupport.text(lantern, R.id.event_title))
        // Rebinding resets the banner, so the last row hides it.
        assertEquals(View.GONE, lantern.findViewById<View>(R.id.happening_now_banner).visibility)
    }

    @Test
    fun rowDistanceFollowsUnitsAndPermission() {
        // Fine location permission lets rows show a distance from the last fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // A fix at Pinecrest Hall; a list built after it measures from it (one built before the first fix never does)
        start().onLocationChanged(Location("gps").apply { latitude = 46.7867; longitude = -92.1005 })
        val activity = start()
        // Distances are in miles by default; the same distance reads 0.59km once Use_Metric is on
        // and a refresh rebuilds the rows.
        assertEquals("0.36mi", TestSupport.text(rows(activity)[0], R.id.event_distance))
        prefs().edit().putBoolean("Use_Metric", true).commit()
        refresh(activity)
        assertEquals("0.59km", TestSupport.text(rows(activity)[0], R.id.event_distance))
        // Without the permission the distance text is empty rather than left over from the
        // previous binding.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        refresh(activity)
        assertEquals("", TestSupport.text(rows(activity)[0], R.id.event_distance))
    }

    @Test
    fun rowImageIsDownloadedWhenAllowedElseTheDefaultImage() {
        // Wifi-only downloads with no wifi and no default image leave the row without a drawable.
        prefs().edit().putBoolean("Download_Pictures_Wifi_Only", true).putBoolean("Use_Default_Image", false).commit()
        val activity = start()
        assertNull(imageWidth(rows(activity)[0]))
        prefs().edit().putBoolean("Use_Default_Image", true).commit()
        refresh(activity)
        // With Use_Default_Image on, the 120-pixel-wide default bitmap fills the row instead.
        assertEquals(120, imageWidth(rows(activity)[0]))
        // Reporting a connected wifi network lets the download run, giving the 64-pixel-wide
        // downloaded image.
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        refresh(activity)
        assertEquals(64, imageWidth(rows(activity)[0]))
    }

    @Test
    fun scrollingAppendsPagesRefreshReloadsAndAnEmptySearchShowsThePlaceholder() {
        val activity = start()
        // Pages hold five events, so successive layouts show 5, then 10, then the final 12.
        assertEquals(5, rows(activity).size)
        assertEquals(10, rows(activity).size)
        val all = rows(activity)
        assertEquals(12, all.size)
        // Index 5 is the first event of the second page.
        assertEquals("Small Business Workshop", TestSupport.text(all[5], R.id.event_title))
        refresh(activity)
        // Refresh drops the appended pages and starts again from a single page.
        assertEquals(5, rows(activity).size)
        search(activity, "no such event")
        val blank = rows(activity)
        // A search with no matches shows one placeholder row whose button bar is hidden.
        assertEquals(1, blank.size)
        assertEquals("No events found", TestSupport.text(blank[0], R.id.event_title))
        assertEquals(View.GONE, blank[0].findViewById<View>(R.id.button_bar).visibility)
        search(activity, "Jazz")
        // After the placeholder list, a real match shows its price view again.
        assertEquals(View.VISIBLE, rows(activity)[0].findViewById<View>(R.id.event_price).visibility)
    }

    @Test
    fun offlineAndServerDownShowTheirDialogs() {
        val activity = start()
        val network = connectivity().activeNetworkInfo
        // A null active network makes refresh show the not-connected dialog.
        shadowOf(connectivity()).setActiveNetworkInfo(null)
        refresh(activity)
        assertEquals(app.getString(R.string.dialog_not_connected_message), dialogMessage())
        shadowOf(connectivity()).setActiveNetworkInfo(network)
        val port = System.getProperty("http.proxyPort")
        // The proxy port is pointed at a port that was bound and then released, so nothing listens
        // there and refresh shows the warning dialog; the original value is restored in finally.
        System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
        try {
            refresh(activity)
        } finally {
            System.setProperty("http.proxyPort", port)
        }
        assertEquals(app.getString(R.string.dialog_warning_message), dialogMessage())
    }

    @Test
    fun rowButtonsShareAddToCalendarMapAndOpenTheDetail() {
        val activity = start()
        val row = rows(activity)[0]
        click(activity, row.findViewById(R.id.shareButton))
        val shared = sharedText(activity)
        // The shared text carries the title, start date and time, venue name and street, price and
        // event link.
        for (part in listOf("Jazz Night at the Drift", "Jan 16, 2026 at 8:00 PM", "The Drift Cafe", "45 Harbor Avenue",
                "Price: $5.00", "http://listings.example/events/1")) {
            assertTrue(part, shared.contains(part))
        }
        click(activity, row.findViewById(R.id.calendarButton))
        val calendar = started(activity)
        // The calendar button starts an ACTION_INSERT intent titled with the event.
        assertEquals(Intent.ACTION_INSERT, calendar.action)
        assertEquals("Jazz Night at the Drift", calendar.getStringExtra(CalendarContract.Events.TITLE))
        click(activity, row.findViewById(R.id.mapButton))
        // A venue with coordinates is mapped by latitude and longitude at four decimals plus the
        // venue name.
        assertMap(activity, "46.7830,-92.0950(The Drift Cafe)")
        click(activity, row)
        // Tapping the row opens EventDetailFragment for that event, and back returns to the list
        // with the same first row.
        assertEquals("Jazz Night at the Drift", (shown(activity) as EventDetailFragment).event.getTitle())
        activity.onBackPressed()
        settle(activity)
        assertEquals("Jazz Night at the Drift", TestSupport.text(rows(activity)[0], R.id.event_title))
    }

    @Test
    fun detailShowsTheEventAndItsButtonsWork() {
        val activity = start()
        // This rows call lets the second page load, so index 6 exists when the next call clicks
        // it.
        rows(activity)
        click(activity, rows(activity)[6])
        assertEquals("Lakeside Summer Festival", text(activity, R.id.event_title))
        assertEquals("Jul 03, 2026 - Jul 05, 2026", text(activity, R.id.event_date))
        assertEquals("10:00 AM - 10:00 PM", text(activity, R.id.event_time))
        assertEquals("Price: $20.00-$40.00", text(activity, R.id.event_price))
        // City and state keep a trailing comma and space as part of their text.
        assertEquals(listOf("Lakeside Arena", "900 Shore Road", "Two Pines, ", "MN ", "55616"),
                listOf(R.id.venue_name, R.id.venue_address, R.id.venue_city, R.id.venue_state, R.id.venue_zip).map { text(activity, it) })
        val description = view(activity, R.id.event_long_description) as TextView
        assertEquals("Three days of food, music & boats.\n\nSchedule at http://lakesidearena.example/festival", description.text.toString())
        // The link in the description becomes exactly one URLSpan, and LinkMovementMethod makes it
        // tappable.
        val links = (description.text as Spanned).getSpans(0, description.length(), URLSpan::class.java)
        assertEquals("http://lakesidearena.example/festival", links.single().url)
        assertTrue(description.movementMethod is LinkMovementMethod)
        // The detail view shows the downloaded 64-pixel-wide image.
        assertEquals(64, imageWidth(shown(activity).requireView()))
        click(activity, view(activity, R.id.shareButton))
        // The detail share puts the start date and time on the line after the title.
        assertTrue(sharedText(activity).contains("Lakeside Summer Festival\nJul 03, 2026 at 10:00 AM"))
        click(activity, view(activity, R.id.calendarButton))
        assertEquals("Lakeside Summer Festival", started(activity).getStringExtra(CalendarContract.Events.TITLE))
        click(activity, view(activity, R.id.mapButton))
        assertMap(activity, "47.0200,-91.6700(Lakeside Arena)")
    }

    @Test
    fun venueBlockOpensTheVenueScreenWithItsHeaderAndOnlyItsEvents() {
        val activity = start()
        // Row 2's detail leads through its venue block to that venue's screen.
        click(activity, rows(activity)[2])
        click(activity, view(activity, R.id.venue_info))
        assertEquals(listOf("Lakeside Arena", "900 Shore Road", "Two Pines, ", "MN ", "55616", "http://lakesidearena.example"),
                listOf(R.id.venue_name, R.id.venue_street_address, R.id.venue_city, R.id.venue_state, R.id.venue_zip,
                        R.id.venue_website).map { text(activity, it) })
        // The venue screen lists only events held at that venue.
        assertEquals(listOf("Ice Fishing Derby", "Lakeside Summer Festival", "New Year's Eve Skate"),
                rows(activity).map { TestSupport.text(it, R.id.event_title) })
        click(activity, view(activity, R.id.shareButton))
        // The venue has a name, so the "%v" template from VenueShareClickListener is the one used.
        assertTrue(sharedText(activity).startsWith("Check out Lakeside Arena on Cabin Fever!\n900 Shore Road"))
        click(activity, view(activity, R.id.mapButton))
        assertMap(activity, "47.0200,-91.6700(Lakeside Arena)")
        // Leaving the venue screen before its download finishes
        VenueRefreshListener(shown(activity) as VenueFragment).onRefresh()
        // There is no idle between the refresh and back, so the reload is still pending when the
        // venue screen is left, and the detail screen must return.
        activity.onBackPressed()
        settle(activity)
        assertTrue(shown(activity) is EventDetailFragment)
    }

    @Test
    fun aReusedRowShowsOnlyWhatItsNewEventHas() {
        // With no default image, a row whose event has no picture should end up without a
        // drawable.
        prefs().edit().putBoolean("Use_Default_Image", false).commit()
        val activity = start()
        // Three events with empty venue and price data, the blank-title placeholder, one with a
        // bitmap and one plain, are bound in turn to a single holder.
        val events = EventCollection()
        for (title in listOf(app.getString(R.string.blank_event_title), "Pictured", "Plain")) {
            events.addEvent(title, Calendar.getInstance(), Calendar.getInstance(), "0", "0", "", Venue(), "")
        }
        events.getEvents()[1].setImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        val adapter = EventAdapter(events.getEvents(), R.layout.event_list_item, activity, null)
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, 1)
        // Binding a real event after the placeholder makes the time and image visible again.
        assertEquals(View.VISIBLE, holder.time.visibility)
        assertEquals(View.VISIBLE, holder.image.visibility)
        adapter.onBindViewHolder(holder, 2)
        // The plain event keeps no image from the pictured event bound before it.
        assertNull(holder.image.drawable)
    }

    @Test
    fun eventListFragmentRefreshesPagesAndClosesItsSearch() {
        val activity = start()
        // The shared result manager is cleared before the fragment replaces the list, so paging is
        // counted from the first page.
        MainActivity.getResultManager().clear()
        val fragment = EventListFragment()
        activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_layout, fragment).commit()
        settle(activity)
        assertEquals(5, rows(activity).size)
        assertEquals(10, rows(activity).size)
        // RefreshListener does for EventListFragment what VenueRefreshListener does for
        // VenueFragment, bringing the list back to one page.
        RefreshListener(fragment).onRefresh()
        TestSupport.idle()
        assertEquals(5, rows(activity).size)
        MainActivity.getCurrentList()!!.setSearchQuery("Jazz")
        fragment.search("Jazz")
        TestSupport.idle()
        assertEquals("Jazz", activity.findViewById<TextView>(R.id.search_info).text.toString())
        // Three events match Jazz and the search info bar shows the term; the close button then
        // hides the bar and restores the first page.
        assertEquals(3, rows(activity).size)
        click(activity, activity.findViewById(R.id.closeButton))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.search_info_layout).visibility)
        assertEquals(5, rows(activity).size)
    }
}
