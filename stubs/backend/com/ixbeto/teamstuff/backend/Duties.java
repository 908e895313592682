// Stand-in for the app's REST backend, not the real service: event duties (who brings the oranges),
// their assignment, automatic assignment and transfers between members.
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Collections: "duties" {event_id, member_id, name} and "duty_transfers" {duty_id, from_member_id,
 * to_member_id, status}. A duty is answered with its member and its transfers.
 */
final class Duties {

    private final BackendServer b;
    private final Events events;

    private Duties(BackendServer backend, Events events) {
        this.b = backend;
        this.events = events;
    }

    static void addRoutes(BackendServer b, Events events) {
        Duties d = new Duties(b, events);
        b.route("GET", "/data/events/(\\d+)/duties", d::ofEvent);
        b.route("GET", "/data/duties", d::mine);
        b.route("POST", "/data/duties", d::save);
        b.route("PUT", "/data/duties/(\\d+)", d::save);
        b.route("DELETE", "/data/duties/(\\d+)", d::delete);
        b.route("GET", "/data/seasons/(\\d+)/duties/autoassign", d::autoAssign);
        // DutyService.updateDuties is a PATCH that the app sends as PUT (HttpService.patch).
        b.route("PUT", "/data/teams/(\\d+)/duties/update", d::choose);
        b.route("PATCH", "/data/teams/(\\d+)/duties/update", d::choose);
        b.route("POST", "/data/duties/(\\d+)/duty-transfers", d::transfer);
        b.route("PUT", "/data/duty-transfers/(\\d+)/(accept|decline)", d::answer);
        b.route("GET", "/data/teams/(\\d+)/duty-names", d::names);
    }

    /** String[]: the names the team's duties have had, each once. */
    private synchronized BackendServer.Reply names(BackendServer.Call c) {
        ArrayNode out = b.mapper.createArrayNode();
        java.util.Set<String> seen = new java.util.LinkedHashSet<>();
        for (ObjectNode duty : b.all("duties")) {
            ObjectNode event = events.event(duty.path("event_id").asText());
            if (event != null && c.path.group(1).equals(event.path("team_id").asText()) && seen.add(duty.path("name").asText())) {
                out.add(duty.path("name").asText());
            }
        }
        return new BackendServer.Reply(200, out);
    }

    /** The duty with its member, the name he goes by and its transfers. */
    private ObjectNode view(ObjectNode duty) {
        ObjectNode v = events.withMember(duty);
        if (v.hasNonNull("member")) {
            v.put("player_name", v.get("member").path("nickname").asText());
        }
        ArrayNode transfers = v.putArray("duty_transfers");
        for (ObjectNode t : b.where("duty_transfers", "duty_id", duty.get("id").asText())) {
            transfers.add(transfer(t));
        }
        return v;
    }

    private ObjectNode transfer(ObjectNode t) {
        ObjectNode v = t.deepCopy();
        v.set("from_member", events.member(t.path("from_member_id").asText()));
        v.set("to_member", events.member(t.path("to_member_id").asText()));
        return v;
    }

    /** Duty[] of the event. */
    private synchronized BackendServer.Reply ofEvent(BackendServer.Call c) {
        if (events.event(c.path.group(1)) == null) {
            return b.errors(404, "not_found");
        }
        ArrayNode out = b.mapper.createArrayNode();
        b.where("duties", "event_id", c.path.group(1)).forEach(duty -> out.add(view(duty)));
        return new BackendServer.Reply(200, out);
    }

