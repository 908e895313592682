/*
 * Gathers a team's name, club name, extra info, sport name and league name into a nested holder
 * for editing its about details. newUpdateRequest turns each null into an empty string. A copy
 * taken before editing can then be compared with the edited request through isUpdated, which
 * reports a change when any of the five values differs according to TextHelper.areDifferent.
 * isValid requires only a non-empty team name.
 */
package com.ixbeto.teamstuff.service.request;

import android.text.TextUtils;

import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.util.TextHelper;

public class TeamAboutUpdateRequest implements IUpdateable<TeamAboutUpdateRequest>, IValidatable {

    public TeamHolder team;

    public static TeamAboutUpdateRequest newUpdateRequest(Team team) {
        final TeamAboutUpdateRequest request = new TeamAboutUpdateRequest();
        request.team = new TeamHolder();
        request.team.name = team.name == null ? "" : team.name;
        request.team.clubName = team.clubName == null ? "" : team.clubName;
        request.team.moreInfo = team.moreInfo == null ? "" : team.moreInfo;
        // A missing sport and a missing sport name both become an empty name, so sportAttributes
        // is never null here and the sport getter and setter can use it directly; league is
        // handled the same way.
        request.team.sportAttributes = new SportAttrs((team.sport != null) && (team.sport.name != null) ? team.sport.name : "");
        request.team.leagueAttributes = new LeagueAttrs((team.league != null) && (team.league.name != null) ? team.league.name : "");
        return request;
    }

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(team.name);
    }

    @Override
    public boolean isUpdated(TeamAboutUpdateRequest original) {
        return TextHelper.areDifferent(original.team.name, team.name)
                || TextHelper.areDifferent(original.team.clubName, team.clubName)
                || TextHelper.areDifferent(original.team.moreInfo, team.moreInfo)
                || TextHelper.areDifferent(original.team.sportAttributes.name, team.sportAttributes.name)
                || TextHelper.areDifferent(original.team.leagueAttributes.name, team.leagueAttributes.name);
    }

    public String getSportName() {
        return team.sportAttributes.name;
    }

    public void setSportName(String sportName) {
        team.sportAttributes.name = sportName;
    }

    public String getLeagueName() {
        return team.leagueAttributes.name;
    }

    public void setLeagueName(String leagueName) {
        team.leagueAttributes.name = leagueName;
    }

    public static class TeamHolder {
        public String name;
        public String clubName;
        public String moreInfo;
        public SportAttrs sportAttributes;
        public LeagueAttrs leagueAttributes;
    }

    public static class SportAttrs {
        public String name;

        public SportAttrs() {
            this.name = "";
        }

        public SportAttrs(String sportName) {
            this.name = sportName;
        }
    }

    public static class LeagueAttrs {
        public String name;

        public LeagueAttrs() {
            this.name = "";
        }

        public LeagueAttrs(String value) {
            this.name = value;
        }
    }
}
