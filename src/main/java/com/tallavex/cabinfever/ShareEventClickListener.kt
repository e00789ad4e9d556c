package com.tallavex.cabinfever

import android.view.View

/**
 * Shares the displayed event with a subject and body built from string resources
 */
class ShareEventClickListener(private val owner: EventDetailFragment) :
    View.OnClickListener {
    /**
     * The event is read at click time, so the share uses whatever the fragment currently displays.
     * The last argument is passed as an empty string.
     */
    override fun onClick(v: View) {
        val event = owner.event
        event.share(
            v.context,
            v.context.resources.getString(R.string.share_subject, owner.event.getTitle()),
            v.context.resources.getString(
                R.string.share_body,
                v.context.resources.getString(R.string.app_name)
            ),
            ""
        )
    }
}