    /**
     * Duty[] of the caller's family, each with its event and team: current (upcoming) and history (past)
     * as asked; include_unassigned_duties adds the open duties of their teams, include_incoming_duties
     * those offered to them by a pending transfer.
     */
    private synchronized BackendServer.Reply mine(BackendServer.Call c) {
        List<String> family = Events.family(c.member);
        List<String> teams = Profiles.teamIds(b, c.member);
        boolean current = "true".equals(c.query.get("current"));
        boolean history = "true".equals(c.query.get("history"));
        Date now = new Date();
        ArrayNode out = b.mapper.createArrayNode();
        for (ObjectNode duty : b.all("duties")) {
            ObjectNode event = events.event(duty.path("event_id").asText());
            if (event == null || !teams.contains(event.path("team_id").asText())) {
                continue;
            }
            boolean past = Events.date(event.path("date_and_time").asText(), false).before(now);
            boolean incoming = false;
            for (ObjectNode t : b.where("duty_transfers", "duty_id", duty.get("id").asText())) {
                incoming |= "pending".equals(t.path("status").asText()) && family.contains(t.path("to_member_id").asText());
            }
            boolean wanted = family.contains(duty.path("member_id").asText())
                    || ("true".equals(c.query.get("include_unassigned_duties")) && !duty.hasNonNull("member_id"))
                    || ("true".equals(c.query.get("include_incoming_duties")) && incoming);
            if (wanted && ((current && !past) || (history && past) || (!current && !history))) {
                ObjectNode v = view(duty);
                v.set("event", events.view(event, c.member, false));
                v.set("team", b.get("teams", event.path("team_id").asText()));
                out.add(v);
            }
        }
        return new BackendServer.Reply(200, out);
    }

    /** DutyUpdateRequest {id, event_id, member_id, name}: a new duty, or a change of name and member. */
    private synchronized BackendServer.Reply save(BackendServer.Call c) {
        ObjectNode duty;
        if (c.path.groupCount() > 0) {
            duty = b.get("duties", c.path.group(1));
            if (duty == null) {
                return b.errors(404, "not_found");
            }
        } else {
            ObjectNode event = c.text("event_id") == null ? null : events.event(c.text("event_id"));
            if (event == null || c.text("name") == null || c.text("name").trim().isEmpty()) {
                return b.errors(422, "invalid_duty");
            }
            duty = b.insert("duties", b.object().put("event_id", c.text("event_id")));
        }
        if (c.text("name") != null) {
            duty.put("name", c.text("name"));
        }
        duty.set("member_id", c.body.get("member_id"));
        return new BackendServer.Reply(200, view(duty));
    }

    private synchronized BackendServer.Reply delete(BackendServer.Call c) {
        if (!b.remove("duties", c.path.group(1))) {
            return b.errors(404, "not_found");
        }
        return new BackendServer.Reply(200, null);
    }

    /**
     * Duty[]: the open duties of the given events (event_ids, comma-separated), each with a suggested
     * member: of the season's team players (and managers / coaches when included), the one holding the
     * fewest duties in the season so far; ties go to a random one, so asking again may suggest others.
     * Nothing is stored.
     */
    private synchronized BackendServer.Reply autoAssign(BackendServer.Call c) {
        ObjectNode season = b.get("seasons", c.path.group(1));
        if (season == null) {
            return b.errors(404, "not_found");
        }
        String teamId = season.path("team_id").asText();
        List<String> candidates = new ArrayList<>();
        for (ObjectNode m : b.where("team_memberships", "team_id", teamId)) {
            String type = m.path("member_type").asText();
            boolean wanted = type.equals("player") || (type.equals("manager") && "true".equals(c.query.get("include_managers")))
                    || (type.equals("coach") && "true".equals(c.query.get("include_coaches")));
            if (wanted && !candidates.contains(m.get("member_id").asText())) {
                candidates.add(m.get("member_id").asText());
            }
        }
        java.util.Collections.shuffle(candidates);
        List<String> held = new ArrayList<>();
        for (ObjectNode duty : b.all("duties")) {
            ObjectNode event = events.event(duty.path("event_id").asText());
            if (event != null && c.path.group(1).equals(event.path("season_id").asText()) && duty.hasNonNull("member_id")) {
                held.add(duty.get("member_id").asText());
            }
        }
        ArrayNode out = b.mapper.createArrayNode();
        String ids = c.query.getOrDefault("event_ids", "");
        for (String eventId : ids.split(",")) {
            for (ObjectNode duty : b.where("duties", "event_id", eventId.trim())) {
                if (duty.hasNonNull("member_id") || candidates.isEmpty()) {
                    continue;
                }
                String pick = candidates.get(0);
                for (String candidate : candidates) {
                    pick = count(held, candidate) < count(held, pick) ? candidate : pick;
                }
                held.add(pick);
                ObjectNode suggestion = view(duty);
                suggestion.put("member_id", pick);
                suggestion.set("member", events.member(pick));
                out.add(suggestion);
            }
        }
        return new BackendServer.Reply(200, out);
    }

