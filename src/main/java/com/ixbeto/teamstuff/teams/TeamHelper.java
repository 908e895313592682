/*
 * A stateless singleton holding the create-team rules: field checks, request construction and the
 * choices the confirmation screen makes from the returned member and team. CreateTeamActivity
 * calls it for live validation, for the submit gate and for building the success page.
 */
package com.ixbeto.teamstuff.teams;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.service.request.CreateTeamRequest;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class TeamHelper {
    public static final TeamHelper INSTANCE;
    public final boolean isValid(String name, String sport, String league, String info) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(sport, "sport");
        Intrinsics.checkParameterIsNotNull(league, "league");
        Intrinsics.checkParameterIsNotNull(info, "info");
        // The non-short-circuit & runs every check. Only name and info can fail, for example a
        // whitespace-only name or 251-character info.
        return isNameValid(name) & isSportValid(sport) & isLeagueValid(league) & isInfoValid(info);
    }

    public final boolean isNameValid(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        // Blank means empty or whitespace only, so a name of three spaces fails.
        return StringsKt.isBlank(name) ^ true;
    }

    public final boolean isSportValid(String sport) {
        Intrinsics.checkParameterIsNotNull(sport, "sport");
        return true;
    }

    public final boolean isLeagueValid(String league) {
        Intrinsics.checkParameterIsNotNull(league, "league");
        return true;
    }

    public final boolean isInfoValid(String info) {
        Intrinsics.checkParameterIsNotNull(info, "info");
        // The limit is inclusive: 250 characters pass and 251 fail.
        return info.length() <= 250;
    }

    public final CreateTeamRequest buildRequest(String name, String sport, String league, String moreInfo, boolean isKidsTeam, boolean isOpen, String adminEmail) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(sport, "sport");
        Intrinsics.checkParameterIsNotNull(league, "league");
        Intrinsics.checkParameterIsNotNull(moreInfo, "moreInfo");
        Intrinsics.checkParameterIsNotNull(adminEmail, "adminEmail");
        // The constructor takes arguments in a different order from this method: both flags first,
        // then name, league, sport, info and email.
        return new CreateTeamRequest(isKidsTeam, isOpen, name, league, sport, moreInfo, adminEmail);
    }

    /**
     * A null member counts as not unverified, so the email prompt stays hidden.
     */
    public final boolean isUnverified(Member updateUser) {
        return updateUser != null && !updateUser.verified;
    }

    public final boolean hasOpenInvite(Team created) {
        String inviteUrl;
        // True only for a non-null team whose invitation URL is non-null and not blank.
        return created != null && ((inviteUrl = created.openInvitationUrl) != null && !StringsKt.isBlank(inviteUrl));
    }

    public final int getConfirmationText(Team updatedTeam) {
        // Chooses the invite-mentioning confirmation when an invite URL exists, and the no-alerts
        // text otherwise, including for a null team.
        return INSTANCE.hasOpenInvite(updatedTeam) ? R.string.create_team_confirmation : R.string.create_team_confirmation_no_alerts;
    }

    private TeamHelper() {
    }

    static {
        TeamHelper helper = new TeamHelper();
        INSTANCE = helper;
    }
}
