/*
 * Turns a member id into profile URLs and hands each call to HttpService, so every method maps one
 * operation to an HTTP verb, an endpoint and a response type. Several operations come in two
 * forms: one returns a ServiceResponse and the other passes the same request plus a
 * TeamstuffCallback to HttpService. Profile reads use cachedGet under the "profiles" tag, and the
 * cached invitation read uses the "invitations" tag. The photo upload clears the "profiles" tag
 * before it posts. The detail updates all PUT to the one member URL, and the request type decides
 * what the body carries.
 */
package com.ixbeto.teamstuff.service.resources;

import android.content.Context;

import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.MemberProfileInvitation;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.ContactUpdateRequest;
import com.ixbeto.teamstuff.service.request.MemberAboutUpdateRequest;
import com.ixbeto.teamstuff.service.request.MemberMedicalUpdateRequest;
import com.ixbeto.teamstuff.service.request.MemberOutOfActionUpdateRequest;
import com.ixbeto.teamstuff.service.request.MemberShareProfileRequest;
import com.ixbeto.teamstuff.service.request.MemberUpdateRequest;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ProfilesResponse;

/**
 * Holds no instance state, only static final patterns and constants, so any caller with a Context
 * and a member id can use the methods directly.
 */
public final class MemberProfileService
{
    /**
     * Each pattern fills its %s through String.format; a null member id becomes the text "null" in
     * the path rather than throwing, so callers must check the id first.
     */
    private static final String MEMBER_PROFILES_ENDPOINT = "https://club.example/data/members/%s/profiles";
    private static final String PROFILE_IMAGE_ENDPOINT = "https://club.example/data/members/%s/profile-photo";
    private static final String MEMBER_URL = "https://club.example/data/members/%s";
    private static final String PROFILE_IMAGE_MIME_TYPE = "image/jpeg";
    private static final String MEMBER_PROFILE_INVITATIONS_ENDPOINT = "https://club.example/data/members/%s/profile-owner-invitations";
    /**
     * Takes two placeholders in order, member id then invitation id; for example, member "42" and
     * invitation "7" give .../members/42/profile-owner-invitations/7.
     */
    private static final String DELETE_MEMBER_PROFILE_INVITATIONS_ENDPOINT = "https://club.example/data/members/%s/profile-owner-invitations/%s";
    /**
     * Form field name, file name and content type of the one multipart part that setProfileImage
     * sends; the bytes are labelled as a JPEG named profile.jpg whatever they actually hold.
     */
    private static final String PROFILE_IMAGE_BODY_PART_NAME = "file-field";
    private static final String PROFILE_IMAGE_FILENAME = "profile.jpg";

    /**
     * Callback form of the profile read; forceRefresh is passed straight through to cachedGet, and
     * "profiles" is the tag that setProfileImage clears.
     */
    public static void getMemberProfiles(Context context,
                                         String memberId,
                                         boolean forceRefresh,
                                         TeamstuffCallback<ProfilesResponse> callback)
    {
        HttpService.cachedGet(ProfilesResponse.class,
                              context,
                              String.format(MEMBER_PROFILES_ENDPOINT, memberId),
                              "profiles",
                              forceRefresh,
                              callback);
    }

    /**
     * Same cached request as the callback form, but the result comes back as a ServiceResponse
     * instead of through a callback.
     */
    public static ServiceResponse<ProfilesResponse> getMemberProfiles(Context context, String memberId, boolean forceRefresh)
    {
        return HttpService.cachedGet(ProfilesResponse.class,
                                     context,
                                     String.format(MEMBER_PROFILES_ENDPOINT, memberId),
                                     "profiles",
                                     forceRefresh);
    }

    /**
     * The byte array is not checked here, so a null or empty array is sent as the part's data
     * unchanged.
     */
    public static ServiceResponse<Void> setProfileImage(Context context, String memberId, byte[] data)
    {
        HttpService.Part part = new HttpService.Part();
        part.data = data;
        part.fileName = PROFILE_IMAGE_FILENAME;
        part.mimeType = PROFILE_IMAGE_MIME_TYPE;
        part.partName = PROFILE_IMAGE_BODY_PART_NAME;
        // Clears the same "profiles" tag that the profile reads cache under, and does so before
        // the post, so the clear happens even if the upload then fails.
        HttpCacheService.clearByTag(context, "profiles");
        // Sends a one-element Part array; Void.class means no response body is mapped into an
        // object.
        return HttpService.post(Void.class, context, String.format(PROFILE_IMAGE_ENDPOINT, memberId), new HttpService.Part[]{part});
    }

    /**
     * Uses the same member URL as the other detail saves; only the request object, and therefore
     * the body, differs.
     */
    public static ServiceResponse<Member> saveMemberOutOfAction(Context context,
                                                                String memberId,
                                                                MemberOutOfActionUpdateRequest request)
    {
        return HttpService.put(Member.class, context, String.format(MEMBER_URL, memberId), request);
    }

