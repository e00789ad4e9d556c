/*
 * Adds the held event to the calendar when the view is clicked.
 */
package com.tallavex.cabinfever

import android.view.View
import com.tallavex.cabinfeverapi.Event

class CalendarClickListener(private val event: Event) : View.OnClickListener {

    override fun onClick(v: View) {
        event.addToCalendar(v.context)
    }
}
