/*
 * Shares the held event on click, passing share_subject formatted with the event title and
 * share_body formatted with app_name as the text arguments.
 */
package com.tallavex.cabinfever

import android.view.View
import com.tallavex.cabinfeverapi.Event

class RowShareClickListener(private val adapter: EventAdapter, private val event: Event) : View.OnClickListener {

    override fun onClick(v: View) {
        event.share(
            v.context,
            adapter.activity.resources.getString(R.string.share_subject, event.getTitle()),
            adapter.activity.resources.getString(
                R.string.share_body,
                adapter.activity.resources.getString(R.string.app_name)
            ),
            ""
        )
    }

}
