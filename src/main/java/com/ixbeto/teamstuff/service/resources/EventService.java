/*
 * Builds club-data URLs for games, trainings, club events, duties, roster entries and extra
 * people, then hands them to HttpService. Results come back either as a ServiceResponse or through
 * a TeamstuffCallback. Reads go through HttpService.cachedGet with a cache tag string ("events",
 * "calendar", "widget_schedule" or "club_events") and the caller's useCache flag. Some writes call
 * HttpCacheService on the "events" and/or "calendar" tags before sending, so that step happens
 * whatever the request's outcome. URLs are made either with String.format on the templates below,
 * which inserts values unencoded, or with Uri.Builder, which percent-encodes them. Apart from the
 * constants, the only shared state is one static date formatter.
 */
package com.ixbeto.teamstuff.service.resources;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.data.ClubEvent;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.model.data.Game;
import com.ixbeto.teamstuff.model.data.Training;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.EventAboutUpdateRequest;
import com.ixbeto.teamstuff.service.request.EventCancelRequest;
import com.ixbeto.teamstuff.service.request.EventDeleteRequest;
import com.ixbeto.teamstuff.service.request.GameScoreUpdateRequest;
import com.ixbeto.teamstuff.service.request.RosterEntryUpdateRequest;
import com.ixbeto.teamstuff.service.request.UpdateEventExtraMembersRequest;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.EventsResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ScheduleResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.WidgetScheduleResponse;

import java.text.SimpleDateFormat;
import java.util.Map;

public class EventService {
    /**
     * Each %s is filled in order by String.format with no encoding, so an id that contains '/',
     * '?' or '&' changes the path or query of the resulting URL.
     */
    private static final String EVENT_EXTRA_MEMBERS_ENDPOINT = "https://club-data.example/data/events/%s/extra-people/%s";
    private static final String EVENT_EXTRA_MEMBERS_CREATE_ENDPOINT = "https://club-data.example/data/events/%s/extra-people";
    private static final String EVENTS_ENDPOINT = "https://club-data.example/data/events";
    /**
     * These range and season templates already carry a query string. Only formatEventRangeEndpoint
     * encodes the values it inserts; the games and trainings range methods and the season methods
     * insert theirs as given.
     */
    private static final String EVENTS_FOR_RANGE_ENDPOINT = "https://club-data.example/data/events/?start_date=%s&end_date=%s";
    private static final String EVENTS_FOR_SEASON_ENDPOINT = "https://club-data.example/data/events?team_id=%s&season_id=%s";
    private static final String GAMES_ENDPOINT = "https://club-data.example/data/games";
    private static final String GAMES_FOR_RANGE_ENDPOINT = "https://club-data.example/data/games/?start_date=%s&end_date=%s";
    private static final String GAMES_FOR_SEASON_ENDPOINT = "https://club-data.example/data/games?team_id=%s&season_id=%s";
    private static final String GAME_ENDPOINT = "https://club-data.example/data/games/%s";
    private static final String GAMES_REMINDER_ENDPOINT = "https://club-data.example/data/games/%s/reminder";
    /**
     * Same template as GAME_ENDPOINT, so a score update is sent to the same URL that getGame
     * reads.
     */
    private static final String GAME_UPDATE_ENDPOINT = "https://club-data.example/data/games/%s";
    private static final String TRAININGS_ENDPOINT = "https://club-data.example/data/trainings";
    private static final String TRAININGS_FOR_RANGE_ENDPOINT = "https://club-data.example/data/trainings/?start_date=%s&end_date=%s";
    private static final String TRAININGS_FOR_SEASON_ENDPOINT = "https://club-data.example/data/trainings?team_id=%s&season_id=%s";
    private static final String TRAINING_ENDPOINT = "https://club-data.example/data/trainings/%s";
    private static final String TRAINING_REMINDER_ENDPOINT = "https://club-data.example/data/trainings/%s/reminder";
    /**
     * getEventAttendance uses this games/ path for every event id it is given, while the
     * member-filtered lookup below goes through events/.
     */
    private static final String ROSTER_ENTRIES_ENDPOINT = "https://club-data.example/data/games/%s/roster-entries";
    private static final String MEMBER_ROSTER_ENTRIES_ENDPOINT = "https://club-data.example/data/events/%s/roster-entries?member_id=%s";
    private static final String ROSTER_UPDATE_ENDPOINT = "https://club-data.example/data/roster-entries/%s";
    private static final String ROSTER_CREATE_ENDPOINT = "https://club-data.example/data/roster-entries";
    private static final String CLUB_EVENT_ENDPOINT = "https://club-data.example/data/clubs/%s/club-events/%s";
    private static final String EVENT_DUTIES_ENDPOINT = "https://club-data.example/data/events/%s/duties";

