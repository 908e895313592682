/*
 * Builds the nested body for creating a team. The constructor wraps its arguments in a TeamHolder.
 * League and sport each become a single-name Attributes object, and the invitation list starts
 * with one invitation that marks the given email as manager.
 */
package com.ixbeto.teamstuff.service.request;

import java.util.ArrayList;
import java.util.List;

public class CreateTeamRequest {

    public TeamHolder team;

    public CreateTeamRequest(boolean isKidTeam, boolean isOpenInvitationEnabled, String name, String league, String sport, String moreInfo, String managerEmail) {
        this.team = new TeamHolder(isKidTeam, isOpenInvitationEnabled, name, league, sport, moreInfo, managerEmail);
    }

    /**
     * One invitation entry, pairing an email with a member type string such as the manager type
     * added by TeamHolder.
     */
    protected static class InvitationAttributes {
        public String email;
        public String memberType;

        public InvitationAttributes(String email, String memberType) {
            this.email = email;
            this.memberType = memberType;
        }
    }

    /**
     * Wraps a single name, so league and sport are each carried as an object holding a name rather
     * than as bare strings.
     */
    protected static class Attributes {
        public String name;

        public Attributes(String name) {
            this.name = name;
        }
    }

    protected static class TeamHolder {
        public boolean kidsTeam;
        public boolean openInvitationEnabled;
        public String name;
        public String moreInfo;
        public Attributes leagueAttributes;
        public Attributes sportAttributes;
        public List<InvitationAttributes> teamInvitationsAttributes;

        public TeamHolder(boolean isKidTeam, boolean isOpenInvitationEnabled, String name, String league, String sport, String moreInfo, String managerEmail) {
            this.kidsTeam = isKidTeam;
            this.openInvitationEnabled = isOpenInvitationEnabled;
            this.name = name;
            this.moreInfo = moreInfo;

            this.leagueAttributes = new Attributes(league);
            this.sportAttributes = new Attributes(sport);

            // Sized for the one manager invitation added next. The email is stored unchecked, so a
            // null email still produces one invitation entry.
            this.teamInvitationsAttributes = new ArrayList<>(1);
            teamInvitationsAttributes.add(new InvitationAttributes(managerEmail, "manager"));
        }
    }
}
