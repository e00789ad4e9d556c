/*
 * Adds the event shown by the owning EventDetailFragment to the calendar when the view is clicked.
 */
package com.tallavex.cabinfever

import android.view.View

class DetailCalendarClickListener(private val owner: EventDetailFragment) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val event = owner.event
        event.addToCalendar(v.context)
    }
}
