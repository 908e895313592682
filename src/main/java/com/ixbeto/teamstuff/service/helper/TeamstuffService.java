/*
 * Wraps each backend endpoint as a static call that formats its URL and hands it, with the
 * expected response type, to HttpService. Most endpoints come in two forms: one returns the
 * ServiceResponse directly, the other sends the same URL and body and passes the result to a
 * TeamstuffCallback. Reads for versions, alerts and terms go through cachedGet with a cache tag,
 * and refreshCache and setTeamImage clear cached entries before sending requests.
 */
package com.ixbeto.teamstuff.service.helper;

import android.content.Context;
import android.net.Uri;

import com.ixbeto.teamstuff.model.Club;
import com.ixbeto.teamstuff.model.TeamInvitation;
import com.ixbeto.teamstuff.model.TimeZone;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.request.EmailRequest;
import com.ixbeto.teamstuff.service.request.EngagementResultRequest;
import com.ixbeto.teamstuff.service.request.GCMRequest;
import com.ixbeto.teamstuff.service.request.SignUpRequest;
import com.ixbeto.teamstuff.service.resources.ClubService;
import com.ixbeto.teamstuff.service.resources.MemberProfileService;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.AlertsResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.JoinTeamResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.LoginResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ProfilesResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamstuffResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TermsAndConditionsResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.VersionResponse;
import com.ixbeto.teamstuff.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <code>TeamstuffService</code> provides a class to interact with the backend API
 */
public final class TeamstuffService{

    /**
     * Clears every cached HTTP response, then starts member profile, team and club requests, each
     * with true as its flag. Each callback is an empty subclass built with recordFailure false, so
     * nothing here uses the results. The profile request reads the stored credentials' id, so
     * credentials must already be saved.
     */
    public static void refreshCache(Context ctx){
        HttpCacheService.clearAll(ctx);
        MemberProfileService.getMemberProfiles(ctx, Preferences.getInstance(ctx).getCredentials().id, true, new TeamstuffCallback<ProfilesResponse>(false){});
        TeamService.getTeams(ctx, true, new TeamstuffCallback<TeamsResponse>(false){});
        ClubService.getClubs(ctx, true, new TeamstuffCallback<Club[]>(false){});
    }

    // Endpoints
    private static final String ALERTS_ENDPOINT = "https://rosterhub.example/data/alerts?client=android&client_version=%s";
    /**
     * The first placeholder takes the package name, the second the current version number.
     */
    private static final String APP_VERSION_ENDPOINT = "https://rosterhub.example/data/mobile-versions/%s?current_version=%s";
    private static final String GCM_REGISTRATION_ENDPOINT = "https://rosterhub.example/data/gcm-registration-ids";
    /**
     * Takes the registration id, then the owning member id; it is used only when an owner is
     * given.
     */
    private static final String GCM_UNREGISTER_WITH_MEMBER_ID_ENDPOINT = "https://rosterhub.example/data/gcm-registration-ids/%s?member_id=%s";
    private static final String GCM_UNREGISTER_ENDPOINT = "https://rosterhub.example/data/gcm-registration-ids/%s";
    /**
     * The placeholder takes the invitation's guid.
     */
    private static final String ACCEPT_TEAM_INVITATION_ENDPOINT = "https://rosterhub.example/data/team-invitations/%s";
    private static final String TIMEZONE_ENDPOINT = "https://rosterhub.example/data/timezones/timezone";
    private static final String PASSWORD_RESET_URL = "https://rosterhub.example/data/password/reset";
    private static final String TERMS_AND_CONDITIONS = "https://rosterhub.example/data/terms-and-conditions";
    private static final String SIGN_UP_ENDPOINT = "https://rosterhub.example/data/members";
    /**
     * The placeholder takes the team guid.
     */
    private static final String TEAM_IMAGE_ENDPOINT = "https://rosterhub.example/data/teams/%s/logo";
    private static final String TS_ENGAGEMENT_SURVEY_ENDPOINT = "https://rosterhub.example/data/engagement-results";

