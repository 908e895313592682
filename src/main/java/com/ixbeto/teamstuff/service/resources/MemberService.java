/*
 * Wraps member-account HTTP calls: notification settings, the member record, member info, extra
 * email addresses, feature limits and a pro-subscription invitation. Each method formats a URL,
 * picks a response type and passes the work to HttpService. Every method takes a TeamstuffCallback
 * except one getNotificationSettings overload, which returns a ServiceResponse. All reads go
 * through cachedGet under the shared "settings" tag with forceRefresh off, except getMemberLimits,
 * which lets the caller choose. Single-field updates each wrap one value in a small request object
 * and PUT it to the member URL; updateRatings first clears the "alerts" tag.
 */
package com.ixbeto.teamstuff.service.resources;

import android.content.Context;

import com.ixbeto.teamstuff.model.AdditionalEmail;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.MemberLimits;
import com.ixbeto.teamstuff.model.NotificationSetting;
import com.ixbeto.teamstuff.model.ProInvitation;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.AddAdditionalEmailRequest;
import com.ixbeto.teamstuff.service.request.EmailRequest;
import com.ixbeto.teamstuff.service.request.FamilyLabelUpdateRequest;
import com.ixbeto.teamstuff.service.request.FamilyPageToggleRequest;
import com.ixbeto.teamstuff.service.request.NotificationSettingUpdateRequest;
import com.ixbeto.teamstuff.service.request.RatingRequest;
import com.ixbeto.teamstuff.service.request.SharedContactDetailsToggleRequest;
import com.ixbeto.teamstuff.service.request.TranslationPackIdUpdateRequest;
import com.ixbeto.teamstuff.service.request.UpdateAdditionalEmailRequest;
import com.ixbeto.teamstuff.service.request.UpdateDefaultLandingPreferenceRequest;
import com.ixbeto.teamstuff.service.request.UpdatePasswordRequest;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.MemberInfoResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamstuffResponse;

/**
 * Stateless holder of static calls; the only fields are the constant URL patterns below.
 */
public final class MemberService
{
    private static final String NOTIFICATION_URL = "https://club.example/data/notification-settings";
    private static final String NOTIFICATION_UPDATE_URL = "https://club.example/data/notification-settings/%s";
    /**
     * MEMBER_URL and UPDATE_MEMBER_ENDPOINT format to the same address. The read and the delete
     * use MEMBER_URL, and the PUTs use UPDATE_MEMBER_ENDPOINT.
     */
    private static final String MEMBER_URL = "https://club.example/data/members/%s";
    private static final String UPDATE_MEMBER_ENDPOINT = "https://club.example/data/members/%s";
    private static final String MEMBER_INFO_URL = "https://club.example/data/member-info/%s";
    private static final String MEMBER_ADDITIONAL_EMAIL_LIST_URL = "https://club.example/data/members/%s/additional-emails";
    /**
     * Two placeholders, filled in order: member id, then the additional email's id.
     */
    private static final String MEMBER_ADDITIONAL_EMAIL_URL = "https://club.example/data/members/%s/additional-emails/%s";
    /**
     * These two URLs have no placeholder, so they are used as they stand, with no id in the path.
     */
    private static final String MEMBER_FEATURE_LIMITS_URL = "https://club.example/data/member-feature-limits";
    private static final String MEMBER_PRO_INVITATION_URL = "https://club.example/data/member-pro-subscription-invitation";

    /**
     * forceRefresh is fixed at false, so callers of this method cannot ask cachedGet to bypass its
     * cache.
     */
    public static ServiceResponse<NotificationSetting[]> getNotificationSettings(Context context)
    {
        return HttpService.cachedGet(NotificationSetting[].class, context, NOTIFICATION_URL, "settings", false);
    }

    /**
     * Shares the "settings" tag with the other reads here, so anything that clears that tag
     * affects this result too.
     */
    public static void getProInvitation(Context context, TeamstuffCallback<ProInvitation> callback)
    {
        HttpService.cachedGet(ProInvitation.class,
                              context,
                              MEMBER_PRO_INVITATION_URL,
                              "settings",
                              false,
                              callback);
    }

