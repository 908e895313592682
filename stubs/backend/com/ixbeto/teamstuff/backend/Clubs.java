// Stand-in for the app's REST backend, not the real service: clubs, their teams, games, sponsors
// and messages.
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;
import java.util.List;

/**
 * Collection "clubs" holds the Club JSON (name, sponsors, banner_urls, club_memberships [{member_id,
 * member_type}], ...); a team belongs to a club through its club_id. "club_messages" holds the
 * messages and "club_message_reads" {message_id, member_id} who has read them. Games come from the
 * "games" collection (team_id, date_and_time).
 */
final class Clubs {

    private final BackendServer b;
    private final Teams teams;

    private Clubs(BackendServer backend, Teams teams) {
        this.b = backend;
        this.teams = teams;
    }

    static void addRoutes(BackendServer b, Teams teams) {
        Clubs c = new Clubs(b, teams);
        String club = "/data/clubs/(\\d+)";
        b.route("GET", "/data/clubs", c::list);
        b.route("GET", club, call -> c.reply(call, c.club(call.path.group(1))));
        b.route("GET", club + "/teams", c::clubTeams);
        b.route("GET", club + "/teams/(\\d+)", c::clubTeam);
        b.route("GET", club + "/games", c::games);
        b.route("GET", club + "/sponsor-slots", c::sponsors);
        b.route("GET", club + "/messages", c::messages);
        b.route("POST", club + "/messages", c::postMessage);
        b.route("PUT", "/data/club-message-reads/(\\d+)", c::markRead);
    }

    /** Club[]: the clubs the caller (or a child) is a member of, or has a team in. */
    private synchronized BackendServer.Reply list(BackendServer.Call call) {
        List<String> family = Events.family(call.member);
        List<String> teamIds = Teams.teamIdsOf(b, family);
        ArrayNode clubs = b.mapper.createArrayNode();
        for (ObjectNode club : b.all("clubs")) {
            boolean in = false;
            for (JsonNode m : club.path("club_memberships")) {
                in |= family.contains(m.path("member_id").asText());
            }
            for (String teamId : teamIds) {
                in |= club.get("id").asText().equals(teams.team(teamId).path("club_id").asText());
            }
            if (in) {
                clubs.add(view(club));
            }
        }
        return new BackendServer.Reply(200, clubs);
    }

    /** The club with its memberships' members and its teams. */
    private ObjectNode view(ObjectNode club) {
        ObjectNode v = club.deepCopy();
        for (JsonNode m : v.withArray("club_memberships")) {
            ((ObjectNode) m).set("member", b.get("members", m.path("member_id").asText()));
        }
        v.set("teams", teams.array(b.where("teams", "club_id", club.get("id").asText())));
        return v;
    }

    private ObjectNode club(String id) {
        return b.get("clubs", id);
    }

    private BackendServer.Reply reply(BackendServer.Call call, ObjectNode club) {
        return club == null ? b.errors(404, "not_found") : new BackendServer.Reply(200, view(club));
    }

    /** ClubTeamsResponse {teams}: every team of the club, with its memberships and next_games (its games to come, soonest first). */
    private synchronized BackendServer.Reply clubTeams(BackendServer.Call call) {
        if (club(call.path.group(1)) == null) {
            return b.errors(404, "not_found");
        }
        ObjectNode reply = b.object();
        ArrayNode list = reply.putArray("teams");
        String now = b.mapper.valueToTree(new Date()).asText();
        for (ObjectNode team : b.where("teams", "club_id", call.path.group(1))) {
            ObjectNode v = teams.view(team, call.member);
            List<ObjectNode> next = b.where("games", "team_id", team.get("id").asText());
            next.removeIf(g -> g.path("date_and_time").asText("").compareTo(now) < 0);
            next.sort((x, y) -> x.path("date_and_time").asText().compareTo(y.path("date_and_time").asText()));
            v.set("next_games", teams.array(next));
            list.add(v);
        }
        return new BackendServer.Reply(200, reply);
    }

    private synchronized BackendServer.Reply clubTeam(BackendServer.Call call) {
        ObjectNode team = teams.team(call.path.group(2));
        if (team == null || !call.path.group(1).equals(team.path("club_id").asText())) {
            return b.errors(404, "not_found");
        }
        return new BackendServer.Reply(200, teams.view(team, call.member));
    }

