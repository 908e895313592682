/*
 * Loads the profiles of whichever member's credentials are stored in Preferences at load time,
 * passing that id and the refresh flag to MemberProfileService.
 */
package com.ixbeto.teamstuff.event;

import android.content.Context;

import com.ixbeto.teamstuff.service.resources.MemberProfileService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ProfilesResponse;
import com.ixbeto.teamstuff.util.Preferences;

/**
 * Loads the signed-in member's profiles (the member and the children they manage).
 */
public final class MemberProfilesLoader extends BaseLoader<ProfilesResponse> {

    public MemberProfilesLoader(Context context, boolean replaceCache) {
        super(context, replaceCache);
    }

    @Override
    public ServiceResponse<ProfilesResponse> loadInBackground() {
        // The id is read on each run, not at construction, so a loader kept across sign-ins asks
        // for the member stored now.
        String memberId = Preferences.getInstance(getContext()).getCredentials().id;
        return MemberProfileService.getMemberProfiles(getContext(), memberId, forceRefresh);
    }
}
