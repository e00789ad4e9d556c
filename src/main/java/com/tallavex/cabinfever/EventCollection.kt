/*
 * Holds a growable list of events, filled from raw fields through addEvent or from ready events
 * through addEvents, and handed out by getEvents.
 */
package com.tallavex.cabinfever

import com.tallavex.cabinfeverapi.Event
import com.tallavex.cabinfeverapi.Venue
import java.io.Serializable
import java.util.Calendar

class EventCollection : Serializable {
    private val events: ArrayList<Event>

    init {
        events = ArrayList()
    }

    /**
     * Prices are parsed as doubles before the event is added, so a non-numeric price throws
     * NumberFormatException and nothing is added.
     */
    fun addEvent(
        title: String,
        startTime: Calendar,
        endTime: Calendar,
        price: String,
        maxPrice: String,
        shortDescription: String,
        venue: Venue,
        perm: String
    ) {
        val event = Event()
        event.setTitle(title)
        event.setStart(startTime)
        event.setEnd(endTime)
        event.setMinPrice(java.lang.Double.parseDouble(price))
        event.setMaxPrice(java.lang.Double.parseDouble(maxPrice))
        event.setDescription(shortDescription)
        event.setVenue(venue)
        event.setUrl(perm)
        events.add(event)
    }

    fun addEvents(newEvents: List<Event>) {
        val size = newEvents.size
        for (i in 0 until size) {
            events.add(newEvents[i])
        }
    }

    /**
     * Removes the head once per original element, leaving the list empty.
     */
    fun clear() {
        val size = events.size
        for (i in 0 until size) {
            events.removeAt(0)
        }
    }

    /**
     * Returns the backing list itself, so changes made through it change this collection.
     */
    fun getEvents(): MutableList<Event> {
        return events
    }
}
