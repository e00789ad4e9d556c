package com.tallavex.cabinfever

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() {
        TestSupport.setUp()
    }

    @Test
    fun startShowsTheFirstPageOfEvents() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val rows = TestSupport.rows(activity.findViewById<RecyclerView>(R.id.event_list))
        assertEquals(5, rows.size)
        val first = rows[0]
        assertEquals("Jazz Night at the Drift", TestSupport.text(first, R.id.event_title))
        assertEquals("Jan 16, 2026", TestSupport.text(first, R.id.event_date))
        assertEquals("8:00 PM - 11:00 PM", TestSupport.text(first, R.id.event_time))
        assertEquals("The Drift Cafe", TestSupport.text(first, R.id.event_location))
        assertEquals("45 Harbor Avenue", TestSupport.text(first, R.id.event_address))
        assertEquals("Price: $5.00", TestSupport.text(first, R.id.event_price))
    }
}
