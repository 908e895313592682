/*
 * Sends a game score update in the background. On the main thread it tells the listener whether
 * the update failed, handing back the original request and not the event the server returns.
 */
package com.ixbeto.teamstuff.service.task;

import android.content.Context;
import android.os.AsyncTask;

import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.service.listeners.SaveListener;
import com.ixbeto.teamstuff.service.request.GameScoreUpdateRequest;
import com.ixbeto.teamstuff.service.resources.EventService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

/**
 * Sends a game's score. The listener hears gameScoreSaved(request, failed).
 */
public class UpdateGameScoreTask extends AsyncTask<Void, Void, Boolean> {

    private final Context context;
    private final SaveListener listener;
    private final GameScoreUpdateRequest request;

    public UpdateGameScoreTask(Context context, SaveListener listener, GameScoreUpdateRequest request) {
        this.context = context;
        this.listener = listener;
        this.request = request;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ServiceResponse<Event> response = EventService.updateGameScore(context, request);
        // The updated event in the response is dropped; only isOk decides the flag, which is true
        // on failure.
        return !response.isOk();
    }

    @Override
    protected void onPostExecute(Boolean failed) {
        // The listener gets the request, so it knows which game and score were sent.
        listener.gameScoreSaved(request, failed);
    }
}