    /**
     * Query keys used only by buildEventsUri, where Uri.Builder encodes their values.
     */
    private static final String PARAM_EVENTS_START_DATE = "start_date";
    private static final String PARAM_EVENTS_END_DATE = "end_date";
    private static final String PARAM_EVENTS_TEAM = "team_id";
    private static final String PARAM_EVENTS_SEASON = "season_id";

    /**
     * Each key names a type in brackets and its value is the comma-separated attribute list asked
     * for on that type. They are appended only by eventsForRangeUrl, so changing any value changes
     * that URL.
     */
    private static final String PARAM_EVENT_GAME_JSON_FILTER = "fields[game]";
    private static final String PARAM_EVENT_GAME_JSON_FILTER_VALUES = "id,name,is_being_viewed_by_team_admin,address,location_name,location_data,date_and_time,whistle_time,bye,timezone,type,member_roster_entries,meet_period_in_seconds,member,cancelled,team,club,opposition,name,our_score,their_score,score_current_at,result,special_instructions,member_duties,away_game,home_game";
    private static final String PARAM_EVENT_TRAINING_JSON_FILTER = "fields[training]";
    private static final String PARAM_EVENT_TRAINING_JSON_FILTER_VALUES = "id,name,is_being_viewed_by_team_admin,address,location_name,location_data,date_and_time,whistle_time,timezone,type,member_roster_entries,meet_period_in_seconds,member,cancelled,team,club,name,special_instructions,member_duties";
    private static final String PARAM_EVENT_MEMBER_ROSTER_ENTRIES_JSON_FILTER = "fields[member_roster_entries]";
    private static final String PARAM_EVENT_MEMBER_ROSTER_ENTRIES_JSON_FILTER_VALUES = "id,status,event_id,member_id,comment,member";
    private static final String PARAM_EVENT_CLUB_JSON_FILTER = "fields[club]";
    private static final String PARAM_EVENT_CLUB_JSON_FILTER_VALUES = "id,name";
    private static final String PARAM_EVENT_TEAM_JSON_FILTER = "fields[team]";
    private static final String PARAM_EVENT_TEAM_JSON_FILTER_VALUES = "id,name";
    private static final String PARAM_EVENT_MEMBER_JSON_FILTER = "fields[member]";
    private static final String PARAM_EVENT_MEMBER_JSON_FILTER_VALUES = "id,nickname,name";
    private static final String PARAM_EVENT_MEMBER_DUTIES_JSON_FILTER = "fields[member_duties]";
    private static final String PARAM_EVENT_MEMBER_DUTIES_JSON_FILTER_VALUES = "id";

    /**
     * Shared by every buildEventsUri call. Given a Long, DateFormat.format treats it as
     * milliseconds since the epoch and renders the day in the JVM default time zone, so the same
     * instant can give a different day on devices in different zones.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Returns the unfiltered range URL, the same one getEventsForWidget and the callback
     * getEventsForRange request. The dates are URL-encoded, so a "+1000" zone offset keeps its
     * plus sign.
     */
    public static String formatEventRangeEndpoint(String startDate, String endDate) {
        return String.format(EVENTS_FOR_RANGE_ENDPOINT, Uri.encode(startDate), Uri.encode(endDate));
    }

    /**
     * Tagged "events", the tag the score, roster-entry and extra-people writes below pass to
     * HttpCacheService.
     */
    public static ServiceResponse<Game> getGame(Context context, String id, boolean useCache) {
        return HttpService.cachedGet(Game.class, context,
                String.format(GAME_ENDPOINT, id), "events", useCache);
    }

    public static ServiceResponse<Training> getTraining(Context context, String id, boolean useCache) {
        return HttpService.cachedGet(Training.class, context,
                String.format(TRAINING_ENDPOINT, id), "events", useCache);
    }

    /**
     * Uses the "club_events" tag, which no HttpCacheService call in this class names.
     */
    public static ServiceResponse<ClubEvent> getClubEvent(Context context, String clubId, String id, boolean useCache) {
        return HttpService.cachedGet(ClubEvent.class, context,
                String.format(CLUB_EVENT_ENDPOINT, clubId, id), "club_events", useCache);
    }

