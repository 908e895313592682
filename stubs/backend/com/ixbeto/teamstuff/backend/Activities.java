// Stand-in for the app's REST backend, not the real service: the activity feed, the member's
// engagement surveys and their answers, and today's events summary.
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Collections: "activities" (ActivityEvent JSON as the app reads it; a caller sees those of his
 * teams and those whose member_id or child_id is in his family), "member_engagements" {member_id,
 * type ("club" or "teamstuff"), engagement {id, name, logo_medium_url}} and "engagement_results"
 * {member_id, club_id, nps_score, comment}. A survey the member has answered is not offered again.
 */
final class Activities {

    private final BackendServer b;

    private Activities(BackendServer backend) {
        this.b = backend;
    }

    static Activities addRoutes(BackendServer b) {
        Activities a = new Activities(b);
        b.route("GET", "/data/activities", a::feed);
        b.route("POST", "/data/engagement-results", a::answer);
        b.route("GET", "/data/today-summary-events", a::today);
        return a;
    }

    /** ActivityEventsResponse: newest first, query_term matched in title and text, paged from page 0. */
    private synchronized BackendServer.Reply feed(BackendServer.Call c) {
        List<String> family = Events.family(c.member);
        List<String> teams = Profiles.teamIds(b, c.member);
        String query = c.query.get("query_term");
        List<ObjectNode> hits = new ArrayList<>();
        for (ObjectNode a : b.all("activities")) {
            boolean mine = teams.contains(a.path("team_id").asText()) || family.contains(a.path("member_id").asText())
                    || family.contains(a.path("child_id").asText());
            if (mine && (query == null || contains(a, "title", query) || contains(a, "text", query))) {
                hits.add(a);
            }
        }
        hits.sort((x, y) -> y.path("timestamp").asText().compareTo(x.path("timestamp").asText()));
        ObjectNode reply = page(b, hits, c);
        ArrayNode engagements = reply.putArray("member_engagements");
        for (ObjectNode e : b.where("member_engagements", "member_id", c.member.get("id").asText())) {
            if (!answered(c.member, e.path("engagement").path("id").asText(null))) {
                engagements.add(e);
            }
        }
        return new BackendServer.Reply(200, reply);
    }

    /** ElasticResponse fields for one page of the hits (page_num from 0, page_size). */
    static ObjectNode page(BackendServer b, List<ObjectNode> hits, BackendServer.Call c) {
        int page = Integer.parseInt(c.query.getOrDefault("page_num", "0"));
        int size = Math.max(1, Integer.parseInt(c.query.getOrDefault("page_size", "30")));
        ObjectNode reply = b.object().put("total_hits", hits.size()).put("page_num", page);
        reply.put("num_pages", Math.max(1, (hits.size() + size - 1) / size));
        ArrayNode results = reply.putArray("results");
        for (int i = page * size; i < Math.min(hits.size(), (page + 1) * size); i++) {
            results.add(hits.get(i));
        }
        return reply;
    }

    private static boolean contains(ObjectNode node, String field, String query) {
        return node.path(field).asText().toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    private boolean answered(ObjectNode member, String engagementId) {
        for (ObjectNode r : b.where("engagement_results", "member_id", member.get("id").asText())) {
            if (r.path("club_id").asText(null) == null ? engagementId == null : r.path("club_id").asText().equals(engagementId)) {
                return true;
            }
        }
        return false;
    }

    /** EngagementResultRequest {engagement_result: {member_id, club_id, nps_score, comment}}, stored for the caller. */
    private synchronized BackendServer.Reply answer(BackendServer.Call c) {
        if (c.body == null || !c.body.path("engagement_result").isObject()) {
            return b.errors(422, "invalid_request");
        }
        ObjectNode result = ((ObjectNode) c.body.get("engagement_result")).deepCopy();
        result.put("member_id", c.member.get("id").asText());
        b.insert("engagement_results", result);
        return new BackendServer.Reply(201, null);
    }

    /** TodaySummaryResponse {data: today's games and trainings of the caller's teams (each with its team), meta}. */
    private synchronized BackendServer.Reply today(BackendServer.Call c) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        Date start = day.getTime();
        day.add(Calendar.DAY_OF_MONTH, 1);
        Date end = day.getTime();
        List<ObjectNode> events = new ArrayList<>();
        for (String teamId : Profiles.teamIds(b, c.member)) {
            for (String kind : new String[]{"games", "trainings"}) {
                for (ObjectNode e : b.where(kind, "team_id", teamId)) {
                    Date at = Events.date(e.path("date_and_time").asText(null), false);
                    if (at != null && !at.before(start) && at.before(end)) {
                        ObjectNode v = e.deepCopy();
                        v.set("team", b.object().put("id", teamId).put("name", b.get("teams", teamId).path("name").asText()));
                        events.add(v);
                    }
                }
            }
        }
        events.sort((x, y) -> Events.date(x.get("date_and_time").asText(), false).compareTo(Events.date(y.get("date_and_time").asText(), false)));
        ObjectNode reply = b.object();
        reply.putArray("data").addAll(events);
        Date next = null;
        for (ObjectNode e : events) {
            Date at = Events.date(e.get("date_and_time").asText(), false);
            next = next == null && at.after(new Date()) ? at : next;
        }
        ObjectNode meta = reply.putObject("meta").put("current_user_is_pro", Profiles.isPro(c.member));
        meta.put("current_user_is_onboarding", c.member.path("member_is_onboarding").asBoolean());
        meta.set("next_event_whistle_time", b.mapper.valueToTree(next));
        return new BackendServer.Reply(200, reply);
    }
}