    /**
     * Returns the Member that HttpService builds from the PUT response, which lets the caller
     * refresh its copy without another read.
     */
    public static ServiceResponse<Member> saveMemberDetails(Context context, String memberId, MemberUpdateRequest request)
    {
        return HttpService.put(Member.class, context, String.format(MEMBER_URL, memberId), request);
    }

    /**
     * Callback form of saveMemberDetails, with the same URL and body.
     */
    public static void saveMemberDetails(Context context,
                                         String memberId,
                                         MemberUpdateRequest request,
                                         TeamstuffCallback<Member> callback)
    {
        HttpService.put(Member.class, context, String.format(MEMBER_URL, memberId), request, callback);
    }

    /**
     * Same PUT to the member URL as saveMemberDetails; the body is whatever
     * MemberAboutUpdateRequest serializes to.
     */
    public static void saveProfileAbout(Context context,
                                        String memberId,
                                        MemberAboutUpdateRequest request,
                                        TeamstuffCallback<Member> callback)
    {
        HttpService.put(Member.class, context, String.format(MEMBER_URL, memberId), request, callback);
    }

    /**
     * Same member URL PUT, carrying a ContactUpdateRequest body.
     */
    public static void saveProfileContact(Context context,
                                          String memberId,
                                          ContactUpdateRequest request,
                                          TeamstuffCallback<Member> callback)
    {
        HttpService.put(Member.class, context, String.format(MEMBER_URL, memberId), request, callback);
    }

    /**
     * Same member URL PUT, carrying a MemberMedicalUpdateRequest body.
     */
    public static void saveProfileMedical(Context context,
                                          String memberId,
                                          MemberMedicalUpdateRequest request,
                                          TeamstuffCallback<Member> callback)
    {
        HttpService.put(Member.class, context, String.format(MEMBER_URL, memberId), request, callback);
    }

    /**
     * The only invitation read that goes through cachedGet, tagged "invitations"; forceRefresh is
     * left to the caller.
     */
    public static ServiceResponse<MemberProfileInvitation[]> getMemberProfileInvitations(Context context,
                                                                                        String memberId,
                                                                                        boolean forceRefresh)
    {
        return HttpService.cachedGet(MemberProfileInvitation[].class,
                                     context,
                                     String.format(MEMBER_PROFILE_INVITATIONS_ENDPOINT, memberId),
                                     "invitations",
                                     forceRefresh);
    }

    /**
     * Plain get with no cache tag, so it does not use the cachedGet path that the overload above
     * uses.
     */
    public static ServiceResponse<MemberProfileInvitation[]> getMemberProfileInvitations(Context context, String memberId)
    {
        return HttpService.get(MemberProfileInvitation[].class, context, String.format(
                MEMBER_PROFILE_INVITATIONS_ENDPOINT, memberId));
    }

    /**
     * Callback form of the plain get, with the same URL and the same lack of a cache tag.
     */
    public static void getMemberProfileInvitations(Context context,
                                                   String memberId,
                                                   TeamstuffCallback<MemberProfileInvitation[]> callback)
    {
        HttpService.get(MemberProfileInvitation[].class,
                        context,
                        String.format(MEMBER_PROFILE_INVITATIONS_ENDPOINT, memberId),
                        callback);
    }

    /**
     * POSTs the share request to the invitations list URL and returns the created invitation as
     * the server sends it back.
     */
    public static ServiceResponse<MemberProfileInvitation> createMemberProfileInvitation(Context context,
                                                                                        String memberId,
                                                                                        MemberShareProfileRequest shareProfile)
    {
        return HttpService.post(MemberProfileInvitation.class,
                                context,
                                String.format(MEMBER_PROFILE_INVITATIONS_ENDPOINT, memberId),
                                shareProfile);
    }

    /**
     * Callback form of the create call, with the same URL and body.
     */
    public static void createMemberProfileInvitation(Context context,
                                                     String memberId,
                                                     MemberShareProfileRequest shareProfile,
                                                     TeamstuffCallback<MemberProfileInvitation> callback)
    {
        HttpService.post(MemberProfileInvitation.class,
                         context,
                         String.format(MEMBER_PROFILE_INVITATIONS_ENDPOINT, memberId),
                         shareProfile,
                         callback);
    }

    /**
     * The invitation id fills the second placeholder; the response is mapped to Void.
     */
    public static ServiceResponse<Void> deleteMemberProfileInvitation(Context context, String memberId, String invitationId)
    {
        return HttpService.delete(Void.class, context, String.format(DELETE_MEMBER_PROFILE_INVITATIONS_ENDPOINT, memberId, invitationId));
    }

    /**
     * Callback form of the delete, built from the same two-placeholder URL.
     */
    public static void deleteMemberProfileInvitation(Context context,
                                                     String memberId,
                                                     String invitationId,
                                                     TeamstuffCallback<Void> callback)
    {
        HttpService.delete(Void.class, context, String.format(DELETE_MEMBER_PROFILE_INVITATIONS_ENDPOINT, memberId, invitationId), callback);
    }
}
