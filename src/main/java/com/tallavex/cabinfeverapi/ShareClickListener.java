/*
 * Click handler that shares the bound event and passes an empty string as the last argument. The
 * subject is the share_subject string formatted with the event title. The body is share_body
 * formatted with the app's name, and both are read through the clicked view's resources.
 */
package com.tallavex.cabinfeverapi;

import android.view.View;

class ShareClickListener implements View.OnClickListener {

    final EventLayout layout;
    final Event event;

    ShareClickListener(EventLayout layout, Event event) {
        this.layout = layout;
        this.event = event;
    }

    @Override
    public void onClick(View view) {
        event.share(
                view.getContext(),
                view.getContext().getResources().getString(StringIds.share_subject, event.getTitle()),
                view.getContext().getResources().getString(
                        StringIds.share_body,
                        view.getContext().getResources().getString(StringIds.app_name)
                ),
                ""
        );
    }
}
