package com.tallavex.cabinfeverapi

import android.graphics.Bitmap
import com.tallavex.cabinfever.TestSupport
import com.tallavex.cabinfever.update.MinVersionTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    // stubs/events.txt in date order; the numbers below are positions in this list plus one
    private val all = listOf("Jazz Night at the Drift", "Winter Art Show", "Ice Fishing Derby",
            "Open Mic: Songs & Stories!", "Morning Yoga", "Small Business Workshop", "Lakeside Summer Festival",
            "Harvest Dinner", "Volunteer Trail Cleanup", "Jazz & Blues Night", "New Year's Eve Skate", "Lantern Festival")

    @Before
    fun setUp() {
        TestSupport.setUp()
    }

    @Suppress("UNCHECKED_CAST")
    private fun titles(search: EventSearch) = (search.search()[0] as List<Event>).map { it.getTitle() }

    private fun titles(vararg numbers: Int) = numbers.map { all[it - 1] }

    // Sends the search to a listings server that answers every request with this status and body
    private fun <T> answered(status: String, body: String, block: () -> T): T {
        val port = System.getProperty("http.proxyPort")
        ServerSocket(0).use { server ->
            Thread {
                runCatching {
                    while (true) server.accept().use {
                        it.getInputStream().bufferedReader().lineSequence().takeWhile { line -> line != "" }.count()
                        it.getOutputStream().write(("HTTP/1.1 $status\r\nContent-Type: application/json\r\n"
                                + "Connection: close\r\n\r\n$body").toByteArray())
                    }
                }
            }.apply { isDaemon = true }.start()
            try {
                System.setProperty("http.proxyPort", server.localPort.toString())
                return block()
            } finally {
                System.setProperty("http.proxyPort", port)
            }
        }
    }

    @Test
    fun searchPagesThroughTheNextLink() {
        val search = EventSearch()
        assertEquals(titles(1, 2, 3, 4, 5), titles(search))
        search.setUseNextLink(true)
        assertEquals(titles(6, 7, 8, 9, 10), titles(search))
        assertTrue(search.hasNextLink())
        assertEquals(titles(11, 12), titles(search))
        assertFalse(search.hasNextLink())
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun aNewSearchKeepsAllDayEventsAndOnlyItsOwnNextLink() {
        val search = EventSearch()
        search.search()
        assertTrue(search.hasNextLink())
        val allDay = answered("200 OK", """[{"0":{"event_title":"Ice+Carving","event_eventStartDate":"2026-01-31",
                "event_eventEndDate":"2026-01-31","event_venueID":"3"}}]""") {
            search.setVenueId(3)
            (search.search()[0] as List<Event>).single()
        }
        assertEquals("Ice Carving", allDay.getTitle())
        assertEquals("12:00 AM - 11:59 PM", allDay.getFormattedTimeRange())
        assertFalse(search.hasNextLink())
    }

    @Test
    fun eachFilterNarrowsTheSearch() {
        val cases = listOf<Pair<(EventSearch) -> Unit, List<String>>>(
                { s: EventSearch -> s.setSearchQuery("jazz & blues") } to titles(10),
                { s: EventSearch -> s.setCategories(arrayListOf(2)) } to titles(2, 12),
                { s: EventSearch -> s.setDate("2026-02-07") } to titles(2),
                { s: EventSearch -> s.setStartTimes("19:00") } to titles(1, 4, 10, 11, 12),
                { s: EventSearch -> s.setEndTimes("14:00") } to titles(5, 9, 11),
                { s: EventSearch -> s.setMinPrice(30) } to titles(7, 11),
                { s: EventSearch -> s.setMaxPrice(4) } to titles(2, 5, 9),
                { s: EventSearch -> s.setVenueId(3) } to titles(3, 7, 11))
        for ((filter, expected) in cases) {
            val search = EventSearch()
            filter(search)
            assertEquals(expected, titles(search))
        }
    }

    @Test
    fun searchReportsAFailedConnection() {
        val port = System.getProperty("http.proxyPort")
        try {
            System.setProperty("http.proxyPort", ServerSocket(0).use { it.localPort }.toString())
            val search = EventSearch()
            assertEquals(emptyList<Any>(), search.search())
            assertTrue(search.isConnectFailed())
        } finally {
            System.setProperty("http.proxyPort", port)
        }
        val search = EventSearch()
        answered("503 Service Unavailable", "") { search.search() }
        assertTrue(search.isConnectFailed())
    }

    @Test
    fun tasksDeliverTheirResults() {
        val calls = ArrayList<Any>()
        EventListTask().setApi(EventSearch().apply { setVenueId(3) })
                .setOnDownloadStartedListener(object : EventListTask.OnDownloadStartedListener {
                    override fun onDownloadStarted() { calls.add("started") }
                })
                .setOnDownloadFinishedListener(object : EventListTask.OnDownloadFinishedListener {
                    override fun onDownloadFinished(events: List<Event>) { calls.add(events.map { it.getTitle() }) }
                }).execute()
        TestSupport.idle()
        assertEquals(listOf("started", titles(3, 7, 11)), calls)

        val now = Calendar.getInstance()
        val event = Event("Show", now, now, 0.0, 0.0, "", "http://images.example/thumbs/1.png", "png", Venue(), Organizer(), "")
        var loaded: Bitmap? = null
        event.setImageListener(object : Event.OnEventImageListener {
            override fun onEventImageLoaded(image: Bitmap) { loaded = image }
        })
        ImageDownloadTask(event).execute(event.getImageUrl())
        TestSupport.idle()
        assertNotNull(event.getImage())
        assertSame(event.getImage(), loaded)

        TestSupport.setMinVersion("7")
        var version = -1
        MinVersionTask().setOnMinVersionReturnedListener(object : MinVersionTask.OnMinVersionReturnedListener {
            override fun onMinVersionReturned(minVersion: Int) { version = minVersion }
        }).execute()
        TestSupport.idle()
        assertEquals(7, version)
    }
}
