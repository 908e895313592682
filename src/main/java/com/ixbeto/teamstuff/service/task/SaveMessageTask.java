/*
 * Sends one team message to the server on a background thread. On the main thread it then tells
 * the listener whether the send failed, passing back the message object it was given and not the
 * server's copy.
 */
package com.ixbeto.teamstuff.service.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixbeto.teamstuff.model.data.TeamMessage;
import com.ixbeto.teamstuff.service.listeners.SaveListener;
import com.ixbeto.teamstuff.service.resources.MessageService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

/**
 * Posts a team message. The listener hears messageSaved(message, failed).
 */
public class SaveMessageTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final SaveListener listener;
    private final TeamMessage message;

    public SaveMessageTask(Context context, SaveListener listener, TeamMessage message) {
        this.context = context;
        this.listener = listener;
        this.message = message;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ServiceResponse<TeamMessage> response = MessageService.createMessage(context, message);
        // Only the status is used and the created message in the response is dropped, so true here
        // means the post failed.
        return !response.isOk();
    }

    @Override
    protected void onPostExecute(Boolean failed) {
        // The message passed back is the one sent; any id the server assigned is not on it.
        listener.messageSaved(message, failed);
    }
}
