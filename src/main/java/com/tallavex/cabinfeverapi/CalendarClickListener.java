/*
 * Click handler that asks the event it was built with to add itself to the calendar, using the
 * clicked view's context.
 */
package com.tallavex.cabinfeverapi;

import android.view.View;

class CalendarClickListener implements View.OnClickListener {

    final EventLayout layout;
    final Event event;

    CalendarClickListener(EventLayout layout, Event event) {
        this.layout = layout;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        event.addToCalendar(view.getContext());
    }
}
