/*
 * Fetches one team synchronously. When the call succeeds with a team that has a member list, it
 * sorts that list in place by its elements' natural order before returning the response. A failed
 * response, or one with a null member list, is returned untouched.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;

import java.util.Collections;

public final class TeamLoader extends BaseLoader<Team> {
    private String teamId;

    public TeamLoader(String teamId, Context context, boolean replaceCache) {
        super(context, replaceCache);
        this.teamId = teamId;
    }

    public ServiceResponse<Team> loadTeam() {
        ServiceResponse<Team> response = TeamService.getTeam(getContext(), teamId, forceRefresh);
        if (response.isOkWithResult() && response.result.getTeamMembers() != null) {
            Collections.sort(response.result.getTeamMembers());
        }
        return response;
    }

    @Override
    public ServiceResponse<Team> loadInBackground() {
        return loadTeam();
    }
}