    /**
     * Callback overload of the blocking getGame above, with the same URL and tag.
     */
    public static void getGame(Context context, String id, TeamstuffCallback<Game> callback, boolean useCache) {
        HttpService.cachedGet(Game.class, context,
                String.format(GAME_ENDPOINT, id), "events", useCache, callback);
    }

    public static void getTraining(Context context, String id, TeamstuffCallback<Training> callback, boolean useCache) {
        HttpService.cachedGet(Training.class, context,
                String.format(TRAINING_ENDPOINT, id), "events", useCache, callback);
    }

    /**
     * The duties come back as an array under the "events" tag.
     */
    public static ServiceResponse<Duty[]> getEventDuties(Context context, String eventId, boolean useCache) {
        return HttpService.cachedGet(Duty[].class, context, String.format(EVENT_DUTIES_ENDPOINT, eventId), "events", useCache);
    }

    public static void getEventDuties(Context context, String eventId, TeamstuffCallback<Duty[]> callback, boolean useCache) {
        HttpService.cachedGet(Duty[].class, context, String.format(EVENT_DUTIES_ENDPOINT, eventId), "events", useCache, callback);
    }

    /**
     * Requests the unfiltered range URL under its own "widget_schedule" tag, which none of the
     * writes here pass to HttpCacheService.
     */
    public static ServiceResponse<WidgetScheduleResponse> getEventsForWidget(Context context, String start, String end, boolean useCache) {
        return HttpService.cachedGet(WidgetScheduleResponse.class, context,
                formatEventRangeEndpoint(start, end), "widget_schedule", useCache);
    }

    public static ServiceResponse<ScheduleResponse> getEventsForRange(Context context, String start, String end, boolean useCache) {
        return HttpService.cachedGet(ScheduleResponse.class, context, eventsForRangeUrl(start, end), "calendar", useCache);
    }

    /**
     * The filtered range URL the blocking getEventsForRange requests and caches under (the key to
     * clear a month's schedule by).
     */
    public static String eventsForRangeUrl(String start, String end) {
        // Starts from the encoded, unfiltered range URL and appends the filters in a fixed order,
        // so the same dates always give the same string. appendQueryParameter encodes keys and
        // values; for example, fields[club]=id,name is sent as fields%5Bclub%5D=id%2Cname.
        Uri.Builder builder = Uri.parse(formatEventRangeEndpoint(start, end)).buildUpon();
        builder.appendQueryParameter(PARAM_EVENT_GAME_JSON_FILTER, PARAM_EVENT_GAME_JSON_FILTER_VALUES);
        builder.appendQueryParameter(PARAM_EVENT_TRAINING_JSON_FILTER, PARAM_EVENT_TRAINING_JSON_FILTER_VALUES);
        builder.appendQueryParameter(PARAM_EVENT_MEMBER_ROSTER_ENTRIES_JSON_FILTER, PARAM_EVENT_MEMBER_ROSTER_ENTRIES_JSON_FILTER_VALUES);
        builder.appendQueryParameter(PARAM_EVENT_CLUB_JSON_FILTER, PARAM_EVENT_CLUB_JSON_FILTER_VALUES);
        builder.appendQueryParameter(PARAM_EVENT_TEAM_JSON_FILTER, PARAM_EVENT_TEAM_JSON_FILTER_VALUES);
        builder.appendQueryParameter(PARAM_EVENT_MEMBER_JSON_FILTER, PARAM_EVENT_MEMBER_JSON_FILTER_VALUES);
        builder.appendQueryParameter(PARAM_EVENT_MEMBER_DUTIES_JSON_FILTER, PARAM_EVENT_MEMBER_DUTIES_JSON_FILTER_VALUES);
        return builder.build().toString();
    }

    /**
     * Requests the unfiltered URL under the same "calendar" tag as the blocking overload, so a
     * tag-based HttpCacheService call names both URLs.
     */
    public static void getEventsForRange(Context context, String start, String end, boolean useCache, TeamstuffCallback<ScheduleResponse> callback) {
        HttpService.cachedGet(ScheduleResponse.class, context,
                formatEventRangeEndpoint(start, end), "calendar", useCache, callback);
    }

