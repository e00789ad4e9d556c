/*
 * Row view that inflates the event list item layout into itself when constructed, then wires one
 * event into it. setEvent fills the venue name and attaches a map, share and calendar listener,
 * each bound to the event passed in. It relies on the inflation done by the constructor.
 */
package com.tallavex.cabinfeverapi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EventLayout extends LinearLayout {

    private View rootView;

    public EventLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        rootView = inflate(context, LayoutRes.event_list_item, this);
    }

    public void setEvent(Event event) {
        // A null event is ignored, and rootView is set only by the inflation in the constructor.
        if (event == null || rootView == null) {
            return;
        }

        // Without a venue, the location text and the map button's listener are left as they were.
        if (event.getVenue() != null) {
            TextView textView = rootView.findViewById(ViewIds.event_location);
            textView.setText(event.getVenue().getName());

            rootView.findViewById(ViewIds.mapButton).setOnClickListener(new MapClickListener(this, event));
        }
        rootView.findViewById(ViewIds.shareButton).setOnClickListener(new ShareClickListener(this, event));
        rootView.findViewById(ViewIds.calendarButton).setOnClickListener(new CalendarClickListener(this, event));
    }
}
