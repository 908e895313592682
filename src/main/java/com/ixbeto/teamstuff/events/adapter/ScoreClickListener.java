/*
 * Forwards a tap on the score row to the listener's event-edit callback with the event bound at
 * creation, and does nothing when the listener is null.
 */
package com.ixbeto.teamstuff.events.adapter;

import android.view.View;

import com.ixbeto.teamstuff.model.data.Event;

final class ScoreClickListener implements View.OnClickListener {
    final EventDetailAdapter.Listener listener;
    final Event event;

    @Override
    public final void onClick(View view) {
        if (listener != null) {
            listener.onEventEditClicked(event);
        }
    }

    ScoreClickListener(EventDetailAdapter.Listener listener, Event event) {
        this.listener = listener;
        this.event = event;
    }
}