    /**
     * The dates go in without Uri.encode. For example, a "+1000" offset stays a literal '+' in the
     * query, unlike in formatEventRangeEndpoint.
     */
    public static ServiceResponse<ScheduleResponse> getGamesForRange(Context context, String start, String end, boolean useCache) {
        return HttpService.cachedGet(ScheduleResponse.class, context,
                String.format(GAMES_FOR_RANGE_ENDPOINT, start, end), "calendar", useCache);
    }

    public static ServiceResponse<ScheduleResponse> getTrainingsForRange(Context context, String start, String end, boolean useCache) {
        return HttpService.cachedGet(ScheduleResponse.class, context,
                String.format(TRAININGS_FOR_RANGE_ENDPOINT, start, end), "calendar", useCache);
    }

    /**
     * Looks up one member's entries for an event through the events/ path with a member_id filter.
     */
    public static void getMemberEventAttendance(Context context, String eventId, String memberId,
                                                TeamstuffCallback<RosterEntry[]> callback, boolean useCache) {
        HttpService.cachedGet(RosterEntry[].class, context,
                String.format(MEMBER_ROSTER_ENTRIES_ENDPOINT, eventId, memberId), "events", useCache, callback);
    }

    public static ServiceResponse<RosterEntry[]> getMemberEventAttendance(Context context, String eventId, String memberId,
                                                                          boolean useCache) {
        return HttpService.cachedGet(RosterEntry[].class, context,
                String.format(MEMBER_ROSTER_ENTRIES_ENDPOINT, eventId, memberId), "events", useCache);
    }

    public static ServiceResponse<RosterEntry[]> getEventAttendance(Context context, String eventId, boolean useCache) {
        return HttpService.cachedGet(RosterEntry[].class, context,
                String.format(ROSTER_ENTRIES_ENDPOINT, eventId), "events", useCache);
    }

    public static void getEventAttendance(Context context, String eventId, TeamstuffCallback<RosterEntry[]> callback,
                                          boolean useCache) {
        HttpService.cachedGet(RosterEntry[].class, context,
                String.format(ROSTER_ENTRIES_ENDPOINT, eventId), "events", useCache, callback);
    }

    /**
     * A PUT with a null body to the reminder path. It makes no cache calls, so cached event reads
     * stay as they were.
     */
    public static ServiceResponse<Void> remindGamePlayers(Context context, String eventId) {
        String uri = String.format(GAMES_REMINDER_ENDPOINT, eventId);
        return HttpService.put(Void.class, context, uri, null);
    }

    public static void remindGamePlayers(Context context, String eventId, TeamstuffCallback<Void> callback) {
        String uri = String.format(GAMES_REMINDER_ENDPOINT, eventId);
        HttpService.put(Void.class, context, uri, null, callback);
    }

    public static ServiceResponse<Void> remindTrainingPlayers(Context context, String eventId) {
        String uri = String.format(TRAINING_REMINDER_ENDPOINT, eventId);
        return HttpService.put(Void.class, context, uri, null);
    }

    public static void remindTrainingPlayers(Context context, String eventId, TeamstuffCallback<Void> callback) {
        String uri = String.format(TRAINING_REMINDER_ENDPOINT, eventId);
        HttpService.put(Void.class, context, uri, null, callback);
    }

    public static ServiceResponse<Event> updateGameScore(Context context, GameScoreUpdateRequest request) {
        // Runs before the PUT and is not undone if the PUT fails. It touches only "events", not
        // "calendar", and request.id supplies the game id in the path.
        HttpCacheService.clearByTag(context, "events");
        return HttpService.put(Event.class, context, String.format(GAME_UPDATE_ENDPOINT, request.id), request);
    }

    public static void updateGameScore(Context context, GameScoreUpdateRequest request, TeamstuffCallback<Event> callback) {
        HttpCacheService.clearByTag(context, "events");
        HttpService.put(Event.class, context, String.format(GAME_UPDATE_ENDPOINT, request.id), request, callback);
    }

    public static ServiceResponse<RosterEntry> updateRosterEntry(Context context, RosterEntry rosterEntry) {
        // Invalidation of both tags happens before the request is sent, even if the request later
        // fails.
        HttpCacheService.invalidateByTag(context, "events");
        HttpCacheService.invalidateByTag(context, "calendar");
        // A null id creates the entry with a POST to the collection; any other id updates it with
        // a PUT. An empty-string id takes the PUT branch here, giving a URL ending in
        // "roster-entries/", while the callback overload POSTs for it.
        return (rosterEntry.id == null) ?
                HttpService.post(RosterEntry.class, context, ROSTER_CREATE_ENDPOINT, new RosterEntryUpdateRequest(rosterEntry)) :
                HttpService.put(RosterEntry.class, context, String.format(ROSTER_UPDATE_ENDPOINT, rosterEntry.id), new RosterEntryUpdateRequest(rosterEntry));
    }

