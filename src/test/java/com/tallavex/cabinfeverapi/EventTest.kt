package com.tallavex.cabinfeverapi

import android.content.Intent
import android.provider.CalendarContract
import android.provider.CalendarContract.Events
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class EventTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun at(hour: Int, minute: Int) = Calendar.getInstance().apply {
        set(2026, Calendar.JANUARY, 6, hour, minute, 7)
        set(Calendar.MILLISECOND, 42)
    }

    private fun event() = Event("Jazz+Night", at(20, 0), at(23, 0), 5.0, 5.0, "Two+sets", "", "",
            Venue("The Drift Cafe", "45 Harbor Avenue", "Frostbrook", "MN", "55802", "US", "", "", "", "", "", "", 2),
            Organizer(), "http://listings.example/events/1")

    @Test
    fun priceText() {
        assertEquals("Free", Event().setMinPrice(0.0).setMaxPrice(10.0).getPriceText(app))
        assertEquals("Price: $5.00", Event().setMinPrice(5.0).setMaxPrice(5.0).getPriceText(app))
        assertEquals("Price: $5.00-$10.00", Event().setMinPrice(5.0).setMaxPrice(10.0).getPriceText(app))
    }

    @Test
    fun dateAndTimeFormats() {
        val afternoon = EventDateTime(at(14, 5))
        assertEquals("Jan 06, 2026", afternoon.getDateText())
        assertEquals("January 6 26", afternoon.format("MMMM d yy"))
        assertEquals("6/01/2026", afternoon.format("d/MM/yyyy"))
        assertEquals("2:05 PM", afternoon.getTimeText())
        assertEquals("14:05:07.042", afternoon.formatTime("HH:mm:ss.SSS"))
        val midnight = EventDateTime(at(0, 5))
        assertEquals("12:5:7 AM", midnight.formatTime("hh:m:s"))
        assertEquals("0:05", midnight.formatTime("H:mm"))
        assertEquals("8:00 PM - 11:00 PM", event().getFormattedTimeRange())
    }

    @Test
    fun shareAndAddToCalendarStartTheirIntents() {
        val event = event()
        event.share(app, "Subject", "Look:", "Bye")
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("Subject", send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("Look:\n\nJazz Night\nJan 06, 2026 at 8:00 PM\nHosted at The Drift Cafe\n45 Harbor Avenue\n"
                + "Price: $5.00\n\nBye\n\nhttp://listings.example/events/1", send.getStringExtra(Intent.EXTRA_TEXT))
        event.setPriceVisible(false).share(app, "Subject", "", "")
        @Suppress("DEPRECATION")
        val hidden = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Jazz Night\nJan 06, 2026 at 8:00 PM\nHosted at The Drift Cafe\n45 Harbor Avenue\n\n"
                + "http://listings.example/events/1", hidden.getStringExtra(Intent.EXTRA_TEXT))

        event.addToCalendar(app)
        val insert = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals(Events.CONTENT_URI, insert.data)
        assertEquals(event.getStart().timeInMillis, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(at(23, 0).timeInMillis, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
        assertEquals("Jazz Night", insert.getStringExtra(Events.TITLE))
        assertEquals("Two sets", insert.getStringExtra(Events.DESCRIPTION))
        val location = insert.getStringExtra(Events.EVENT_LOCATION)!!
        assertTrue(location, location.startsWith("The Drift Cafe\n45 Harbor Avenue\n") && location.endsWith("45 Harbor Avenue, Frostbrook 55802"))
    }
}