    /** App version checking **/

    public static ServiceResponse<VersionResponse> getLatestAppVersion(Context ctx, String packageName, int currentVersion, boolean useCache) {
        // Stored under the "version" tag; the boolean goes straight through as cachedGet's final
        // flag, and a version of 42 appears as 42 in the query.
        return HttpService.cachedGet(VersionResponse.class, ctx, String.format(APP_VERSION_ENDPOINT, packageName, currentVersion), "version", useCache);
    }


    /** Alerts endpoint **/

    public static ServiceResponse<AlertsResponse> getAlerts(Context ctx, boolean refresh) {
        // The client version in the query is a literal in the code; both alerts forms share this
        // URL and the "alerts" tag.
        return HttpService.cachedGet(AlertsResponse.class, ctx, String.format(ALERTS_ENDPOINT, "3.16.2"), "alerts", refresh);
    }

    public static void getAlerts(Context ctx, TeamstuffCallback<AlertsResponse> callback, boolean refresh) {
        HttpService.cachedGet(AlertsResponse.class, ctx, String.format(ALERTS_ENDPOINT, "3.16.2"), "alerts", refresh, callback);
    }

    /** GCM endpoints **/

    public static ServiceResponse<Void> registerGcmId(Context ctx, String gcmId) {
        // The registration id travels in a GCMRequest body.
        return HttpService.post(Void.class, ctx, GCM_REGISTRATION_ENDPOINT, new GCMRequest(gcmId));
    }

    public static void registerGcmId(Context ctx, String gcmId, TeamstuffCallback<Void> callback) {
        HttpService.post(Void.class, ctx, GCM_REGISTRATION_ENDPOINT, new GCMRequest(gcmId), callback);
    }

    public static ServiceResponse<Void> unregisterGcmId(Context ctx, String gcmId, String gcmOwner) {
        // With an owner, the DELETE path also carries member_id; with null it targets the id
        // alone, so id abc and owner 7 give a path ending in abc?member_id=7.
        String endpoint = gcmOwner != null ?
                String.format(GCM_UNREGISTER_WITH_MEMBER_ID_ENDPOINT, gcmId, gcmOwner) :
                String.format(GCM_UNREGISTER_ENDPOINT, gcmId);
        return HttpService.delete(Void.class, ctx, endpoint);
    }


    public static void unregisterGcmId(Context ctx, String gcmId, String gcmOwner, TeamstuffCallback<Void> callback) {
        // Same endpoint choice as the blocking form, with the result passed to the callback
        // instead of returned.
        String endpoint = gcmOwner != null ?
                String.format(GCM_UNREGISTER_WITH_MEMBER_ID_ENDPOINT, gcmId, gcmOwner) :
                String.format(GCM_UNREGISTER_ENDPOINT, gcmId);
        HttpService.delete(Void.class, ctx, endpoint, callback);
    }


    /** Team invitation endpoints **/

    public static void acceptTeamInvitation(Context ctx, TeamInvitation invitation, TeamstuffCallback<JoinTeamResponse> callback) {
        // Sends the whole invitation as the PUT body to its guid's path; a null invitation throws
        // before any request is made.
        HttpService.put(JoinTeamResponse.class, ctx, String.format(ACCEPT_TEAM_INVITATION_ENDPOINT, invitation.guid), invitation, callback);
    }


    /** Get Timezone endpoint **/

    public static ServiceResponse<TimeZone> getTimezone(Context ctx, String latitude, String longitude, Date time, String participantTimezone) {
        return HttpService.get(TimeZone.class, ctx, getTimezoneForLocationEndpoint(latitude, longitude, time, participantTimezone));
    }

    public static void getTimezone(Context ctx, String latitude, String longitude, Date time, String participantTimezone, TeamstuffCallback<TimeZone> callback) {
        HttpService.get(TimeZone.class, ctx, getTimezoneForLocationEndpoint(latitude, longitude, time, participantTimezone), callback);
    }