    /**
     * Callback form of the settings read, with the same URL, tag and fixed forceRefresh of false.
     */
    public static void getNotificationSettings(Context context, TeamstuffCallback<NotificationSetting[]> callback)
    {
        HttpService.cachedGet(NotificationSetting[].class,
                              context,
                              NOTIFICATION_URL,
                              "settings",
                              false,
                              callback);
    }

    /**
     * Puts the setting id into the path and sends the update as the body; the updated setting
     * comes back through the callback.
     */
    public static void updateNotificationSetting(Context context,
                                                 String settingId,
                                                 NotificationSettingUpdateRequest request,
                                                 TeamstuffCallback<NotificationSetting> callback)
    {
        HttpService.put(NotificationSetting.class,
                        context,
                        String.format(NOTIFICATION_UPDATE_URL, settingId),
                        request,
                        callback);
    }

    /**
     * Cached read of the member record under "settings", with forceRefresh always false.
     */
    public static void getMember(Context context, String memberId, TeamstuffCallback<Member> callback)
    {
        HttpService.cachedGet(Member.class,
                              context,
                              String.format(MEMBER_URL, memberId),
                              "settings",
                              false,
                              callback);
    }

    /**
     * Reads from the member-info URL, which is separate from the member URL, and maps the result
     * to MemberInfoResponse.
     */
    public static void getMemberInfo(Context context, String memberId, TeamstuffCallback<MemberInfoResponse> callback)
    {
        HttpService.cachedGet(MemberInfoResponse.class,
                              context,
                              String.format(MEMBER_INFO_URL, memberId),
                              "settings",
                              false,
                              callback);
    }

    /**
     * Deletes at the same address getMember reads from; the reply is mapped to TeamstuffResponse
     * rather than Void.
     */
    public static void deleteMember(Context context, String memberId, TeamstuffCallback<TeamstuffResponse> callback)
    {
        HttpService.delete(TeamstuffResponse.class,
                           context,
                           String.format(MEMBER_URL, memberId),
                           callback);
    }

    /**
     * Void response: the callback receives no updated Member, unlike the toggle methods below.
     */
    public static void updateDefaultLandingPage(Context context,
                                                String memberId,
                                                UpdateDefaultLandingPreferenceRequest request,
                                                TeamstuffCallback<Void> callback)
    {
        HttpService.put(Void.class,
                        context,
                        String.format(UPDATE_MEMBER_ENDPOINT, memberId),
                        request,
                        callback);
    }

    public static void getAdditionalEmails(Context context, String memberId, TeamstuffCallback<AdditionalEmail[]> callback)
    {
        HttpService.cachedGet(AdditionalEmail[].class,
                              context,
                              String.format(MEMBER_ADDITIONAL_EMAIL_LIST_URL, memberId),
                              "settings",
                              false,
                              callback);
    }

    /**
     * email.id is read before any request is made, so a null email throws NullPointerException
     * here.
     */
    public static void deleteAdditionalEmail(Context context,
                                             String memberId,
                                             AdditionalEmail email,
                                             TeamstuffCallback<Void> callback)
    {
        HttpService.delete(Void.class, context, String.format(MEMBER_ADDITIONAL_EMAIL_URL, memberId, email.id), callback);
    }

    public static void updateAdditionalEmail(Context context,
                                             String memberId,
                                             AdditionalEmail email,
                                             TeamstuffCallback<Void> callback)
    {
        // The id goes into the path, and the whole email object is wrapped as the body by
        // UpdateAdditionalEmailRequest.
        HttpService.put(Void.class,
                        context,
                        String.format(MEMBER_ADDITIONAL_EMAIL_URL, memberId, email.id),
                        new UpdateAdditionalEmailRequest(email),
                        callback);
    }

