/*
 * Opens the held event's venue in a map using the clicked view's context.
 */
package com.tallavex.cabinfever

import android.view.View
import com.tallavex.cabinfeverapi.Event

class RowMapClickListener (private val event: Event) : View.OnClickListener {

    override fun onClick(v: View) {
        val venue = event.getVenue()
        venue.openMap(v.context)
    }

}
