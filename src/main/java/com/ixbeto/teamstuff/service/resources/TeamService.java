/*
 * Builds request URLs for team-related endpoints and passes them to HttpService, so each public
 * static method is a thin wrapper. It fills an endpoint template with String.format, may append
 * query parameters through Uri.Builder, then picks the response class and, for cached reads, a
 * cache tag and the memoryCache flag. Most operations come in two forms: a blocking one that
 * returns a ServiceResponse, and one that reports through a TeamstuffCallback. The class keeps no
 * instance state; the static date formatter used by the event search is its only shared mutable
 * object. After a successful load, both getTeams forms record in Preferences which teams have a
 * coach or manager membership.
 */
package com.ixbeto.teamstuff.service.resources;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.Season;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.TeamMembership;
import com.ixbeto.teamstuff.model.TeamResource;
import com.ixbeto.teamstuff.model.data.EventsStatistics;
import com.ixbeto.teamstuff.model.data.Location;
import com.ixbeto.teamstuff.model.data.MembersStatistics;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.CreateTeamRequest;
import com.ixbeto.teamstuff.service.request.CreateTeamResourceRequest;
import com.ixbeto.teamstuff.service.request.TeamMembershipShareRequest;
import com.ixbeto.teamstuff.service.request.TeamMembershipUpdateRequest;
import com.ixbeto.teamstuff.service.request.TeamSettingsLateChangeUpdateRequest;
import com.ixbeto.teamstuff.service.request.TeamSettingsUpdateRequest;
import com.ixbeto.teamstuff.service.request.TeamUpdateRequest;
import com.ixbeto.teamstuff.service.request.UpdateTeamResourceRequest;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ElasticEventsResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamInfoResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamResourceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamResourcesResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamResourcesUnsupportedExtensionsResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamstuffResponse;
import com.ixbeto.teamstuff.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Service for team related API calls
 * /teams
 */
public class TeamService {

    /**
     * The single %s is the team id; this collection path serves both listing resources (GET) and
     * creating one (POST).
     */
    protected static final String TEAM_RESOURCES_ENDPOINT = "https://rosterapp.example/data/teams/%s/resources";
    /**
     * The first %s is the team id and the second the resource id; update and delete take that id
     * from the TeamResource they are given.
     */
    protected static final String TEAM_RESOURCE_ENDPOINT = "https://rosterapp.example/data/teams/%s/resources/%s";

    protected static final String TEAM_RESOURCES_UNSUPPORTED_EXTENSIONS_ENDPOINT = "https://rosterapp.example/data/unsupported-resource-file-extensions";

    protected static final String TEAM_INFO_ENDPOINT = "https://rosterapp.example/data/teams/%s/info";

    private static final String TEAMS_TRANSFERABLE_ENDPOINT = "https://rosterapp.example/data/teams/%s/transferable-teams";
    private static final String TEAM_OPPOSITIONS_ENDPOINT = "https://rosterapp.example/data/teams/%s/oppositions";
    /**
     * Formatted with a message id, not a team id.
     */
    private static final String TEAM_MESSAGE_UNREAD_MEMBERS_ENDPOINT = "https://rosterapp.example/data/messages/%s/unread-members";

    private static final String TEAM_TRANSFER_ENDPOINT = "https://rosterapp.example/data/teams/%s/transfer";

    private static final String TEAM_SEASON_PLAYERS_STATS_ENDPOINT = "https://rosterapp.example/data/teams/%s/seasons/%s/players-stats";
    private static final String TEAM_SEASON_STATS_ENDPOINT = "https://rosterapp.example/data/teams/%s/seasons/%s/season-stats";
    /**
     * Unlike the other templates, the first %s is the member id, and the team id goes into the
     * team_id query string; String.format inserts it as given, without URL encoding.
     */
    private static final String TEAM_LOCATIONS_ENDPOINT = "https://rosterapp.example/data/members/%s/locations?team_id=%s";

