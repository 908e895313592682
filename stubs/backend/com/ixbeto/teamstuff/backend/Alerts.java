// Stand-in for the app's REST backend, not the real service: the member's alerts, worked out from
// what the store holds (invitations, games of the coming week, unread team and club messages).
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;
import java.util.List;

/**
 * AlertsResponse: pending_invite_alerts (open team invitations to the caller's e-mail),
 * game_alerts (games of the next 7 days where a family member has not answered:
 * "availability_alert", or, for a coach or manager, a team-mate: "admin_availability_alert"),
 * club_event_alerts (club events of the next 7 days of the caller's clubs: his teams' and his club memberships'), team_alerts (teams
 * with messages the caller has not read) and club_alerts (club messages he has not read).
 */
final class Alerts {

    static final long WEEK = 7 * 24 * 3600 * 1000L;

    private final BackendServer b;

    private Alerts(BackendServer backend) {
        this.b = backend;
    }

    static Alerts addRoutes(BackendServer b) {
        Alerts a = new Alerts(b);
        b.route("GET", "/data/alerts", a::alerts);
        return a;
    }

    private synchronized BackendServer.Reply alerts(BackendServer.Call c) {
        ObjectNode me = c.member;
        String myId = me.get("id").asText();
        List<String> family = Events.family(me);
        List<String> teams = Profiles.teamIds(b, me);
        ObjectNode reply = b.object();
        ArrayNode invites = reply.putArray("pending_invite_alerts");
        for (ObjectNode i : b.all("team_invitations")) {
            if (!i.path("accepted").asBoolean() && i.path("email").asText().equalsIgnoreCase(me.path("email").asText())) {
                ObjectNode v = i.deepCopy();
                if (v.path("child_name").isTextual()) {
                    v.putArray("child_name").add(i.get("child_name").asText());
                }
                invites.add(v.set("team", b.get("teams", i.path("team_id").asText())));
            }
        }
        Date now = new Date();
        ArrayNode games = reply.putArray("game_alerts");
        ArrayNode clubEvents = reply.putArray("club_event_alerts");
        ArrayNode teamAlerts = reply.putArray("team_alerts");
        List<String> clubs = new java.util.ArrayList<>();
        for (String teamId : teams) {
            ObjectNode team = b.get("teams", teamId);
            if (team.hasNonNull("club_id") && !clubs.contains(team.get("club_id").asText())) {
                clubs.add(team.get("club_id").asText());
            }
            boolean admin = Teams.isAdmin(b, teamId, me);
            for (ObjectNode game : b.where("games", "team_id", teamId)) {
                Date at = Events.date(game.path("date_and_time").asText(null), false);
                if (at != null && at.after(now) && at.getTime() - now.getTime() < WEEK && !game.path("cancelled").asBoolean()) {
                    ObjectNode v = withEntries(game, family, team);
                    ArrayNode codes = v.putArray("alerts");
                    boolean mine = false;
                    boolean anyone = false;
                    for (JsonNode e : v.get("roster_entries")) {
                        boolean open = "no_response".equals(e.path("status").asText("no_response"));
                        mine |= open && family.contains(e.path("member_id").asText());
                        anyone |= open;
                    }
                    if (mine) {
                        codes.add("availability_alert");
                    }
                    if (admin && anyone) {
                        codes.add("admin_availability_alert");
                    }
                    if (codes.size() > 0) {
                        games.add(v);
                    }
                }
            }
            ArrayNode messages = b.mapper.createArrayNode();
            for (ObjectNode message : b.where("team_messages", "team_id", teamId)) {
                for (ObjectNode read : b.where("team_message_reads", "message_id", message.get("id").asText())) {
                    if (read.path("member_id").asText().equals(myId) && !read.path("read").asBoolean()) {
                        messages.add(message.deepCopy().put("guid", read.get("id").asText()).put("read", false)
                                .set("member", b.get("members", message.path("member_id").asText())));
                    }
                }
            }
            if (messages.size() > 0) {
                ObjectNode v = team.deepCopy().put("current_member_is_admin_of_team", admin);
                v.putArray("alerts").add("messages");
                teamAlerts.add(v.set("messages", messages));
            }
        }
        for (ObjectNode club : b.all("clubs")) {
            for (JsonNode m : club.path("club_memberships")) {
                if (family.contains(m.path("member_id").asText()) && !clubs.contains(club.get("id").asText())) {
                    clubs.add(club.get("id").asText());
                }
            }
        }
        for (ObjectNode event : b.all("club_events")) {
            Date at = Events.date(event.path("date_and_time").asText(null), false);
            if (clubs.contains(event.path("club_id").asText()) && at != null && at.after(now) && at.getTime() - now.getTime() < WEEK) {
                ObjectNode club = b.get("clubs", event.path("club_id").asText());
                clubEvents.add(withEntries(event, family, null).set("club", b.object().put("id", club.get("id").asText()).put("name", club.path("name").asText())));
            }
        }
        ArrayNode clubAlerts = reply.putArray("club_alerts");
        for (ObjectNode message : b.all("club_messages")) {
            boolean read = false;
            for (ObjectNode mark : b.where("club_message_reads", "message_id", message.get("id").asText())) {
                read |= mark.path("member_id").asText().equals(myId);
            }
            if (!read && clubs.contains(message.path("club_id").asText())) {
                clubAlerts.add(message.deepCopy().put("guid", message.get("id").asText()));
            }
        }
        return new BackendServer.Reply(200, reply);
    }

    /** The event with its team, all its roster entries and the family's own (each with its member). */
    private ObjectNode withEntries(ObjectNode event, List<String> family, ObjectNode team) {
        ObjectNode v = event.deepCopy();
        if (team != null) {
            v.set("team", b.object().put("id", team.get("id").asText()).put("name", team.path("name").asText()));
        }
        ArrayNode all = v.putArray("roster_entries");
        ArrayNode mine = v.putArray("member_roster_entries");
        for (ObjectNode entry : b.where("roster_entries", "event_id", event.get("id").asText())) {
            ObjectNode e = entry.deepCopy();
            e.set("member", b.get("members", entry.path("member_id").asText()));
            all.add(e);
            if (family.contains(entry.path("member_id").asText())) {
                mine.add(e);
            }
        }
        return v;
    }
}
