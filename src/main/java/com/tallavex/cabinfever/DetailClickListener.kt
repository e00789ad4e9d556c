/*
 * Opens a detail fragment for the held event on click, replacing the fragment_layout container of
 * the adapter's activity.
 */
package com.tallavex.cabinfever

import android.view.View
import com.tallavex.cabinfeverapi.Event

class DetailClickListener(private val adapter: EventAdapter, private val event: Event) : View.OnClickListener {
    override fun onClick(v: View?) {

        //Load event detail from the event clicked
        val fragment = EventDetailFragment()
        fragment.event = event

        //Open detail fragment
        val ft = adapter.activity.supportFragmentManager.beginTransaction()
        // The back stack entry lets the back button return to the previous fragment.
        ft.addToBackStack("")
        ft.replace(R.id.fragment_layout, fragment)
        ft.commit()
    }
}
