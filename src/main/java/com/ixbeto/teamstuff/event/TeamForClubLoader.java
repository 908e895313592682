/*
 * Loads one team as seen from a club, passing both ids and the refresh flag to ClubService on the
 * loader's background thread.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.service.resources.ClubService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

/**
 * Loads a club's team as the club shows it.
 */
public final class TeamForClubLoader extends BaseLoader<Team> {
    /**
     * Both ids are fixed at construction, so showing another team needs a new loader.
     */
    private final String clubId;
    private final String teamId;

    public TeamForClubLoader(Context context, String clubId, String teamId, boolean replaceCache) {
        super(context, replaceCache);
        this.clubId = clubId;
        this.teamId = teamId;
    }

    @Override
    public ServiceResponse<Team> loadInBackground() {
        return ClubService.getTeamForClub(getContext(), clubId, teamId, forceRefresh);
    }
}
