/*
 * Builds an EventLayout directly with a themed application context and binds one Event that has a
 * Venue and an empty Organizer. It then checks that the map, share and calendar buttons each start
 * a different intent, read in click order from the application's started activities.
 */
package com.tallavex.cabinfeverapi

import android.content.Intent
import android.view.ContextThemeWrapper
import android.view.View
import com.tallavex.cabinfever.R
import com.tallavex.cabinfever.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class EventLayoutTest {
    @Test
    fun buttonsStartTheirOwnIntents() {
        val app = RuntimeEnvironment.getApplication()
        // The AppTheme wrapper lets theme attributes resolve when the layout inflates outside an
        // activity.
        val layout = EventLayout(ContextThemeWrapper(app, R.style.AppTheme), null)
        val now = Calendar.getInstance()
        // The same Calendar serves as both start and end.
        layout.setEvent(Event("Harvest Dinner", now, now, 25.0, 25.0, "", "", "",
                Venue("The Drift Cafe", "45 Harbor Avenue", "Frostbrook", "MN", "55802", "US", "", "", "", "-92.095", "46.783", "", 2),
                Organizer(), ""))
        assertEquals("The Drift Cafe", TestSupport.text(layout, ViewIds.event_location))

        layout.findViewById<View>(ViewIds.mapButton).performClick()
        // The map button starts an ACTION_VIEW with a geo URI built from the bound venue.
        val map = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        assertEquals("geo", map.data!!.scheme)
        layout.findViewById<View>(ViewIds.shareButton).performClick()
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).nextStartedActivity.action)
        layout.findViewById<View>(ViewIds.calendarButton).performClick()
        assertEquals(Intent.ACTION_INSERT, shadowOf(app).nextStartedActivity.action)
    }
}