    /** ClubScheduleResponse {start_date, end_date, games (each with its team)}: the club teams' games on the days from start_date to end_date (yyyy-MM-dd). */
    private synchronized BackendServer.Reply games(BackendServer.Call call) {
        String start = call.query.getOrDefault("start_date", "");
        String end = call.query.getOrDefault("end_date", "");
        ObjectNode reply = b.object();
        reply.put("start_date", start);
        reply.put("end_date", end);
        ArrayNode games = reply.putArray("games");
        for (ObjectNode team : b.where("teams", "club_id", call.path.group(1))) {
            for (ObjectNode game : b.where("games", "team_id", team.get("id").asText())) {
                String day = game.path("date_and_time").asText("");
                day = day.length() >= 10 ? day.substring(0, 10) : day;
                if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                    games.add(game.deepCopy().set("team", team));
                }
            }
        }
        return new BackendServer.Reply(200, reply);
    }

    /** ClubSponsorsResponse[]: one slot, "mobile", with the club's sponsors. */
    private synchronized BackendServer.Reply sponsors(BackendServer.Call call) {
        ObjectNode club = club(call.path.group(1));
        if (club == null) {
            return b.errors(404, "not_found");
        }
        ArrayNode slots = b.mapper.createArrayNode();
        ObjectNode slot = slots.addObject();
        slot.put("name", call.query.getOrDefault("name", "mobile"));
        slot.set("sponsors", club.withArray("sponsors"));
        return new BackendServer.Reply(200, slots);
    }

    /** ClubMessage[], newest first, with the caller's read flag. */
    private synchronized BackendServer.Reply messages(BackendServer.Call call) {
        List<ObjectNode> list = b.where("club_messages", "club_id", call.path.group(1));
        ArrayNode reply = b.mapper.createArrayNode();
        for (int i = list.size() - 1; i >= 0; i--) {
            ObjectNode v = list.get(i).deepCopy();
            v.set("member", b.get("members", v.path("member_id").asText()));
            boolean read = v.path("member_id").asText().equals(call.member.get("id").asText());
            for (ObjectNode mark : b.where("club_message_reads", "message_id", v.get("id").asText())) {
                read |= mark.get("member_id").asText().equals(call.member.get("id").asText());
            }
            v.put("read", read);
            reply.add(v);
        }
        return new BackendServer.Reply(200, reply);
    }

    /** AddClubMessageRequest {club_message: {text, send_to_*, expires_at}}: only a club manager may post. */
    private synchronized BackendServer.Reply postMessage(BackendServer.Call call) {
        ObjectNode club = club(call.path.group(1));
        if (club == null) {
            return b.errors(404, "not_found");
        }
        boolean manager = false;
        for (JsonNode m : club.path("club_memberships")) {
            manager |= "manager".equals(m.path("member_type").asText()) && m.path("member_id").asText().equals(call.member.get("id").asText());
        }
        JsonNode in = call.body == null ? b.object() : call.body.path("club_message");
        if (!manager) {
            return b.errors(422, "not_club_manager");
        }
        if (in.path("text").asText("").trim().isEmpty()) {
            return b.errors(422, "invalid_message");
        }
        ObjectNode message = ((ObjectNode) in).deepCopy();
        message.remove("id");
        message.put("club_id", club.get("id").asText());
        message.put("club_name", club.path("name").asText());
        message.put("member_id", call.member.get("id").asText());
        message.set("created_at", b.mapper.valueToTree(new Date()));
        message = b.insert("club_messages", message);
        ObjectNode v = message.deepCopy();
        v.set("member", call.member);
        return new BackendServer.Reply(201, v);
    }

    private synchronized BackendServer.Reply markRead(BackendServer.Call call) {
        if (b.get("club_messages", call.path.group(1)) == null) {
            return b.errors(404, "not_found");
        }
        ObjectNode mark = b.object();
        mark.put("message_id", call.path.group(1));
        mark.put("member_id", call.member.get("id").asText());
        b.insert("club_message_reads", mark);
        return new BackendServer.Reply(200, null);
    }
}