    /**
     * Both the read and hide paths take the id passed as teamMessageReadId; the hide variant only
     * appends /hide to the same path.
     */
    private static final String MARK_TEAM_MESSAGE_READ_ENDPOINT = "https://rosterapp.example/data/team-message-reads/%s";
    private static final String MARK_TEAM_MESSAGE_HIDDEN_ENDPOINT = "https://rosterapp.example/data/team-message-reads/%s/hide";

    private static final String TEAMS_ENDPOINT = "https://rosterapp.example/data/teams";
    private static final String TEAMS_REMINDER_ENDPOINT = "https://rosterapp.example/data/teams/%s/reminder";

    private static final String TEAMS_DUTY_NAMES_ENDPOINT = "https://rosterapp.example/data/teams/%s/duty-names";
    private static final String TEAM_SEASONS_ENDPOINT = "https://rosterapp.example/data/teams/%s/seasons";
    private static final String TEAM_EVENT_ES_ENDPOINT = "https://rosterapp.example/data/teams/%s/events/search";
    private static final String TEAM_ENDPOINT = "https://rosterapp.example/data/teams/%s";
    /**
     * These fieldset parameter names and their comma-separated value lists are used only by the
     * callback form of getTeam, to limit which attributes are requested for the team, its
     * memberships, invitations and members.
     */
    private static final String PARAM_TEAM_JSON_FILTER = "fields[self]";
    private static final String PARAM_TEAM_JSON_FILTER_VALUES = "id,name,current_member_is_admin_of_team,current_season_id,is_being_viewed_by_team_admin,league_id,sport_id," +
            "more_info,email_alias,address,location_data,phone_number,url,logo,club_name,club_id,results_string_format,limit_attendance_enabled,limit_player_per_game,logo_medium_url," +
            "results_string,open_invitation_url,number_of_wins,team_invitations,team_memberships,sport,league,bcc_emails,kids_team," +
            "attendance_changes_alerts_enabled,attendance_changes_alert_enabled,attendance_changes_alert_period_in_seconds,attendance_changes_push_enabled," +
            "attendance_changes_push_period_in_seconds,attendance_changes_email_enabled,"+
            "attendance_changes_email_period_in_seconds,attendance_changes_sms_enabled,attendance_changes_sms_period_in_seconds," +
            "default_training_roster_entry_status,default_game_roster_entry_status,whole_team_messaging_enabled";

    private static final String PARAM_TEAM_MEMBERSHIP_JSON_FILTER = "fields[team_memberships]";
    private static final String PARAM_TEAM_MEMBERSHIP_JSON_FILTER_VALUES = "id,member_type,member_id,member,team_id,player_number,position,note,player_name";

    private static final String PARAM_TEAM_INVITATION_JSON_FILTER = "fields[team_invitations]";
    private static final String PARAM_TEAM_INVITATION_JSON_FILTER_VALUES = "id,member_type,email,name,inviter_id";

    private static final String PARAM_TEAM_MEMBER_JSON_FILTER = "fields[member]";
    private static final String PARAM_TEAM_MEMBER_JSON_FILTER_VALUES = "id,email,nickname,name,birthday,phone_number,emergency_contact,emergency_contact_phone,doctor," +
            "doctor_phone,medical_other,out_of_action,out_of_action_end_date,out_of_action_start_date,out_of_action_reason,shared_contact_details,child_ids,parent_ids," +
            "team_ids,is_admin_of_any_team,is_admin_of_any_club,profile_photo_small_url,profile_photo_processing,can_preview_beta,is_member_of_any_club,sole_admin_of_team_ids,age,registered";

