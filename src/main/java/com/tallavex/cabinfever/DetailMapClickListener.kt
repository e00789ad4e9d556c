/*
 * Calls openMap on the host event's venue with the clicked view's context.
 */
package com.tallavex.cabinfever

import android.view.View

internal class DetailMapClickListener(private val host: EventDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        host.event.getVenue().openMap(v!!.context)
    }
}
