/*
 * Click handler that opens the bound event's venue on a map through the clicked view's context.
 * EventLayout attaches it only when a venue exists.
 */
package com.tallavex.cabinfeverapi;

import android.view.View;

class MapClickListener implements View.OnClickListener {

    final EventLayout layout;
    final Event event;

    MapClickListener(EventLayout layout, Event event) {
        this.layout = layout;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        event.getVenue().openMap(view.getContext());
    }
}
