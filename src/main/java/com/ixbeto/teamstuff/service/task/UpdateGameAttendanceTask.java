/*
 * Sends one roster entry to the server in the background and passes the whole response to the main
 * thread. There the listener receives both the entry that was sent and the entry the server
 * returned, plus a failure flag.
 */
package com.ixbeto.teamstuff.service.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.service.listeners.SaveListener;
import com.ixbeto.teamstuff.service.resources.EventService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

/**
 * Saves a roster entry (attendance). The listener hears rosterEntrySaved(sent, saved, failed),
 * where saved is the entry the server returned; it is only a success with that entry.
 */
public class UpdateGameAttendanceTask extends AsyncTask<Void, Void, ServiceResponse<RosterEntry>> {

    private final Context context;
    private final SaveListener listener;
    private final RosterEntry entry;

    public UpdateGameAttendanceTask(Context context, SaveListener listener, RosterEntry entry) {
        this.context = context;
        this.listener = listener;
        this.entry = entry;
    }

    @Override
    protected ServiceResponse<RosterEntry> doInBackground(Void... params) {
        // Returns the response itself, not a flag, so onPostExecute can reach the returned entry.
        return EventService.updateRosterEntry(context, entry);
    }

    @Override
    protected void onPostExecute(ServiceResponse<RosterEntry> response) {
        // An OK response with no result still counts as failed, so failed is true whenever the
        // server returned no entry.
        listener.rosterEntrySaved(entry, response.result, !response.isOkWithResult());
    }
}