    /**
     * member.id is used twice, in the list URL and in the request body; a null member throws
     * before the post.
     */
    public static void addAdditionalEmail(Context context,
                                          Member member,
                                          String email,
                                          TeamstuffCallback<AdditionalEmail> callback)
    {
        HttpService.post(AdditionalEmail.class,
                         context,
                         String.format(MEMBER_ADDITIONAL_EMAIL_LIST_URL, member.id),
                         new AddAdditionalEmailRequest(member.id, email),
                         callback);
    }

    /**
     * Sends the new address in an EmailRequest to the member's update URL; no result object is
     * returned.
     */
    public static void updateMemberEmail(Context context,
                                         Member member,
                                         String email,
                                         TeamstuffCallback<Void> callback)
    {
        HttpService.put(Void.class,
                        context,
                        String.format(UPDATE_MEMBER_ENDPOINT, member.id),
                        new EmailRequest(email),
                        callback);
    }

    /**
     * Both the old and the new password travel in one PUT body; the method itself does not compare
     * or check them.
     */
    public static void updateMemberPassword(Context context,
                                            String memberId,
                                            String oldPassword,
                                            String newPassword,
                                            TeamstuffCallback<Void> callback)
    {
        HttpService.put(Void.class,
                        context,
                        String.format(UPDATE_MEMBER_ENDPOINT, memberId),
                        new UpdatePasswordRequest(oldPassword, newPassword),
                        callback);
    }

    /**
     * Toggle methods like this one return the updated Member, so the caller can read the stored
     * flag back.
     */
    public static void setFamilyPageEnabled(Context context,
                                            Member member,
                                            boolean enabled,
                                            TeamstuffCallback<Member> callback)
    {
        HttpService.put(Member.class,
                        context,
                        String.format(UPDATE_MEMBER_ENDPOINT, member.id),
                        new FamilyPageToggleRequest(enabled),
                        callback);
    }

    /**
     * Same pattern as setFamilyPageEnabled, with a SharedContactDetailsToggleRequest as the body.
     */
    public static void setContactDetailsSharingEnabled(Context context,
                                                       Member member,
                                                       boolean enabled,
                                                       TeamstuffCallback<Member> callback)
    {
        HttpService.put(Member.class,
                        context,
                        String.format(UPDATE_MEMBER_ENDPOINT, member.id),
                        new SharedContactDetailsToggleRequest(enabled),
                        callback);
    }

    /**
     * translationPackId is a boxed Long, so null is accepted and passed into the request
     * unchanged.
     */
    public static void setSelectedTranslationPackId(Context context,
                                                    String memberId,
                                                    Long translationPackId,
                                                    TeamstuffCallback<Member> callback)
    {
        HttpService.put(Member.class,
                        context,
                        String.format(UPDATE_MEMBER_ENDPOINT, memberId),
                        new TranslationPackIdUpdateRequest(translationPackId),
                        callback);
    }

    /**
     * Wraps the label in a FamilyLabelUpdateRequest and PUTs it to the member's update URL.
     */
    public static void setFamilyLabel(Context context,
                                      String memberId,
                                      String familyLabel,
                                      TeamstuffCallback<Member> callback)
    {
        HttpService.put(Member.class,
                        context,
                        String.format(UPDATE_MEMBER_ENDPOINT, memberId),
                        new FamilyLabelUpdateRequest(familyLabel),
                        callback);
    }

    public static void updateRatings(Context context,
                                     String memberId,
                                     RatingRequest request,
                                     TeamstuffCallback<Member> callback)
    {
        // Clears "alerts" before the PUT is issued, so the cache is cleared even if the update
        // then fails.
        HttpCacheService.clearByTag(context, "alerts");
        HttpService.put(Member.class,
                        context,
                        String.format(UPDATE_MEMBER_ENDPOINT, memberId),
                        request,
                        callback);
    }

    /**
     * The only read here that passes the caller's forceRefresh through instead of a fixed false.
     */
    public static void getMemberLimits(Context context,
                                       boolean forceRefresh,
                                       TeamstuffCallback<MemberLimits> callback)
    {
        HttpService.cachedGet(MemberLimits.class,
                              context,
                              MEMBER_FEATURE_LIMITS_URL,
                              "settings",
                              forceRefresh,
                              callback);
    }
}
