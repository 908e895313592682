/*
 * Holds the list of teams returned for a club.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.Team;

import java.util.List;

public class ClubTeamsResponse {
    public List<Team> teams;
}
