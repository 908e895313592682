/*
 * Groups the alert lists returned for the user and answers whether any category has something to
 * show. Any list may be absent, so each check treats null the same as empty, and hasAlerts ORs the
 * five category checks, stopping at the first true one.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import com.ixbeto.teamstuff.model.ClubMessage;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.TeamInvitation;
import com.ixbeto.teamstuff.model.data.ClubEvent;
import com.ixbeto.teamstuff.model.data.Game;

import java.util.Iterator;
import java.util.List;

public class AlertsResponse extends TeamstuffResponse {
    public List<ClubMessage> clubAlerts;
    public List<Game> gameAlerts;
    public List<Team> teamAlerts;
    public List<TeamInvitation> pendingInviteAlerts;
    public List<ClubEvent> clubEventAlerts;

    public boolean hasAlerts() {
        return hasClubAlerts() || hasGameAlerts() || hasTeamMessageAlerts() || hasTeamInviteAlerts() || hasClubEvents();
    }

    public boolean hasClubAlerts() {
        return clubAlerts != null && !clubAlerts.isEmpty();
    }

    public boolean hasGameAlerts() {
        return gameAlerts != null && !gameAlerts.isEmpty();
    }

    public boolean hasTeamMessageAlerts() {
        if (teamAlerts != null) {
            for (Team team : teamAlerts) {
                // A team counts only when its alerts contain the "messages" entry, so teams
                // alerted for other reasons leave this false.
                if (team.alerts.contains("messages")) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasTeamInviteAlerts() {
        return pendingInviteAlerts != null && !pendingInviteAlerts.isEmpty();
    }

    public boolean hasClubEvents() {
        return clubEventAlerts != null && !clubEventAlerts.isEmpty();
    }
}