    /**
     * Parameter names for the event search: the paging pair is always sent, and the others only
     * when the matching filter applies.
     */
    private static final String PARAM_QUERY = "query_term";
    private static final String PARAM_PAGE = "page_num";
    private static final String PARAM_PAGE_SIZE = "page_size";
    private static final String PARAM_EVENT_TYPE_FILTER = "event_types";
    private static final String PARAM_EVENT_TYPE_FILTER_GAME = "game";
    private static final String PARAM_EVENT_TYPE_FILTER_TRAINING = "training";
    private static final String PARAM_EVENT_TYPE_FILTER_CLUB_EVENT = "club_event";
    private static final String PARAM_EVENT_START_DATE = "start_date";
    private static final String PARAM_EVENT_END_DATE = "end_date";
    private static final String PARAM_EVENT_EXCLUDE_BYE = "exclude_bye_games";
    /**
     * Renders dates as year-month-day in the device's default time zone; as a static field, one
     * instance is shared by every event search.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");


    /**
     * Cached read under the tag "teams" + teamId, the same tag that both getTeam forms use; for
     * teamId "42" the tag is "teams42".
     */
    public static ServiceResponse<TeamInfoResponse> getTeamInfo(Context context, String teamId, boolean memoryCache) {
        return HttpService.cachedGet(TeamInfoResponse.class, context,
                String.format(TEAM_INFO_ENDPOINT, teamId), "teams" + teamId, memoryCache);
    }

    /**
     * Uncached GET on a fixed path with no placeholders; the result arrives only through the
     * callback.
     */
    public static void getUnsupportedTeamResourceExtensions(Context context, final TeamstuffCallback<TeamResourcesUnsupportedExtensionsResponse> callback) {

        HttpService.get(TeamResourcesUnsupportedExtensionsResponse.class, context, TEAM_RESOURCES_UNSUPPORTED_EXTENSIONS_ENDPOINT, callback);
    }

    public static void getTeamResources(Context context, String teamId, final TeamstuffCallback<TeamResourcesResponse> callback) {

        HttpService.get(TeamResourcesResponse.class, context, String.format(TEAM_RESOURCES_ENDPOINT, teamId), callback);
    }

    /**
     * POSTs a CreateTeamResourceRequest built from the resource to the team's collection path; the
     * reply is parsed as TeamResourceResponse.
     */
    public static void createTeamResource(Context context, String teamId, TeamResource teamResource, TeamstuffCallback<TeamResourceResponse> callback) {

        HttpService.post(TeamResourceResponse.class, context,
                String.format(TEAM_RESOURCES_ENDPOINT, teamId), new CreateTeamResourceRequest(teamResource), callback);
    }

    /**
     * teamResource must be non-null because its id forms the second path segment; a null id would
     * be formatted as the literal text "null".
     */
    public static void updateTeamResource(Context context, String teamId, TeamResource teamResource, TeamstuffCallback<TeamResourceResponse> callback) {

        HttpService.put(TeamResourceResponse.class, context,
                String.format(TEAM_RESOURCE_ENDPOINT, teamId, teamResource.id), new UpdateTeamResourceRequest(teamResource), callback);
    }

    /**
     * Uses the same path and the same non-null precondition as update; the callback is typed to
     * Void.
     */
    public static void deleteTeamResource(Context context, String teamId, TeamResource teamResource, TeamstuffCallback<Void> callback) {

        HttpService.delete(Void.class, context,
                String.format(TEAM_RESOURCE_ENDPOINT, teamId, teamResource.id), callback);
    }

    /**
     * Cached under the fixed tag "duty_names", which does not include the team id.
     */
    public static ServiceResponse<String[]> getTeamDutyNames(Context context, String teamId, boolean memoryCache) {

        String duty_names_tag = "duty_names";
        return HttpService.cachedGet(String[].class, context,
                String.format(TEAMS_DUTY_NAMES_ENDPOINT, teamId), duty_names_tag, memoryCache);
    }

    /**
     * Shares the plain "teams" tag with getTeams rather than using a per-team tag.
     */
    public static ServiceResponse<Team[]> getTeamsTransferable(Context context, String teamId, boolean memoryCache) {
        return HttpService.cachedGet(Team[].class, context,
                String.format(TEAMS_TRANSFERABLE_ENDPOINT, teamId), "teams", memoryCache);
    }

    /**
     * Collects the ids of teams that have at least one membership where isCoachOrManager() is
     * true; the inner break stops at the first match, so each team adds its id at most once. Teams
     * whose teamMemberships is null are skipped, and the whole list, possibly empty, is handed to
     * Preferences.
     */
    private static void setAdminTeamIdsPref(List<Team> teams, Context context) {
        List<String> teamIds = new ArrayList<>();

        for (Team team : teams) {
            if (team.teamMemberships != null) {
                for (TeamMembership teamMembership : team.teamMemberships) {
                    if (teamMembership.isCoachOrManager()) {
                        teamIds.add(team.id);
                        break;
                    }
                }
            }
        }

        Preferences.getInstance(context).setAdminTeamIds(teamIds);
    }