    private static String getTimezoneForLocationEndpoint(String latitude, String longitude, Date time, String participantTimezone) {
        Uri endpoint = Uri.parse(TIMEZONE_ENDPOINT);
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // Formatting in UTC keeps the literal Z suffix correct: a moment at 14:05:09 UTC renders
        // its time part as 14:05:09Z whatever the device zone is.
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        String timeString = format.format(time);

        // appendQueryParameter percent-encodes each value, so a zone id like Australia/Sydney is
        // sent with its slash encoded.
        return endpoint.buildUpon()
                .appendQueryParameter("latitude", latitude)
                .appendQueryParameter("longitude", longitude)
                .appendQueryParameter("time", timeString)
                .appendQueryParameter("local_timezone", participantTimezone)
                .build().toString();
    }

    /** Password Reset **/

    public static void requestPasswordReset(Context ctx, String email, TeamstuffCallback<TeamstuffResponse> callback) {
        // Posts the address wrapped in an EmailRequest; the outcome arrives only through the
        // callback.
        HttpService.post(TeamstuffResponse.class, ctx, PASSWORD_RESET_URL, new EmailRequest(email), callback);
    }


    /** get terms and conditions **/

    public static ServiceResponse<TermsAndConditionsResponse> getTermsAndConditions(Context ctx) {
        // Always passes false as cachedGet's flag, under the "terms" tag.
        return HttpService.cachedGet(TermsAndConditionsResponse.class, ctx, TERMS_AND_CONDITIONS, "terms", false);
    }


    /** Sign up **/

    public static void signUp(Context ctx, SignUpRequest signUpRequest, TeamstuffCallback<LoginResponse> callback) {
        // A successful sign-up is parsed as a LoginResponse.
        HttpService.post(LoginResponse.class, ctx, SIGN_UP_ENDPOINT, signUpRequest, callback);
    }



    /** team image upload */
	
	private final static String TEAM_IMAGE_BODY_PART_NAME = "file-field";
	/**
	 * Every upload is labelled as a JPEG logo, so the bytes must already be JPEG.
	 */
	private final static String TEAM_IMAGE_FILENAME = "logo.jpg";
	private final static String TEAM_IMAGE_MIME_TYPE = "image/jpeg";

	/**
	 * Uploads an image as a team logo. The image must be a byte array formatted as a JPG.
	 */
	public static ServiceResponse<Void> setTeamImage(Context ctx, String teamGuid, byte[] image) {
        // Builds the single multipart part, pairing the raw bytes with the fixed part name, file
        // name and MIME type.
        HttpService.Part imagePart = new HttpService.Part();
        imagePart.data = image;
        imagePart.fileName = TEAM_IMAGE_FILENAME;
        imagePart.mimeType = TEAM_IMAGE_MIME_TYPE;
        imagePart.partName = TEAM_IMAGE_BODY_PART_NAME;

        //clear cached team data before uploading
        HttpCacheService.clearByTag(ctx, "teams");
        // The "teams" entries are already cleared at this point, whether or not the post succeeds.
        return HttpService.post(Void.class, ctx, String.format(TEAM_IMAGE_ENDPOINT, teamGuid), new HttpService.Part[]{imagePart});
	}
	
	/**TS engagement survey **/

    public static ServiceResponse<Void> addTSEngagementSurveyResult(Context ctx, EngagementResultRequest request) {
        // Returns the response directly; the overload below hands the same request's result to a
        // callback.
        return HttpService.post(Void.class, ctx, TS_ENGAGEMENT_SURVEY_ENDPOINT, request);
    }


    public static void addTSEngagementSurveyResult(Context ctx, EngagementResultRequest request, TeamstuffCallback<Void> callback) {
        HttpService.post(Void.class, ctx, TS_ENGAGEMENT_SURVEY_ENDPOINT, request, callback);
    }

}
