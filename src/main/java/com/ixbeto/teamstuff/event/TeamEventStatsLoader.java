/*
 * Loads event statistics for one team and season with a single synchronous TeamService call on the
 * loader's background thread. It passes along the base loader's forceRefresh flag and returns the
 * service response unchanged, errors included.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.ixbeto.teamstuff.model.data.EventsStatistics;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

public final class TeamEventStatsLoader extends BaseLoader<EventsStatistics> {
    private final String teamId;
    private final String seasonId;

    public TeamEventStatsLoader(String teamId, String seasonId, Context context, boolean replaceCache) {

        super(context, replaceCache);

        this.teamId = teamId;
        this.seasonId = seasonId;
    }

    @Override
    public ServiceResponse<EventsStatistics> loadInBackground() { return loadTeamEventStats(); }

    public ServiceResponse<EventsStatistics> loadTeamEventStats() {

        ServiceResponse<EventsStatistics> teamEventStats = TeamService.getTeamEventStats(getContext(), teamId, seasonId, forceRefresh);
        return teamEventStats;
    }
}