    public static void updateRosterEntry(Context context, RosterEntry rosterEntry, TeamstuffCallback<RosterEntry> callback) {
        HttpCacheService.invalidateByTag(context, "events");
        HttpCacheService.invalidateByTag(context, "calendar");

        // TextUtils.isEmpty is true for both null and "", so either one creates a new entry.
        if (TextUtils.isEmpty(rosterEntry.id)) {
            HttpService.post(RosterEntry.class, context, ROSTER_CREATE_ENDPOINT, new RosterEntryUpdateRequest(rosterEntry), callback);
        } else {
            HttpService.put(RosterEntry.class, context, String.format(ROSTER_UPDATE_ENDPOINT, rosterEntry.id), new RosterEntryUpdateRequest(rosterEntry), callback);
        }
    }

    public static void updateEventExtraMembers(Context context, String eventId, ClubEvent.MemberExtraPeople memberExtraPeople, TeamstuffCallback<ClubEvent.MemberExtraPeople> callback) {
        HttpCacheService.invalidateByTag(context, "events");
        HttpCacheService.invalidateByTag(context, "calendar");

        // A null or empty id POSTs to the event's extra-people collection. Otherwise the record is
        // PUT at extra-people/{id} under the same event.
        if (TextUtils.isEmpty(memberExtraPeople.getId())) {
            HttpService.post(ClubEvent.MemberExtraPeople.class, context, String.format(EVENT_EXTRA_MEMBERS_CREATE_ENDPOINT, eventId), new UpdateEventExtraMembersRequest(memberExtraPeople), callback);
        } else {
            HttpService.put(ClubEvent.MemberExtraPeople.class, context, String.format(EVENT_EXTRA_MEMBERS_ENDPOINT, eventId, memberExtraPeople.getId()), new UpdateEventExtraMembersRequest(memberExtraPeople), callback);
        }
    }

    public static ServiceResponse<Event> cancelEvent(Context context, String id, boolean isTraining, EventCancelRequest request) {
        // isTraining picks the trainings path and otherwise the games path. No cache call is made
        // here, unlike the score and roster writes.
        String uri = isTraining ? String.format(TRAINING_ENDPOINT, id) : String.format(GAME_ENDPOINT, id);
        return HttpService.put(Event.class, context, uri, request);
    }

    public static void saveEventAbout(Context context, String id, EventAboutUpdateRequest request, TeamstuffCallback<Event> callback) {
        // The request decides both the path, through isTraining, and the class the response is
        // parsed into, through getEventClassType.
        String uri = request.isTraining() ? String.format(TRAINING_ENDPOINT, id) : String.format(GAME_ENDPOINT, id);
        HttpService.put(request.getEventClassType(), context, uri, request, callback);
    }

    public static void createEvent(Context context, EventAboutUpdateRequest request, TeamstuffCallback<Event> callback) {
        // New events are POSTed to the type's collection with no id in the path.
        String uri = request.isTraining() ? TRAININGS_ENDPOINT : GAMES_ENDPOINT;
        HttpService.post(request.getEventClassType(), context, uri, request, callback);
    }

    /**
     * A null request, or one with empty notificationText, sends a bare DELETE. Otherwise every
     * entry from toParams becomes a query parameter.
     */
    public static ServiceResponse<Void> deleteEvent(Context context, String id, boolean isTraining, EventDeleteRequest request) {
        // Parsed into a Uri so the optional parameters below are appended and encoded by
        // Uri.Builder rather than formatted in.
        Uri uri = Uri.parse(isTraining ? String.format(TRAINING_ENDPOINT, id) : String.format(GAME_ENDPOINT, id));

        if (request != null && !TextUtils.isEmpty(request.notificationText)) {
            Uri.Builder builder = uri.buildUpon();

            Map<String, String> params = request.toParams();
            // Parameters follow the iteration order of the map toParams returns.
            for (Map.Entry<String, String> set : params.entrySet()) {
                builder.appendQueryParameter(set.getKey(), set.getValue());
            }

            uri = builder.build();
        }

        return HttpService.delete(Void.class, context, uri.toString());
    }

