// Stand-in for the app's REST backend, not the real service: games, trainings and club events, their
// roster entries (attendance), scores, reminders and extra people, answered in the app's JSON.
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.StdDateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Collections: "games" and "trainings" {team_id, season_id, type, date_and_time, ...as posted},
 * "club_events" {club_id, type "ClubEvent", name, invitations [{family_and_friends_invited, ...}], ...}, "roster_entries" {event_id, member_id, status, comment},
 * "extra_people" {event_id, member_id, adults, children}, "notifications" {event_id, team_id, text} (the messages
 * sent with a change). An event is answered as the caller sees it:
 * its team, his admin flag, his (and his children's) roster entries and duties.
 */
final class Events {

    private final BackendServer b;

    private Events(BackendServer backend) {
        this.b = backend;
    }

    static Events addRoutes(BackendServer b) {
        Events e = new Events(b);
        String one = "/data/(games|trainings)/(\\d+)";
        b.route("GET", "/data/(events|games|trainings)/", e::schedule);
        b.route("GET", "/data/(events|games|trainings)", e::list);
        b.route("GET", one, c -> e.reply(e.event(c.path.group(2)), c.member, 200));
        b.route("POST", "/data/(games|trainings)", e::create);
        b.route("PUT", one, e::update);
        b.route("DELETE", one, e::delete);
        b.route("PUT", one + "/reminder", e::remind);
        b.route("GET", "/data/games/(\\d+)/roster-entries", c -> e.entries(c.path.group(1), null));
        b.route("GET", "/data/events/(\\d+)/roster-entries", c -> e.entries(c.path.group(1), c.query.get("member_id")));
        b.route("POST", "/data/roster-entries", e::saveEntry);
        b.route("PUT", "/data/roster-entries/(\\d+)", e::saveEntry);
        b.route("POST", "/data/events/(\\d+)/extra-people", e::extraPeople);
        b.route("PUT", "/data/events/(\\d+)/extra-people/(\\d+)", e::extraPeople);
        b.route("GET", "/data/clubs/(\\d+)/club-events/(\\d+)", e::clubEvent);
        b.route("GET", "/data/member-info/(\\d+)", e::memberInfo);
        return e;
    }

    // ---- reading ----

    /** A game, training or club event by id. */
    ObjectNode event(String id) {
        for (String collection : new String[]{"games", "trainings", "club_events"}) {
            ObjectNode event = b.get(collection, id);
            if (event != null) {
                return event;
            }
        }
        return null;
    }

    private BackendServer.Reply reply(ObjectNode event, ObjectNode caller, int status) {
        return event == null ? b.errors(404, "not_found") : new BackendServer.Reply(status, view(event, caller, true));
    }

    /** The event for this caller; full adds the team's memberships with their members. */
    ObjectNode view(ObjectNode event, ObjectNode caller, boolean full) {
        ObjectNode v = event.deepCopy();
        String id = event.get("id").asText();
        List<String> family = family(caller);
        ObjectNode team = b.get("teams", event.path("team_id").asText());
        if (team != null) {
            ObjectNode t = full ? team.deepCopy() : b.object().put("id", team.get("id").asText()).put("name", team.path("name").asText());
            if (full) {
                ArrayNode memberships = t.putArray("team_memberships");
                for (ObjectNode m : b.where("team_memberships", "team_id", team.get("id").asText())) {
                    memberships.add(m.deepCopy().set("member", member(m.get("member_id").asText())));
                }
            }
            v.set("team", t);
            v.put("is_being_viewed_by_team_admin", Teams.isAdmin(b, team.get("id").asText(), caller));
        }
        ObjectNode club = b.get("clubs", event.path("club_id").asText());
        if (club != null) {
            v.set("club", b.object().put("id", club.get("id").asText()).put("name", club.path("name").asText()));
        }
        ArrayNode mine = v.putArray("member_roster_entries");
        for (ObjectNode entry : b.where("roster_entries", "event_id", id)) {
            if (family.contains(entry.path("member_id").asText())) {
                mine.add(withMember(entry));
            }
        }
        ArrayNode duties = v.putArray("member_duties");
        for (ObjectNode duty : b.where("duties", "event_id", id)) {
            if (family.contains(duty.path("member_id").asText())) {
                duties.add(duty);
            }
        }
        if (event.has("invitations") && mine.size() > 0) {
            v.set("member_invitations", event.get("invitations"));
        }
        return v;
    }

    /** ScheduleResponse for start_date..end_date: the family's games, trainings and club events, team-mates' birthdays, payments due. */
    private synchronized BackendServer.Reply schedule(BackendServer.Call c) {
        Date start = date(c.query.get("start_date"), false);
        Date end = date(c.query.get("end_date"), true);
        String kind = c.path.group(1);
        List<String> teams = Profiles.teamIds(b, c.member);
        ObjectNode reply = b.object();
        ArrayNode games = reply.putArray("games");
        ArrayNode trainings = reply.putArray("trainings");
        ArrayNode clubEvents = reply.putArray("club_events");
        ObjectNode teamMap = reply.putObject("teams");
        for (String teamId : teams) {
            ObjectNode team = b.get("teams", teamId);
            teamMap.set(teamId, b.object().put("id", teamId).put("name", team.path("name").asText()));
            if (!kind.equals("trainings")) {
                inRange(b.where("games", "team_id", teamId), start, end, games, c.member);
            }
            if (!kind.equals("games")) {
                inRange(b.where("trainings", "team_id", teamId), start, end, trainings, c.member);
            }
        }
        if (kind.equals("events")) {
            for (ObjectNode clubEvent : b.all("club_events")) {
                if (clubIds(c.member, teams).contains(clubEvent.path("club_id").asText())) {
                    inRange(java.util.Collections.singletonList(clubEvent), start, end, clubEvents, c.member);
                }
            }
        }
        ObjectNode members = reply.putObject("members");
        for (String id : family(c.member)) {
            members.set(id, member(id));
        }
        ArrayNode birthdays = reply.putArray("birthdays");
        List<String> seen = new ArrayList<>();
        for (String teamId : teams) {
            for (ObjectNode m : b.where("team_memberships", "team_id", teamId)) {
                ObjectNode member = member(m.get("member_id").asText());
                if (member != null && member.hasNonNull("birthday") && !seen.contains(member.get("id").asText())
                        && birthdayInRange(date(member.get("birthday").asText(), false), start, end)) {
                    seen.add(member.get("id").asText());
                    birthdays.addObject().put("date", new SimpleDateFormat("yyyy-MM-dd").format(date(member.get("birthday").asText(), false))).set("member", member);
                }
            }
        }
        payments(reply.putArray("payments"), c.member, teams, start, end);
        reply.putArray("member_types");
        return new BackendServer.Reply(200, reply);
    }

    /**
     * PaymentEvents for the payment items of the caller's teams due in the range: what his family still owes
     * (personal balance) and, for a team admin, what the team still owes (team balance).
     */
    private void payments(ArrayNode out, ObjectNode caller, List<String> teams, Date start, Date end) {
        List<String> family = family(caller);
        for (ObjectNode item : b.all("payment_items")) {
            Date due = date(item.path("due_at").asText(null), false);
            if (!teams.contains(item.path("team_id").asText()) || due == null || start != null && due.before(start) || end != null && due.after(end)) {
                continue;
            }
            double mine = 0;
            double team = 0;
            boolean owes = false;
            for (ObjectNode m : b.where("member_payment_items", "payment_item_id", item.get("id").asText())) {
                double owed = m.path("total_amount").asDouble();
                for (ObjectNode t : b.where("payment_transactions", "member_payment_item_id", m.get("id").asText())) {
                    owed -= t.path("amount").asDouble();
                }
                team += Math.max(0, owed);
                if (family.contains(m.path("member_id").asText())) {
                    owes = true;
                    mine += Math.max(0, owed);
                }
            }
            boolean admin = Teams.isAdmin(b, item.path("team_id").asText(), caller);
            if (!owes && !admin) {
                continue;
            }
            ObjectNode event = out.addObject();
            event.set("date_and_time", item.get("due_at"));
            event.put("is_being_viewed_by_team_admin", admin);
            ObjectNode v = event.putObject("payment_item").put("id", item.get("id").asText()).put("name", item.path("name").asText())
                    .put("description", item.path("description").asText(null));
            v.set("due_at", item.get("due_at"));
            String currency = item.path("currency").asText("") + " ";
            if (owes) {
                v.put("personal_balance_amount", currency + String.format("%.2f", mine)).put("personal_balance_amount_cents", Math.round(mine * 100));
            }
            if (admin) {
                v.put("team_balance_amount", currency + String.format("%.2f", team)).put("team_balance_amount_cents", Math.round(team * 100));
            }
        }
    }

    /** EventsResponse {games, trainings} of one team (and season), optionally within start_date..end_date. */
    private synchronized BackendServer.Reply list(BackendServer.Call c) {
        String kind = c.path.group(1);
        String teamId = c.query.get("team_id");
        String seasonId = c.query.get("season_id");
        Date start = c.query.containsKey("start_date") ? date(c.query.get("start_date"), false) : null;
        Date end = c.query.containsKey("end_date") ? date(c.query.get("end_date"), true) : null;
        List<String> myTeams = Profiles.teamIds(b, c.member);
        ObjectNode reply = b.object();
        for (String collection : new String[]{"games", "trainings"}) {
            ArrayNode out = reply.putArray(collection);
            if (!kind.equals("events") && !kind.equals(collection)) {
                continue;
            }
            for (ObjectNode event : b.all(collection)) {
                boolean team = teamId == null ? myTeams.contains(event.path("team_id").asText()) : teamId.equals(event.path("team_id").asText());
                boolean season = seasonId == null || seasonId.equals(event.path("season_id").asText());
                Date at = date(event.path("date_and_time").asText(), false);
                if (team && season && (start == null || !at.before(start)) && (end == null || !at.after(end))) {
                    out.add(view(event, c.member, false));
                }
            }
        }
        return new BackendServer.Reply(200, reply);
    }

    private void inRange(List<ObjectNode> events, Date start, Date end, ArrayNode out, ObjectNode caller) {
        for (ObjectNode event : events) {
            Date at = date(event.path("date_and_time").asText(), false);
            if (at != null && (start == null || !at.before(start)) && (end == null || !at.after(end))) {
                out.add(view(event, caller, false));
            }
        }
    }

    private static boolean birthdayInRange(Date birthday, Date start, Date end) {
        if (birthday == null || start == null || end == null) {
            return false;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        Calendar day = Calendar.getInstance();
        day.setTime(start);
        day.set(Calendar.MONTH, born.get(Calendar.MONTH));
        day.set(Calendar.DAY_OF_MONTH, born.get(Calendar.DAY_OF_MONTH));
        for (int i = 0; i < 2; i++, day.add(Calendar.YEAR, 1)) {
            if (!day.getTime().before(start) && !day.getTime().after(end)) {
                return true;
            }
        }
        return false;
    }

    // ---- writing ----

    /** EventAboutUpdateRequest {game|training: {...}, notification_text, local_timezone}: a new event of the season's team. */
    private synchronized BackendServer.Reply create(BackendServer.Call c) {
        String kind = c.path.group(1);
        JsonNode in = c.body == null ? null : c.body.get(kind.equals("games") ? "game" : "training");
        if (in == null || !in.hasNonNull("date_and_time")) {
            return b.errors(422, "invalid_event");
        }
        ObjectNode event = b.object();
        copy(in, event);
        String teamId = seasonTeam(in, event);
        if (teamId == null || b.get("teams", teamId) == null) {
            return b.errors(422, "invalid_season");
        }
        if (!Teams.isAdmin(b, teamId, c.member)) {
            return b.errors(403, "not_team_admin");
        }
        event.put("team_id", teamId);
        event.put("type", kind.equals("games") ? "Game" : "Training");
        event.set("whistle_time", event.get("date_and_time"));
        event.set("created_at", b.mapper.valueToTree(new Date()));
        event = b.insert(kind, event);
        notify(event, c.text("notification_text"));
        List<String> rostered = new ArrayList<>();
        for (ObjectNode m : b.where("team_memberships", "team_id", teamId)) {
            String memberId = m.get("member_id").asText();
            if (!rostered.contains(memberId)) {
                rostered.add(memberId);
                ObjectNode entry = b.object();
                entry.put("event_id", event.get("id").asText());
                entry.put("member_id", memberId);
                entry.put("status", "no_response");
                b.insert("roster_entries", entry);
            }
        }
        return reply(event, c.member, 201);
    }

    /**
     * PUT of a game or training: EventAboutUpdateRequest or EventCancelRequest ({game|training: {...}}),
     * or GameScoreUpdateRequest {id, our_score, their_score, result, score_current_at}.
     */
    private synchronized BackendServer.Reply update(BackendServer.Call c) {
        ObjectNode event = b.get(c.path.group(1), c.path.group(2));
        if (event == null) {
            return b.errors(404, "not_found");
        }
        boolean score = c.body != null && !c.body.has("game") && !c.body.has("training");
        // Team members may post a score; changing or cancelling the event is for its coaches and managers.
        if (score ? !Profiles.teamIds(b, c.member).contains(event.path("team_id").asText()) : !Teams.isAdmin(b, event.path("team_id").asText(), c.member)) {
            return b.errors(403, "not_team_admin");
        }
        JsonNode in = c.body == null ? b.object() : score ? c.body : c.body.path(c.body.has("game") ? "game" : "training");
        copy(in, event);
        notify(event, c.body == null ? null : c.text("notification_text"));
        String teamId = seasonTeam(in, event);
        if (teamId != null) {
            event.put("team_id", teamId);
        }
        if (in.has("date_and_time")) {
            event.set("whistle_time", in.get("date_and_time"));
        }
        return reply(event, c.member, 200);
    }

    private synchronized BackendServer.Reply delete(BackendServer.Call c) {
        ObjectNode event = b.get(c.path.group(1), c.path.group(2));
        if (event == null) {
            return b.errors(404, "not_found");
        }
        if (!Teams.isAdmin(b, event.path("team_id").asText(), c.member)) {
            return b.errors(403, "not_team_admin");
        }
        b.remove(c.path.group(1), c.path.group(2));
        notify(event, c.query.get("notification_text"));
        for (String collection : new String[]{"roster_entries", "duties"}) {
            for (ObjectNode node : b.where(collection, "event_id", c.path.group(2))) {
                b.remove(collection, node.get("id").asText());
            }
        }
        return new BackendServer.Reply(200, null);
    }

    /** Reminds the members who have not answered: the event keeps reminded_at and who sent it. */
    private synchronized BackendServer.Reply remind(BackendServer.Call c) {
        ObjectNode event = b.get(c.path.group(1), c.path.group(2));
        if (event == null) {
            return b.errors(404, "not_found");
        }
        event.set("reminded_at", b.mapper.valueToTree(new Date()));
        event.put("reminder_member_id", c.member.get("id").asText());
        event.set("reminder_member", c.member);
        return new BackendServer.Reply(200, null);
    }

    /** RosterEntry[] of the event; with member_id, only that member's and his children's. */
    private synchronized BackendServer.Reply entries(String eventId, String memberId) {
        if (event(eventId) == null) {
            return b.errors(404, "not_found");
        }
        List<String> family = memberId == null ? null : family(member(memberId));
        ArrayNode out = b.mapper.createArrayNode();
        for (ObjectNode entry : b.where("roster_entries", "event_id", eventId)) {
            if (family == null || family.contains(entry.path("member_id").asText())) {
                out.add(withMember(entry));
            }
        }
        return new BackendServer.Reply(200, out);
    }

    /** RosterEntryUpdateRequest {id, member_id, event_id, status, comment}: one entry per member and event. */
    private synchronized BackendServer.Reply saveEntry(BackendServer.Call c) {
        ObjectNode entry = c.path.groupCount() > 0 ? b.get("roster_entries", c.path.group(1)) : null;
        if (entry == null) {
            String eventId = c.text("event_id");
            String memberId = c.text("member_id");
            if (eventId == null || memberId == null || event(eventId) == null) {
                return b.errors(c.path.groupCount() > 0 ? 404 : 422, "invalid_roster_entry");
            }
            for (ObjectNode existing : b.where("roster_entries", "event_id", eventId)) {
                entry = memberId.equals(existing.path("member_id").asText()) ? existing : entry;
            }
            if (entry == null) {
                entry = b.insert("roster_entries", b.object().put("event_id", eventId).put("member_id", memberId));
            }
        }
        if (c.body.hasNonNull("status")) {
            entry.put("status", c.text("status"));
        }
        if (c.body.has("comment")) {
            entry.set("comment", c.body.get("comment"));
        }
        entry.set("updated_at", b.mapper.valueToTree(new Date()));
        return new BackendServer.Reply(200, withMember(entry));
    }

    /** UpdateEventExtraMembersRequest {member_extra_people: {id, adults, children}}: the caller's guests. */
    private synchronized BackendServer.Reply extraPeople(BackendServer.Call c) {
        if (event(c.path.group(1)) == null) {
            return b.errors(404, "not_found");
        }
        JsonNode in = c.body.path("member_extra_people");
        ObjectNode extra = c.path.groupCount() > 1 ? b.get("extra_people", c.path.group(2)) : null;
        if (extra == null) {
            extra = b.insert("extra_people", b.object().put("event_id", c.path.group(1)).put("member_id", c.member.get("id").asText()));
        }
        extra.put("adults", in.path("adults").asInt());
        extra.put("children", in.path("children").asInt());
        return new BackendServer.Reply(200, extra);
    }

    /** ClubEvent as the caller sees it: all roster entries, his own, his guests and the totals. */
    private synchronized BackendServer.Reply clubEvent(BackendServer.Call c) {
        ObjectNode event = b.get("club_events", c.path.group(2));
        if (event == null || !c.path.group(1).equals(event.path("club_id").asText())) {
            return b.errors(404, "not_found");
        }
        ObjectNode v = view(event, c.member, false);
        ArrayNode all = v.putArray("roster_entries");
        int adults = 0;
        for (ObjectNode entry : b.where("roster_entries", "event_id", event.get("id").asText())) {
            all.add(withMember(entry));
            adults += "attending".equals(entry.path("status").asText()) ? 1 : 0;
        }
        int children = 0;
        for (ObjectNode extra : b.where("extra_people", "event_id", event.get("id").asText())) {
            adults += extra.path("adults").asInt();
            children += extra.path("children").asInt();
            if (extra.path("member_id").asText().equals(c.member.get("id").asText())) {
                v.set("member_extra_people", extra);
            }
        }
        v.put("num_adults_attending", adults);
        v.put("num_children_attending", children);
        boolean admin = false;
        ObjectNode club = b.get("clubs", c.path.group(1));
        for (JsonNode m : club == null ? b.object() : club.path("club_memberships")) {
            admin |= m.path("member_id").asText().equals(c.member.get("id").asText()) && "manager".equals(m.path("member_type").asText());
        }
        v.put("is_being_viewed_by_club_admin", admin);
        return new BackendServer.Reply(200, v);
    }

    /** MemberInfoResponse {data: {member, team_memberships}}: the member and his memberships in the caller's teams. */
    private synchronized BackendServer.Reply memberInfo(BackendServer.Call c) {
        ObjectNode member = member(c.path.group(1));
        if (member == null) {
            return b.errors(404, "not_found");
        }
        ObjectNode data = b.object();
        data.set("member", member);
        ArrayNode memberships = data.putArray("team_memberships");
        List<String> teams = Profiles.teamIds(b, c.member);
        for (ObjectNode m : b.where("team_memberships", "member_id", member.get("id").asText())) {
            if (teams.contains(m.path("team_id").asText())) {
                memberships.add(m);
            }
        }
        ObjectNode reply = b.object();
        reply.set("data", data);
        return new BackendServer.Reply(200, reply);
    }

    // ---- helpers ----

    /** A message to the event's team ("notifications" {event_id, team_id, text}); none for an empty text. */
    private void notify(ObjectNode event, String text) {
        if (text != null && !text.trim().isEmpty()) {
            b.insert("notifications", b.object().put("event_id", event.get("id").asText()).put("team_id", event.path("team_id").asText()).put("text", text));
        }
    }

    /** Value fields of the request as they are; a season by id or new season_attributes is resolved by seasonTeam. */
    private static void copy(JsonNode in, ObjectNode event) {
        in.fields().forEachRemaining(f -> {
            if (f.getValue().isValueNode() && !f.getKey().equals("id")) {
                event.set(f.getKey(), f.getValue());
            }
        });
    }

    /**
     * The team of the event's season: season_id names a stored season; season_attributes {name, team_id}
     * makes one, or with no name stands for the team's current season.
     */
    private String seasonTeam(JsonNode in, ObjectNode event) {
        JsonNode attributes = in.path("season_attributes");
        String seasonId = in.path("season_id").asText(null);
        if (attributes.hasNonNull("team_id")) {
            ObjectNode team = b.get("teams", attributes.get("team_id").asText());
            seasonId = team == null ? null : team.path("current_season_id").asText(null);
            if (seasonId == null || !attributes.path("name").asText("").trim().isEmpty()) {
                ObjectNode season = b.insert("seasons", b.object().put("team_id", attributes.get("team_id").asText()).put("name", attributes.path("name").asText()));
                seasonId = season.get("id").asText();
            }
            event.put("season_id", seasonId);
        }
        ObjectNode season = seasonId != null ? b.get("seasons", seasonId) : null;
        if (season != null) {
            event.set("season", season);
        }
        return season == null ? null : season.path("team_id").asText();
    }

    ObjectNode withMember(ObjectNode node) {
        ObjectNode copy = node.deepCopy();
        copy.set("member", member(node.path("member_id").asText()));
        return copy;
    }

    ObjectNode member(String id) {
        return b.get("members", id);
    }

    /** The caller's id and his children's. */
    static List<String> family(ObjectNode member) {
        List<String> ids = new ArrayList<>();
        if (member != null) {
            ids.add(member.get("id").asText());
            member.path("child_ids").forEach(child -> ids.add(child.asText()));
        }
        return ids;
    }

    /** Clubs of the caller's teams and clubs he is a member of. */
    private List<String> clubIds(ObjectNode caller, List<String> teams) {
        List<String> clubs = new ArrayList<>();
        for (String teamId : teams) {
            clubs.add(b.get("teams", teamId).path("club_id").asText());
        }
        for (ObjectNode club : b.all("clubs")) {
            for (JsonNode m : club.path("club_memberships")) {
                if (family(caller).contains(m.path("member_id").asText())) {
                    clubs.add(club.get("id").asText());
                }
            }
        }
        return clubs;
    }

    /** ISO-8601 as the app's mapper writes it, "yyyy-MM-dd'T'HH:mm:ssZ" (a '+' may arrive as a space) or "yyyy-MM-dd". */
    static Date date(String text, boolean endOfDay) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            if (text.length() == 10) {
                Date day = new SimpleDateFormat("yyyy-MM-dd").parse(text);
                return endOfDay ? new Date(day.getTime() + 24 * 3600 * 1000L - 1) : day;
            }
            return new StdDateFormat().parse(text.replace(' ', '+'));
        } catch (ParseException e) {
            return null;
        }
    }
}
