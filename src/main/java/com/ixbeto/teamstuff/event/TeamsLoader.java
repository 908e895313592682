/*
 * Fetches all teams synchronously. On success it sorts each team's member list in place by natural
 * order and skips teams whose member list is null. A failed response is returned without changes.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse;

import java.util.Collections;

public final class TeamsLoader extends BaseLoader<TeamsResponse> {

	public TeamsLoader(final Context context, boolean replaceCache) { super(context, replaceCache); }

	public ServiceResponse<TeamsResponse> loadTeams() {

		final ServiceResponse<TeamsResponse> response = TeamService.getTeams(this.getContext(), forceRefresh);

		if (response.isOkWithResult()) {
			// Assumes that a successful result always carries a non-null teams array.
			for (Team team : response.result.teams) {
				if (team.getTeamMembers() != null) {
					Collections.sort(team.getTeamMembers());
				}
			}
		}

		return response;
	}

	@Override
	public ServiceResponse<TeamsResponse> loadInBackground() { return loadTeams(); }
}
