/*
 * Wraps the club endpoints: each method fills a URL template with String.format and passes it,
 * with a response class, to HttpService's cachedGet, post or put. Reads either return a
 * ServiceResponse or, in the callback overloads, report through TeamstuffCallback. The string
 * given to cachedGet is shared per resource kind rather than per id, except in getClub. Marking a
 * message read also clears the "alerts" entries held by HttpCacheService.
 */
package com.ixbeto.teamstuff.service.resources;

import android.content.Context;

import com.ixbeto.teamstuff.model.Club;
import com.ixbeto.teamstuff.model.ClubMessage;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.AddClubMessageRequest;
import com.ixbeto.teamstuff.service.request.EngagementResultRequest;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ClubScheduleResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ClubSponsorsResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ClubTeamsResponse;

import java.util.Calendar;

public class ClubService {
    private static final String CLUBS_ENDPOINT = "https://sportsapp.example/data/clubs";
    private static final String CLUB_ENDPOINT = CLUBS_ENDPOINT + "/%s";
    private static final String CLUB_TEAMS_ENDPOINT = CLUBS_ENDPOINT + "/%s/teams";
    private static final String CLUB_TEAM_ENDPOINT = CLUBS_ENDPOINT + "/%s/teams/%s";
    private static final String CLUB_MESSAGE_ENDPOINT = "https://sportsapp.example/data/clubs/%s/messages";
    /**
     * The query string is already fixed in the template, so only the club id is formatted into the
     * path.
     */
    private static final String CLUB_SPONSORS_ENDPOINT = "https://sportsapp.example/data/clubs/%s/sponsor-slots?name=mobile";
    private static final String MARK_CLUB_MESSAGE_READ_ENDPOINT = "https://sportsapp.example/data/club-message-reads/%s";
    private static final String CLUB_GAMES_FOR_RANGE_ENDPOINT = CLUBS_ENDPOINT + "/%s/games?start_date=%s&end_date=%s";
    private static final String CLUB_ENGAGEMENT_SURVEY_ENDPOINT = "https://sportsapp.example/data/engagement-results";
    /**
     * Number of days added to the current time when a club message is posted.
     */
    public static final int MESSAGE_EXPIRY_DAYS = 7;

    public static ServiceResponse<Club[]> getClubs(Context context, boolean serverSync) {
        return HttpService.cachedGet(Club[].class, context, CLUBS_ENDPOINT,
                "clubs", serverSync);
    }

    public static ServiceResponse<Club> getClub(Context context, String clubId, boolean serverSync) {
        // Unlike the other reads, this string includes the club id, so club "4" uses "clubs4"
        // while getClubs and getClubGamesForRange both use "clubs".
        return HttpService.cachedGet(Club.class, context, String.format(CLUB_ENDPOINT, clubId),
                "clubs" + clubId, serverSync);
    }

    public static void getClubs(Context context, boolean serverSync, TeamstuffCallback<Club[]> callback) {
        HttpService.cachedGet(Club[].class, context, CLUBS_ENDPOINT,
                "clubs", serverSync, callback);
    }

    public static ServiceResponse<ClubTeamsResponse> getClubTeams(Context context, String clubId, boolean serverSync) {
        // The string "club_teams" does not vary with clubId, so every club's team list shares it.
        return HttpService.cachedGet(ClubTeamsResponse.class, context, String.format(CLUB_TEAMS_ENDPOINT, clubId),
                "club_teams", serverSync);
    }

    public static ServiceResponse<Team> getTeamForClub(Context context, String clubId, String teamId,
                                                       boolean serverSync) {
        return HttpService.cachedGet(Team.class, context, String.format(CLUB_TEAM_ENDPOINT, clubId, teamId),
                "club_team", serverSync);
    }

    public static ServiceResponse<ClubMessage[]> getClubMessages(Context context, String clubId, boolean serverSync) {
        return HttpService.cachedGet(ClubMessage[].class, context, String.format(CLUB_MESSAGE_ENDPOINT, clubId),
                "club_messages", serverSync);
    }

    public static void addClubMessage(Context context, String clubId, ClubMessage message,
                                      TeamstuffCallback<ClubMessage> callback) {
        // Overwrites any expiresAt the caller set; Calendar.getInstance uses the default time
        // zone, and adding to DAY_OF_YEAR rolls into the next month or year as needed, so a
        // message posted on the last day of a year expires seven days into the next.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, MESSAGE_EXPIRY_DAYS);
        message.expiresAt = c.getTime();

        // The message is wrapped in AddClubMessageRequest and posted to the same URL that
        // getClubMessages reads.
        HttpService.post(ClubMessage.class, context, String.format(CLUB_MESSAGE_ENDPOINT, clubId),
                new AddClubMessageRequest(message), callback);
    }

    public static ServiceResponse<ClubSponsorsResponse[]> getClubSponsors(Context context,
                                                                           String clubId,
                                                                           boolean serverSync) {
        return HttpService.cachedGet(ClubSponsorsResponse[].class, context, String.format(CLUB_SPONSORS_ENDPOINT, clubId),
                "club_sponsors", serverSync);
    }

    public static void markClubMessageRead(Context context, String messageId) {
        // Passes a null callback, so the outcome is not reported to the caller.
        markClubMessageRead(context, messageId, null);
    }

    public static void markClubMessageRead(Context context, String messageId,
                                           TeamstuffCallback<Void> callback) {
        // The cache clear runs before the request is sent, so the "alerts" entries are dropped
        // even if the PUT later fails.
        HttpCacheService.clearByTag(context, "alerts");

        // The body is null; the request carries only the message id, in the path.
        HttpService.put(Void.class, context, String.format(MARK_CLUB_MESSAGE_READ_ENDPOINT, messageId), null, callback);
    }

    public static ServiceResponse<ClubScheduleResponse> getClubGamesForRange(Context context, String clubId,
                                                                             String startDate, String endDate,
                                                                             boolean forceServerSync) {
        // Start and end dates are formatted into the query unencoded, so they must already be
        // valid in a URL; club "4" with S and E gives .../clubs/4/games?start_date=S&end_date=E.
        return HttpService.cachedGet(ClubScheduleResponse.class, context,
                String.format(CLUB_GAMES_FOR_RANGE_ENDPOINT, clubId, startDate, endDate),
                "clubs", forceServerSync);
    }

    /**
     * Both overloads post the same EngagementResultRequest body to one fixed endpoint and parse
     * the reply as Void.
     */
    public static ServiceResponse<Void> addClubEngagementSurveyResult(Context context, EngagementResultRequest result) {
        return HttpService.post(Void.class, context, CLUB_ENGAGEMENT_SURVEY_ENDPOINT, result);
    }

    public static void addClubEngagementSurveyResult(Context context, EngagementResultRequest result,
                                                     TeamstuffCallback<Void> callback) {
        HttpService.post(Void.class, context, CLUB_ENGAGEMENT_SURVEY_ENDPOINT, result, callback);
    }
}
