/*
 * Loads a team's events for one season by requesting trainings and games in parallel, then returns
 * the games response with its trainings replaced by the ones loaded separately. loadEvents starts
 * the job task and blocks on a Volley RequestFuture until onResponse completes it, and
 * loadInBackground turns a failed wait into an error response.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.android.volley.toolbox.RequestFuture;
import com.ixbeto.teamstuff.service.helper.ParallelJobTask;
import com.ixbeto.teamstuff.service.resources.EventService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.EventsResponse;
import com.ixbeto.teamstuff.util.CalendarKt;

import java.util.Calendar;
import java.util.concurrent.ExecutionException;

public final class TeamEventsLoader extends BaseLoader {

    private final String teamId;
    private final String seasonId;

    /**
     * Callback keys, read through their getters so that registerJobs, executeJobs and onResponse
     * all use the same strings.
     */
    private final String trainingCallback = "TRAINING_CALLBACK";
    private final String gameCallback = "GAME_CALLBACK";

    public TeamEventsLoader(final String teamId, final String seasonId, final Context context, boolean replaceCache) {

        super(context, replaceCache);

        this.teamId = teamId;
        this.seasonId = seasonId;
    }

    public final String getTeamId() {
        return this.teamId;
    }

    public final String getSeasonId() {
        return this.seasonId;
    }

    @Override
    public Object loadInBackground() { try { return loadEvents(); } catch (InterruptedException | ExecutionException e) { return errorResponse(e); } }

    public final String getTrainingCallback() { return trainingCallback; }

    public final String getGameCallback() { return gameCallback; }

    public ServiceResponse<EventsResponse> loadEvents() throws InterruptedException, ExecutionException {

        final RequestFuture future = RequestFuture.newFuture();

        new ParallelJobTask() {

            @Override
            protected void registerJobs() {
                callback(getTrainingCallback());
                callback(getGameCallback());
            }

            @Override
            protected void executeJobs() {

                Calendar now = Calendar.getInstance();
                // The training request below uses this day start, computed by
                // CalendarKt.startOfDay, as its lower time bound.
                Calendar today = CalendarKt.startOfDay(now);

                // Get training events from today on
                EventService.getEvents(getContext(), false, true,
                        getTeamId(), getSeasonId(), today.getTimeInMillis(), null, forceRefresh, callback(getTrainingCallback()));
                // Games are requested with no start or end time, unlike trainings.
                EventService.getEvents(getContext(), true, false,
                        getTeamId(), getSeasonId(), null, null, forceRefresh, callback(getGameCallback()));
            }

            @Override
            protected void onResponse() {

                ServiceResponse<EventsResponse> games = getResponse(getGameCallback());
                ServiceResponse<EventsResponse> trainings = getResponse(getTrainingCallback());
                EventsResponse gamesResult;

                // Trainings are merged only when both requests succeeded with a result; otherwise
                // the games response passes through unchanged and keeps whatever trainings it
                // already had.
                if (games.isOkWithResult()) {

                    if (trainings.isOkWithResult()) {
                        gamesResult = games.result;

                        EventsResponse trainingsResult = trainings.result;
                        gamesResult.trainings = trainingsResult.trainings;
                    }
                }

                // The games response is always the one returned, so a failed games request gives
                // its error even when trainings loaded.
                future.onResponse(games);
            }
        }.execute();

        final Object response = future.get();
        return (ServiceResponse)response;
    }
}