    public static void deleteEvent(Context context, String id, boolean isTraining, EventDeleteRequest request, TeamstuffCallback<Void> callback) {
        // Same URL logic as the blocking overload; the two must be changed together to keep
        // sending the same request.
        Uri uri = Uri.parse(isTraining ? String.format(TRAINING_ENDPOINT, id) : String.format(GAME_ENDPOINT, id));

        if (request != null && !TextUtils.isEmpty(request.notificationText)) {
            Uri.Builder builder = uri.buildUpon();

            Map<String, String> params = request.toParams();
            for (Map.Entry<String, String> set : params.entrySet()) {
                builder.appendQueryParameter(set.getKey(), set.getValue());
            }

            uri = builder.build();
        }

        HttpService.delete(Void.class, context, uri.toString(), callback);
    }

    /**
     * The flags pick the base path: both true gives events, one alone gives games or trainings,
     * and neither gives null. Each null filter is left out. For example, both flags true with
     * teamId "7" and everything else null gives events?team_id=7.
     */
    private static String buildEventsUri(boolean includeGames, boolean includeTrainings, String teamId, String seasonId, Long startDate,  Long endDate) {
        Uri uri;
        if (includeGames && includeTrainings) {
            uri = Uri.parse(EVENTS_ENDPOINT);
        } else if (includeGames) {
            uri = Uri.parse(GAMES_ENDPOINT);
        } else if (includeTrainings) {
            uri = Uri.parse(TRAININGS_ENDPOINT);
        } else {
            return null;
        }

        Uri.Builder uriBuilder = uri.buildUpon();

        if (teamId != null) {
            uriBuilder.appendQueryParameter(PARAM_EVENTS_TEAM, teamId);
        }

        if (seasonId != null) {
            uriBuilder.appendQueryParameter(PARAM_EVENTS_SEASON, seasonId);
        }

        if (startDate != null) {
            // Dates go through the shared formatter, so only the yyyy-MM-dd day is sent and the
            // time of day is dropped.
            uriBuilder.appendQueryParameter(PARAM_EVENTS_START_DATE, formatter.format(startDate));
        }

        if (endDate != null) {
            uriBuilder.appendQueryParameter(PARAM_EVENTS_END_DATE, formatter.format(endDate));
        }

        return uriBuilder.build().toString();
    }

    public static void getEvents(Context context, boolean includeGames, boolean includeTrainings, String teamId, String seasonId, Long startDate,
                                 Long endDate, boolean useCache, TeamstuffCallback<EventsResponse> callback) {
        // uri is null when neither flag is set, and it is passed to cachedGet unchanged.
        String uri = buildEventsUri(includeGames, includeTrainings, teamId, seasonId, startDate, endDate);

        HttpService.cachedGet(EventsResponse.class, context, uri, "events", useCache, callback);
    }

    public static ServiceResponse<EventsResponse> getEvents(Context context, boolean includeGames, boolean includeTrainings, String teamId, String seasonId, Long startDate, Long endDate, boolean useCache) {
        String uri = buildEventsUri(includeGames, includeTrainings, teamId, seasonId, startDate, endDate);
        return HttpService.cachedGet(EventsResponse.class, context, uri, "events", useCache);
    }

    public static ServiceResponse<EventsResponse> getEventsForTeamSeason(Context context, String teamId, String seasonId, boolean useCache) {
        // String.format writes a null id as the text "null", giving for example team_id=null,
        // whereas buildEventsUri omits null filters.
        return HttpService.cachedGet(EventsResponse.class, context,
                String.format(EVENTS_FOR_SEASON_ENDPOINT, teamId, seasonId), "events", useCache);
    }

    public static ServiceResponse<EventsResponse> getGamesForTeamSeason(Context context, String teamId, String seasonId, boolean useCache) {
        return HttpService.cachedGet(EventsResponse.class, context,
                String.format(GAMES_FOR_SEASON_ENDPOINT, teamId, seasonId), "events", useCache);
    }

    public static ServiceResponse<EventsResponse> getTrainingsForTeamSeason(Context context, String teamId, String seasonId, boolean useCache) {
        return HttpService.cachedGet(EventsResponse.class, context,
                String.format(TRAININGS_FOR_SEASON_ENDPOINT, teamId, seasonId), "events", useCache);
    }
}
