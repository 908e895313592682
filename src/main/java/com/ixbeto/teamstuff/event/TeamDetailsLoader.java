/*
 * Loads a team's details by sending five server requests in parallel, for the team, its seasons,
 * its messages, its resources and the unsupported resource extensions, and merging the results
 * into one TeamDetails. loadTeamDetails starts the job task and then blocks on a Volley
 * RequestFuture until onResponse hands over the merged ServiceResponse. loadInBackground turns an
 * interrupt or execution failure during that wait into an error response through errorResponse.
 * The team is required: without it no details are built, while most of the other pieces fall back
 * to empty values.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.android.volley.toolbox.RequestFuture;
import com.ixbeto.teamstuff.model.Season;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.data.TeamMessage;
import com.ixbeto.teamstuff.service.helper.ParallelJobTask;
import com.ixbeto.teamstuff.service.resources.MessageService;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamResourcesResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamResourcesUnsupportedExtensionsResponse;

import java.util.List;
import java.util.concurrent.ExecutionException;

public final class TeamDetailsLoader extends BaseLoader {

    private final String teamId;

    public TeamDetailsLoader(final String teamId, final Context context, boolean replaceCache) {

        super(context, replaceCache);

        this.teamId = teamId;
    }

    @Override
    public Object loadInBackground() { try {
        return loadTeamDetails();
        } catch (InterruptedException | ExecutionException e) { return errorResponse(e); }
    }

    public final String getTeamId() {
        return this.teamId;
    }

    public ServiceResponse<TeamDetails> loadTeamDetails() throws InterruptedException, ExecutionException {

        // Connects the callback-based task to this synchronous method: get() below waits until
        // onResponse passes the result to future.onResponse.
        RequestFuture future = RequestFuture.newFuture();

        new ParallelJobTask() {

            // Keys that tie each registered callback to the request sent in executeJobs and to the
            // response read in onResponse.
            private final String teamCallback = "TEAM_CALLBACK";
            private final String seasonCallback = "SEASON_CALLBACK";
            private final String messagesCallback = "MESSAGES_CALLBACK";
            private final String resourcesCallback = "RESOURCES_CALLBACK";
            private final String unsupportedResourceExtensionsCallback = "UNSUPPORTED_RESOURCE_EXTENSIONS_CALLBACK";

            @Override
            protected void registerJobs() {
                callback(teamCallback);
                callback(seasonCallback);
                callback(messagesCallback);
                callback(resourcesCallback);
                callback(unsupportedResourceExtensionsCallback);
            }

            @Override
            protected void executeJobs() {
                // Only the team and seasons requests receive forceRefresh; the other three are
                // sent without it.
                TeamService.getTeam(getContext(), getTeamId(), forceRefresh, callback(teamCallback));
                TeamService.getSeasonsForTeam(getContext(), getTeamId(), forceRefresh, callback(seasonCallback));
                MessageService.getTeamMessages(getContext(), getTeamId(), callback(messagesCallback));
                TeamService.getTeamResources(getContext(), getTeamId(), callback(resourcesCallback));
                TeamService.getUnsupportedTeamResourceExtensions(getContext(), callback(unsupportedResourceExtensionsCallback));
            }

            @Override
            protected void onResponse() {

                ServiceResponse teamResponse = getResponse(teamCallback);
                Team team = null;
                if (teamResponse != null) {
                    team = (Team) teamResponse.result;
                }

                result = new ServiceResponse<>();
                // The team's error is copied only when its response arrived without a result; when
                // there is no team response at all, the result carries neither an error nor
                // details.
                if (teamResponse != null && team == null) ((ServiceResponse) result).error = teamResponse.error;

                if (team != null) {

                    ServiceResponse seasonsResponse = getResponse(seasonCallback);
                    Season[] seasonArray;
                    // A missing response or a null result becomes an empty array, so seasons is
                    // never null; a failed seasons request still yields details with an empty list
                    // and sets no error.
                    if (seasonsResponse == null || (seasonArray = (Season[]) seasonsResponse.result) == null) {
                        seasonArray = new Season[0];
                    }

                    List<Season> seasons = kotlin.collections.ArraysKt.toList(seasonArray);
                    ServiceResponse messagesResponse = getResponse(messagesCallback);
                    TeamMessage[] messageArray;
                    if (messagesResponse == null || (messageArray = (TeamMessage[]) messagesResponse.result) == null) {
                        messageArray = new TeamMessage[0];
                    }

                    // Messages become a mutable list, while seasons above use a read-only list.
                    List<TeamMessage> messages = kotlin.collections.ArraysKt.toMutableList(messageArray);
                    ServiceResponse resourcesResponse = getResponse(resourcesCallback);

                    // Resources have no fallback and stay null when that request gave nothing.
                    TeamResourcesResponse resources = resourcesResponse != null ? (TeamResourcesResponse) resourcesResponse.result : null;
                    ServiceResponse extensionsResponse = getResponse(unsupportedResourceExtensionsCallback);

                    List<String> unsupported;
                    TeamResourcesUnsupportedExtensionsResponse extensions;
                    // Falls back to an empty list when the response, its result or its data list
                    // is null.
                    if (extensionsResponse == null
                            || (extensions = (TeamResourcesUnsupportedExtensionsResponse) extensionsResponse.result) == null
                            || (unsupported = extensions.data) == null) {
                        unsupported = kotlin.collections.CollectionsKt.emptyList();
                    }

                    List<String> unsupportedResourceExtensions = kotlin.collections.CollectionsKt.toList(unsupported);
                    ((ServiceResponse) result).result = new TeamDetails(team, seasons, messages, resources, unsupportedResourceExtensions);
                }

                future.onResponse(result);
            }
        }.execute();

        // Blocks the loader thread until onResponse completes the future; an interrupt or a
        // failure comes out as the declared exceptions.
        final Object response = future.get();
        return (ServiceResponse) response;
    }
}
