/*
 * Holds a team's contact fields for editing. newUpdateRequest seeds them from the team. isValid
 * checks the email alias and the phone number format only when they are non-empty. isUpdated
 * compares the request against an earlier copy, field by field.
 */
package com.ixbeto.teamstuff.service.request;

import android.text.TextUtils;

import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.util.TextHelper;

public class TeamContactUpdateRequest implements IUpdateable<TeamContactUpdateRequest>, IValidatable {

    public String emailAlias;
    public String address;
    public String locationData;
    public String phoneNumber;
    public String url;

    public static TeamContactUpdateRequest newUpdateRequest(Team team) {
        final TeamContactUpdateRequest request = new TeamContactUpdateRequest();
        request.emailAlias = team.emailAlias == null ? "" : team.emailAlias;
        // With a club id, the address, location, phone and url are copied even when null; without
        // one, a null becomes an empty string. For example, a club team with no phone keeps
        // phoneNumber null, while a non-club team gets an empty string.
        final boolean hasClubId = !TextUtils.isEmpty(team.clubId);
        request.address = hasClubId || team.address != null ? team.address : "";
        request.locationData = hasClubId || team.locationData != null ? team.locationData : "";
        request.phoneNumber = hasClubId || team.phoneNumber != null ? team.phoneNumber : "";
        request.url = hasClubId || team.url != null ? team.url : "";
        return request;
    }

    @Override
    public boolean isValid() {
        return (TextUtils.isEmpty(emailAlias) || TextHelper.isEmailLocalPart(emailAlias))
                && (TextUtils.isEmpty(phoneNumber) || TextHelper.isPhoneNumber(phoneNumber));
    }

    @Override
    public boolean isUpdated(TeamContactUpdateRequest original) {
        return TextHelper.areDifferent(original.emailAlias, emailAlias) ||
                TextHelper.areDifferent(original.phoneNumber, phoneNumber) ||
                TextHelper.areDifferent(original.url, url) ||
                TextHelper.areDifferent(original.address, address) ||
                TextHelper.areDifferent(original.locationData, locationData);
    }
}