    private static int count(List<String> list, String value) {
        int n = 0;
        for (String item : list) {
            n += item.equals(value) ? 1 : 0;
        }
        return n;
    }

    /**
     * ChooseDutyRequest {duties: [{id, member_id}]}: assigns (or with a null member frees) each duty of the
     * team. A player may take a duty for his family or give it up; only a coach or manager may assign others.
     */
    private synchronized BackendServer.Reply choose(BackendServer.Call c) {
        String teamId = c.path.group(1);
        boolean admin = Teams.isAdmin(b, teamId, c.member);
        List<String> family = Events.family(c.member);
        ObjectNode reply = b.object();
        ArrayNode done = reply.putArray("duties");
        ArrayNode errors = reply.putArray("errors");
        for (JsonNode in : c.body.path("duties")) {
            ObjectNode duty = b.get("duties", in.path("id").asText());
            ObjectNode event = duty == null ? null : events.event(duty.path("event_id").asText());
            if (event == null || !teamId.equals(event.path("team_id").asText())) {
                errors.addObject().put("id", in.path("id").asText()).putArray("errors").add("not_found");
                continue;
            }
            String to = in.hasNonNull("member_id") ? in.get("member_id").asText() : null;
            boolean own = (to == null || family.contains(to)) && (!duty.hasNonNull("member_id") || family.contains(duty.get("member_id").asText()));
            if (!admin && !own) {
                errors.addObject().put("id", duty.get("id").asText()).putArray("errors").add("players_cant_reassign_duties");
                continue;
            }
            duty.put("member_id", to);
            done.add(view(duty));
        }
        return new BackendServer.Reply(200, reply);
    }

    /** DutyTransferRequest {duty_transfer: {to_member_id}}: a pending offer of the duty to another member. */
    private synchronized BackendServer.Reply transfer(BackendServer.Call c) {
        ObjectNode duty = b.get("duties", c.path.group(1));
        String to = c.body.path("duty_transfer").path("to_member_id").asText(null);
        if (duty == null || to == null || events.member(to) == null) {
            return b.errors(422, "invalid_transfer");
        }
        ObjectNode t = b.object();
        t.put("duty_id", duty.get("id").asText());
        t.put("from_member_id", duty.path("member_id").asText(c.member.get("id").asText()));
        t.put("to_member_id", to);
        t.put("status", "pending");
        t.set("created_at", b.mapper.valueToTree(new Date()));
        t = b.insert("duty_transfers", t);
        ObjectNode v = transfer(t);
        v.set("duty", view(duty));
        return new BackendServer.Reply(201, v);
    }

    /** The receiver accepts (the duty becomes his) or declines. */
    private synchronized BackendServer.Reply answer(BackendServer.Call c) {
        ObjectNode t = b.get("duty_transfers", c.path.group(1));
        if (t == null || !"pending".equals(t.path("status").asText())) {
            return b.errors(404, "not_found");
        }
        boolean accept = c.path.group(2).equals("accept");
        t.put("status", accept ? "accepted" : "declined");
        t.set(accept ? "accepted_at" : "declined_at", b.mapper.valueToTree(new Date()));
        ObjectNode duty = b.get("duties", t.get("duty_id").asText());
        if (accept && duty != null) {
            duty.put("member_id", t.get("to_member_id").asText());
        }
        ObjectNode v = transfer(t);
        v.set("duty", duty == null ? null : view(duty));
        return new BackendServer.Reply(200, v);
    }
}
