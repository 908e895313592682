/*
 * Holds the editable team profile fields, with sport and league names wrapped in small objects,
 * and checks both that the name is present and whether any field differs from a reference request.
 * Two constructors fill either the full field set or a short one of name, sport, league, more info
 * and email alias, leaving the rest null.
 */
package com.ixbeto.teamstuff.service.request;

import android.text.TextUtils;

import com.ixbeto.teamstuff.util.TextHelper;

public class TeamUpdateRequest implements IUpdateable<TeamUpdateRequest>, IValidatable {

    public TeamHolder team;

    public TeamUpdateRequest(String name, String sportName, String clubName, String leagueName,
                             String moreInfo, String phoneNumber, String emailAlias, String url, String address, String locationData) {
        team = new TeamHolder(name, sportName, clubName, leagueName, moreInfo, phoneNumber, emailAlias, url, address, locationData);
    }

    public TeamUpdateRequest(String name, String sportName, String leagueName, String moreInfo, String emailAlias) {
        team = new TeamHolder(name, sportName, leagueName, moreInfo, emailAlias);
    }

    @Override
    public boolean isValid() {
        // TextUtils.isEmpty is true for a null or zero-length name, so either makes the request
        // invalid; a name of only spaces passes.
        return !TextUtils.isEmpty(team.name);
    }

    @Override
    public boolean isUpdated(TeamUpdateRequest currentTeam) {
        // Returns true on the first of nine fields that TextHelper.areDifferent reports as
        // changed; address is not among them. currentTeam must be non-null, and both requests need
        // their sport and league holders, which both constructors always create.
        return TextHelper.areDifferent(currentTeam.team.name, team.name) ||
                TextHelper.areDifferent(currentTeam.team.phoneNumber, team.phoneNumber) ||
                TextHelper.areDifferent(currentTeam.team.url, team.url) ||
                TextHelper.areDifferent(currentTeam.team.clubName, team.clubName ) ||
                TextHelper.areDifferent(currentTeam.team.emailAlias, team.emailAlias) ||
                TextHelper.areDifferent(currentTeam.team.locationData, team.locationData) ||
                TextHelper.areDifferent(currentTeam.team.moreInfo, team.moreInfo) ||
                TextHelper.areDifferent(currentTeam.team.sportAttributes.name, team.sportAttributes.name) ||
                TextHelper.areDifferent(currentTeam.team.leagueAttributes.name, team.leagueAttributes.name);
    }

    public static class TeamHolder {

        public String name;
        public SportAttrs sportAttributes;
        public LeagueAttrs leagueAttributes;
        public String moreInfo;
        public String emailAlias;
        public String clubName;
        public String phoneNumber;
        public String url;
        public String address;
        public String locationData;

        /**
         * Argument order differs from field order: club comes third, before league, matching the
         * outer constructor's clubName, leagueName order.
         */
        TeamHolder(String name, String sportName, String club, String league, String moreInfo, String phoneNumber,
                   String emailAlias, String url, String address, String locationData) {
            this.name = name;
            this.clubName = club;
            this.sportAttributes = new SportAttrs(sportName);
            this.leagueAttributes = new LeagueAttrs(league);
            this.moreInfo = moreInfo;
            this.phoneNumber = phoneNumber;
            this.emailAlias = emailAlias;
            this.url = url;
            this.address = address;
            this.locationData = locationData;
        }

        /**
         * Short form: clubName, phoneNumber, url, address and locationData stay null.
         */
        TeamHolder(String name, String sportName, String league, String moreInfo, String emailAlias) {
            this.name = name;
            this.sportAttributes = new SportAttrs(sportName);
            this.leagueAttributes = new LeagueAttrs(league);
            this.moreInfo = moreInfo;
            this.emailAlias = emailAlias;
        }
    }

    /**
     * Sport and league are sent as nested objects holding only a name; a null name still yields a
     * non-null wrapper.
     */
    public static class SportAttrs {
        public String name;

        SportAttrs(String name) {
            this.name = name;
        }
    }

    public static class LeagueAttrs {
        public String name;

        LeagueAttrs(String name) {
            this.name = name;
        }
    }
}
