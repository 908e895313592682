/*
 * Loads member statistics for one team and season with a single synchronous TeamService call on
 * the loader's background thread. It passes along the base loader's forceRefresh flag and returns
 * the service response unchanged, errors included.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.ixbeto.teamstuff.model.data.MembersStatistics;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

public final class TeamMemberStatsLoader extends BaseLoader<MembersStatistics> {
    private final String teamId;
    private final String seasonId;

    public TeamMemberStatsLoader(String teamId, String seasonId, Context context, boolean replaceCache) {

        super(context, replaceCache);

        this.teamId = teamId;
        this.seasonId = seasonId;
    }

    @Override
    public ServiceResponse<MembersStatistics> loadInBackground() { return loadTeamMemberStats(); }

    public ServiceResponse<MembersStatistics> loadTeamMemberStats() {

        ServiceResponse<MembersStatistics> teamMemberStats = TeamService.getTeamMemberStats(getContext(), teamId, seasonId, forceRefresh);
        return teamMemberStats;
    }
}
