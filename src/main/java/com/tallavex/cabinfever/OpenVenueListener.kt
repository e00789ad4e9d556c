/*
 * Shows a VenueFragment for the host event's venue in place of fragment_layout, and pushes a
 * back-stack entry so that Back returns to the event.
 */
package com.tallavex.cabinfever

import android.view.View

internal class OpenVenueListener internal constructor(private val host: EventDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val newFragment = VenueFragment()
        newFragment.setVenue(host.event.getVenue())
        val fragmentManager = host.activity!!.supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        ft.replace(R.id.fragment_layout, newFragment)
        ft.addToBackStack("ShowFullEvent")
        ft.commit()
    }
}