    /**
     * Admin ids are stored only when the response is non-null and ok and carries a non-null teams
     * list; otherwise Preferences is not touched and the response is returned as it came.
     */
    public static ServiceResponse<TeamsResponse> getTeams(Context context, boolean memoryCache) {
        //get teams
        ServiceResponse<TeamsResponse> response = HttpService.cachedGet(TeamsResponse.class, context, TEAMS_ENDPOINT, "teams", memoryCache);
        //store admin team IDs in Preferences
        if (response != null
                && response.isOk() && response.result != null
                && response.result.teams != null)
            setAdminTeamIdsPref(response.result.teams, context);

        return response;
    }

    /**
     * Wraps the caller's callback so that the admin ids are stored before onSuccess is forwarded,
     * while onResponse and onFailure pass straight through; the anonymous class reads context, so
     * it must stay effectively final.
     */
    public static void getTeams(Context context, boolean memoryCache, final TeamstuffCallback<TeamsResponse> callback) {

        //get teams
        HttpService.cachedGet(TeamsResponse.class, context, TEAMS_ENDPOINT, "teams", memoryCache, new TeamstuffCallback<TeamsResponse>() {
            @Override
            public void onResponse(ServiceResponse<TeamsResponse> response) {
                callback.onResponse(response);
            }

            @Override
            public void onSuccess(ServiceResponse<TeamsResponse> response) {
                //store admin team IDs in Preferences
                if (response != null
                        && response.isOk() && response.result != null
                        && response.result.teams != null)
                    setAdminTeamIdsPref(response.result.teams, context);

                // Runs after the Preferences write, so the caller's success handler is invoked
                // only once the admin ids have been handed over.
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(ServiceResponse<TeamsResponse> response) {
                callback.onFailure(response);
            }
        });
    }

    /**
     * Sends no fieldset filters, unlike the callback form, yet it caches under the same "teams" +
     * teamId tag.
     */
    public static ServiceResponse<Team> getTeam(Context context, String teamId, boolean memoryCache) {
        return HttpService.cachedGet(Team.class, context,
                String.format(TEAM_ENDPOINT, teamId), "teams" + teamId, memoryCache);
    }

    /**
     * Appends the four fieldset parameters; Uri.Builder percent-encodes keys and values, so the
     * brackets and commas are sent escaped. For teamId "42" this requests the team path with
     * fields[self], fields[team_memberships], fields[team_invitations] and fields[member], cached
     * as "teams42".
     */
    public static void getTeam(Context context, String teamId, boolean memoryCache, final TeamstuffCallback<Team> callback) {

        Uri.Builder uriBuilder = Uri.parse(String.format(TEAM_ENDPOINT, teamId)).buildUpon();
        uriBuilder.appendQueryParameter(PARAM_TEAM_JSON_FILTER, PARAM_TEAM_JSON_FILTER_VALUES);
        uriBuilder.appendQueryParameter(PARAM_TEAM_MEMBERSHIP_JSON_FILTER, PARAM_TEAM_MEMBERSHIP_JSON_FILTER_VALUES);
        uriBuilder.appendQueryParameter(PARAM_TEAM_INVITATION_JSON_FILTER, PARAM_TEAM_INVITATION_JSON_FILTER_VALUES);
        uriBuilder.appendQueryParameter(PARAM_TEAM_MEMBER_JSON_FILTER, PARAM_TEAM_MEMBER_JSON_FILTER_VALUES);
        HttpService.cachedGet(Team.class, context, uriBuilder.build().toString(), "teams" + teamId, memoryCache, callback);
    }

    /**
     * POSTs the request body to the team collection path and parses the created team as Team; the
     * callback form below does the same.
     */
    public static ServiceResponse<Team> createTeam(Context context, CreateTeamRequest requestBody) {
        return HttpService.post(Team.class, context, TeamService.TEAMS_ENDPOINT, requestBody);
    }

    public static void createTeam(Context context, CreateTeamRequest requestBody, TeamstuffCallback<Team> callback) {
        HttpService.post(Team.class, context, TeamService.TEAMS_ENDPOINT, requestBody, callback);
    }


    /**
     * The updateTeam overloads differ only in request type, which the compiler resolves from the
     * argument; every one PATCHes the same team path and parses the reply as a Team.
     */
    public static ServiceResponse<Team> updateTeam(Context context, String teamId, TeamMembershipUpdateRequest requestBody) {
        return HttpService.patch(Team.class, context, String.format(TEAM_ENDPOINT, teamId), requestBody);
    }

    public static ServiceResponse<Team> updateTeam(Context context, String teamId, TeamUpdateRequest requestBody) {
        return HttpService.patch(Team.class, context, String.format(TEAM_ENDPOINT, teamId), requestBody);
    }

    /**
     * PATCHes the transfer sub-path of the team rather than the team path itself.
     */
    public static void transferTeamMembership(Context context, String teamId, TeamMembershipShareRequest requestBody, TeamstuffCallback<Team> callback) {
        HttpService.patch(Team.class, context, String.format(TEAM_TRANSFER_ENDPOINT, teamId), requestBody, callback);
    }

    public static void updateTeam(Context context, String teamId, TeamMembershipUpdateRequest requestBody, TeamstuffCallback<Team> callback) {
        HttpService.patch(Team.class, context, String.format(TEAM_ENDPOINT, teamId), requestBody, callback);
    }

    public static void updateTeam(Context context, String teamId, TeamSettingsUpdateRequest requestBody, TeamstuffCallback<Team> callback) {
        HttpService.patch(Team.class, context, String.format(TEAM_ENDPOINT, teamId), requestBody, callback);
    }

    public static void updateTeam(Context context, String teamId, TeamSettingsLateChangeUpdateRequest requestBody, TeamstuffCallback<Team> callback) {
        HttpService.patch(Team.class, context, String.format(TEAM_ENDPOINT, teamId), requestBody, callback);
    }

    public static ServiceResponse<Team> updateTeam(Context context, String teamId, TeamSettingsUpdateRequest requestBody) {
        return HttpService.patch(Team.class, context, String.format(TEAM_ENDPOINT, teamId), requestBody);
    }


    /**
     * Seasons, season event stats and player stats all use the fixed tag "seasons", which names
     * neither the team nor the season.
     */
    public static ServiceResponse<Season[]> getSeasonsForTeam(Context context, String teamId, boolean memoryCache) {

        String seasons_tag = "seasons";
        return HttpService.cachedGet(Season[].class, context,
                String.format(TEAM_SEASONS_ENDPOINT, teamId), seasons_tag, memoryCache);
    }

    public static void getSeasonsForTeam(Context context, String teamId, boolean memoryCache, TeamstuffCallback<Season[]> seasonsCallback) {

        String seasons_tag = "seasons";
        HttpService.cachedGet(Season[].class, context,
                String.format(TEAM_SEASONS_ENDPOINT, teamId), seasons_tag, memoryCache, seasonsCallback);
    }

    /**
     * seasonId fills the second %s, after the team id.
     */
    public static ServiceResponse<EventsStatistics> getTeamEventStats(Context context, String teamId, String seasonId, boolean memoryCache) {

        String seasons_tag = "seasons";
        return HttpService.cachedGet(EventsStatistics.class, context,
                String.format(TEAM_SEASON_STATS_ENDPOINT, teamId, seasonId), seasons_tag, memoryCache);
    }

    public static void getTeamEventStats(Context context, String teamId, String seasonId, boolean memoryCache, TeamstuffCallback<EventsStatistics> callback) {

        String seasons_tag = "seasons";
        HttpService.cachedGet(EventsStatistics.class, context,
                String.format(TEAM_SEASON_STATS_ENDPOINT, teamId, seasonId), seasons_tag, memoryCache, callback);
    }

    public static ServiceResponse<MembersStatistics> getTeamMemberStats(Context context, String teamId, String seasonId, boolean memoryCache) {

        String seasons_tag = "seasons";
        return HttpService.cachedGet(MembersStatistics.class, context,
                String.format(TEAM_SEASON_PLAYERS_STATS_ENDPOINT, teamId, seasonId), seasons_tag, memoryCache);
    }

    public static void getTeamMemberStats(Context context, String teamId, String seasonId, boolean memoryCache, TeamstuffCallback<MembersStatistics> callback) {

        String seasons_tag = "seasons";
        HttpService.cachedGet(MembersStatistics.class, context,
                String.format(TEAM_SEASON_PLAYERS_STATS_ENDPOINT, teamId, seasonId), seasons_tag, memoryCache, callback);
    }

    /**
     * The tag "oppositions" is fixed and does not vary per team.
     */
    public static ServiceResponse<String[]> getOppositionsForTeam(Context context, String teamId, boolean memoryCache) {

        String opposition_tag = "oppositions";
        return HttpService.cachedGet(String[].class, context,
                String.format(TEAM_OPPOSITIONS_ENDPOINT, teamId), opposition_tag, memoryCache);
    }

    public static void getOppositionsForTeam(Context context, String teamId, boolean memoryCache, TeamstuffCallback<String[]> callback) {

        String opposition_tag = "oppositions";
        HttpService.cachedGet(String[].class, context,
                String.format(TEAM_OPPOSITIONS_ENDPOINT, teamId), opposition_tag, memoryCache, callback);
    }

    /**
     * Arguments are formatted as memberId and then teamId, in the order the template expects.
     */
    public static ServiceResponse<Location[]> getLocationsForTeam(Context context, String memberId, String teamId, boolean memoryCache) {

        String location_tag = "locations";
        return HttpService.cachedGet(Location[].class, context,
                String.format(TEAM_LOCATIONS_ENDPOINT, memberId, teamId), location_tag, memoryCache);
    }

    public static void getLocationsForTeam(Context context, String memberId, String teamId, boolean memoryCache, TeamstuffCallback<Location[]> callback) {

        String location_tag = "locations";
        HttpService.cachedGet(Location[].class, context,
                String.format(TEAM_LOCATIONS_ENDPOINT, memberId, teamId), location_tag, memoryCache, callback);
    }

    public static void getTeamMessageUnreadMembers(Context context, String messageId, final TeamstuffCallback<Member[]> callback) {

        HttpService.get(Member[].class, context, String.format(TEAM_MESSAGE_UNREAD_MEMBERS_ENDPOINT, messageId), callback);
    }

    /**
     * The "alerts" tag is cleared before the PUT is issued, so the clear takes effect whatever the
     * request's outcome; the PUT has no body, and the empty anonymous callback ignores the result.
     */
    public static void markTeamMessageRead(Context context, String teamMessageReadId) {
        HttpCacheService.clearByTag(context, "alerts"); //clear cached alerts so they are reloaded
        HttpService.put(Void.class, context,
                String.format(MARK_TEAM_MESSAGE_READ_ENDPOINT, teamMessageReadId), null, new TeamstuffCallback<Void>() {
                });
    }

    /**
     * The same PUT with no body and no result handling, but here no cached tag is cleared.
     */
    public static void markTeamMessageHidden(Context context, String teamMessageReadId) {
        HttpService.put(Void.class, context,
                String.format(MARK_TEAM_MESSAGE_HIDDEN_ENDPOINT, teamMessageReadId), null, new TeamstuffCallback<Void>() {
                });
    }

    //Send reminder to team members
    public static ServiceResponse<Void> remindTeamPlayers(Context context, String teamId) {
        // The blocking form returns the ServiceResponse, so the caller can check whether the
        // reminder request succeeded; no body is sent.
        return HttpService.put(Void.class, context,
                String.format(TEAMS_REMINDER_ENDPOINT, teamId), null);
    }

    //Send reminder to team members
    public static void remindTeamPlayers(Context context, String teamId, TeamstuffCallback<Void> callback) {
        HttpService.put(Void.class, context,
                String.format(TEAMS_REMINDER_ENDPOINT, teamId), null, callback);
    }

    /**
     * @param context cntxt
     * @param teamId id of team
     */
    public static void deleteTeam(Context context, String teamId, TeamstuffCallback<TeamstuffResponse> callback) {
        // The reply is parsed as TeamstuffResponse, unlike deleteTeamResource, which uses Void.
        HttpService.delete(TeamstuffResponse.class, context, String.format(TEAM_ENDPOINT, teamId), callback);
    }

    //Get team's event using ES endpoint
    public static ServiceResponse<ElasticEventsResponse> getTeamEvents(Context context, String teamId, int page, int pageSize, boolean memoryCache) {
        // Sends only paging: page 2 with pageSize 20 gives "?page_num=2&page_size=20". Searches
        // for every team share the fixed tag "events".
        String team_events_tag = "events";
        return HttpService.cachedGet(ElasticEventsResponse.class, context,
                Uri.parse(String.format(TEAM_EVENT_ES_ENDPOINT, teamId))
                        .buildUpon()
                        .appendQueryParameter(PARAM_PAGE, String.valueOf(page))
                        .appendQueryParameter(PARAM_PAGE_SIZE, String.valueOf(pageSize))
                        .build()
                        .toString(),
                team_events_tag, memoryCache);
    }

    //Get team's event using ES endpoint
    public static void getTeamEvents(Context context, String teamId, int page, int pageSize, String query,
                                     Date startDate, Date endDate, boolean hasGames, boolean hasTrainings,
                                     boolean hasClubEvent, boolean hasByeGames,
                                     boolean memoryCache, final TeamstuffCallback<ElasticEventsResponse> callback) {
        String team_events_tag = "events";

        Uri.Builder uriBuilder = Uri.parse(String.format(TEAM_EVENT_ES_ENDPOINT, teamId)).buildUpon();

        uriBuilder.appendQueryParameter(PARAM_PAGE, String.valueOf(page))
                .appendQueryParameter(PARAM_PAGE_SIZE, String.valueOf(pageSize));

        // TextUtils.isEmpty treats both null and "" as no query, so query_term is left out in
        // either case.
        if (!TextUtils.isEmpty(query)) {
            uriBuilder.appendQueryParameter(PARAM_QUERY, query);
        }

        // The type filter is added only when at least one of the three types is switched off.
        // Example: games and club events on, trainings off gives event_types "game,club_event".
        // With all three off the list is empty, and TextUtils.join yields an empty value that is
        // still sent.
        if (!hasClubEvent || !hasGames || !hasTrainings) {
            // Double-brace initialisation creates an anonymous ArrayList subclass whose
            // initialiser reads the boolean parameters; entries always keep the order game,
            // training, club_event.
            ArrayList<String> eventTypeFilterList = new ArrayList<String>() {
                {
                    if (hasGames)
                        this.add(PARAM_EVENT_TYPE_FILTER_GAME);

                    if (hasTrainings)
                        this.add(PARAM_EVENT_TYPE_FILTER_TRAINING);

                    if (hasClubEvent)
                        this.add(PARAM_EVENT_TYPE_FILTER_CLUB_EVENT);
                }
            };

            String eventTypeFilter = TextUtils.join(",", eventTypeFilterList);

            uriBuilder.appendQueryParameter(PARAM_EVENT_TYPE_FILTER, eventTypeFilter);
        }

        // exclude_bye_games=true is added only when bye games are unwanted; when they are wanted,
        // the parameter is not sent at all.
        if (!hasByeGames)
            uriBuilder.appendQueryParameter(PARAM_EVENT_EXCLUDE_BYE, "true");

        // Each date bound is optional and formatted on its own, so either end of the range can
        // stay open.
        if (startDate != null)
            uriBuilder.appendQueryParameter(PARAM_EVENT_START_DATE, formatter.format(startDate));

        if (endDate != null)
            uriBuilder.appendQueryParameter(PARAM_EVENT_END_DATE, formatter.format(endDate));

        // Caches under the same "events" tag as the blocking form, with the URL that now includes
        // any filters.
        HttpService.cachedGet(ElasticEventsResponse.class, context,
                uriBuilder.build().toString(),
                team_events_tag, memoryCache, callback);
    }

}
