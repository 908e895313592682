package com.ixbeto.teamstuff.service.resources;

import android.content.Context;

import com.ixbeto.teamstuff.model.TeamMembership;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.TeamMemberUpdateRequest;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamstuffResponse;

/**
 * Final, with only static methods. Every call targets the one membership URL and differs only by
 * verb and by sync or callback form.
 */
public final class TeamMemberService {

    private static final String MEMBERSHIP_ENDPOINT = "https://api.example/data/team-memberships/%s";

    /**
     * Update a Team Player info
     *
     * @param context    the current {@link Context}
     * @param membershipId the unique identifier of the Team Player
     * @param updateRequest       the update to perform
     * @param callback the completion listener with a {@link TeamMembership}
     */
    public static void updateTeamPlayer(final Context context, final String membershipId, final TeamMemberUpdateRequest updateRequest, TeamstuffCallback<TeamMembership> callback) {
        // PATCH to the membership URL; the callback receives the returned TeamMembership.
        String url = String.format(MEMBERSHIP_ENDPOINT, membershipId);
        HttpService.patch(TeamMembership.class, context, url, updateRequest, callback);
    }

    /**
     * Update a Team Player info
     *
     * @param context    the current {@link Context}
     * @param membershipId the unique identifier of the Team Member
     * @param updateRequest       the update to perform
     * @return {@link ServiceResponse}
     */
    public static ServiceResponse<TeamMembership> updateTeamPlayer(final Context context, final String membershipId, final TeamMemberUpdateRequest updateRequest) {
        String url = String.format(MEMBERSHIP_ENDPOINT, membershipId);
        return HttpService.patch(TeamMembership.class, context, url, updateRequest);
    }

    /**
     * Remove a Team Player from the team
     *
     * @param context  the current {@link Context}
     * @param membershipId the unique identifier of the team membership to remove
     * @return the {@link ServiceResponse} containing a {@link TeamstuffResponse}
     */
    public static ServiceResponse<TeamstuffResponse> removeTeamPlayer(Context context, String membershipId) {
        // DELETE on the same membership URL the update methods PATCH. A null id becomes
        // ".../team-memberships/null".
        String url = String.format(MEMBERSHIP_ENDPOINT, membershipId);
        return HttpService.delete(TeamstuffResponse.class, context, url);
    }

    /**
     * Remove a Team Player from the team (Asynchronous)
     *
     * @param context  the current {@link Context}
     * @param membershipId the unique identifier of the team membership to remove
     * @param callback the completion listener with the {@link TeamstuffResponse}
     */
    public static void removeTeamPlayer(Context context, String membershipId, TeamstuffCallback<TeamstuffResponse> callback) {
        String url = String.format(MEMBERSHIP_ENDPOINT, membershipId);
        HttpService.delete(TeamstuffResponse.class, context, url, callback);
    }
}
