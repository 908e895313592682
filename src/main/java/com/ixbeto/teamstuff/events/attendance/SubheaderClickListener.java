/*
 * Handles a tap on a subheader's remind button by passing the adapter and the entry list captured
 * at bind time to onRemindRoster; the listener must be non-null.
 */
package com.ixbeto.teamstuff.events.attendance;

import android.view.View;

import java.util.List;

final class SubheaderClickListener implements View.OnClickListener {
    final AttendanceListener listener;
    final AttendanceAdapter adapter;
    final List rosterEntries;

    @Override
    public final void onClick(View view) {
        listener.onRemindRoster(adapter, rosterEntries);
    }

    SubheaderClickListener(AttendanceListener listener, AttendanceAdapter adapter, List rosterEntries) {
        this.listener = listener;
        this.adapter = adapter;
        this.rosterEntries = rosterEntries;
    }
}
