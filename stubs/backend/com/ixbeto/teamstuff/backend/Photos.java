// Stand-in for the app's REST backend, not the real service: team photos (search by date range,
// text or batch; create an upload job; edit; delete) and the upload url the app PUTs each file to.
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Collection "photos" {team_id, member_id (uploader), batch_id, event_id, title, description,
 * user_file_name, status, created_at, thumbnail_url, optimised_url}. A photo is "pending" until its
 * file arrives at the upload url, then "processed". A caller sees the photos of his teams; he may
 * edit and delete those he uploaded.
 */
final class Photos {

    private final BackendServer b;

    private Photos(BackendServer backend) {
        this.b = backend;
    }

    static Photos addRoutes(BackendServer b) {
        Photos p = new Photos(b);
        b.route("GET", "/data/photos", p::search);
        b.route("POST", "/data/photos", p::create);
        b.route("PUT", "/data/photos/(\\d+)", p::update);
        b.route("DELETE", "/data/photos/(\\d+)", p::delete);
        // the events a batch of photos may belong to (the upload wizard's event picker)
        b.route("GET", "/data/teams/(\\d+)/events/search", p::teamEvents);
        // a presigned storage url: the uploader sends no token
        b.openRoute("PUT", "/uploads/photos/(\\d+)", p::upload);
        return p;
    }

    /** PhotosResponse: newest first within [start_date, end_date), matching query_term and batch_id; previous_photo_datetime is the newest older photo's. */
    private synchronized BackendServer.Reply search(BackendServer.Call c) {
        Date start = Events.date(c.query.get("start_date"), false);
        Date end = Events.date(c.query.get("end_date"), false);
        String query = c.query.get("query_term");
        String batch = c.query.get("batch_id");
        List<String> teams = Profiles.teamIds(b, c.member);
        List<ObjectNode> hits = new ArrayList<>();
        Date previous = null;
        for (ObjectNode photo : b.all("photos")) {
            Date at = Events.date(photo.path("created_at").asText(), false);
            boolean visible = teams.contains(photo.path("team_id").asText()) && (batch == null || batch.equals(photo.path("batch_id").asText()))
                    && (query == null || matches(photo, query));
            if (visible && start != null && at.before(start)) {
                previous = previous == null || at.after(previous) ? at : previous;
            } else if (visible && (end == null || at.before(end))) {
                hits.add(view(photo, c.member));
            }
        }
        hits.sort((x, y) -> Events.date(y.get("created_at").asText(), false).compareTo(Events.date(x.get("created_at").asText(), false)));
        ObjectNode reply = Activities.page(b, hits, c);
        reply.set("previous_photo_datetime", b.mapper.valueToTree(previous));
        return new BackendServer.Reply(200, reply);
    }

    private static boolean matches(ObjectNode photo, String query) {
        String q = query.toLowerCase(Locale.ROOT);
        return photo.path("title").asText().toLowerCase(Locale.ROOT).contains(q)
                || photo.path("description").asText().toLowerCase(Locale.ROOT).contains(q);
    }

    private ObjectNode view(ObjectNode photo, ObjectNode caller) {
        boolean own = photo.path("member_id").asText().equals(caller.get("id").asText());
        return photo.deepCopy().put("current_user_can_edit", own).put("current_user_can_delete", own);
    }

    /** PhotoJobRequest {photo: {team_id, batch_id, event_id, title, description, user_file_name}} -> PhotoJobResponse {photo, upload_url}. */
    private synchronized BackendServer.Reply create(BackendServer.Call c) {
        ObjectNode request = c.body == null ? null : (ObjectNode) c.body.get("photo");
        if (request == null || !Profiles.teamIds(b, c.member).contains(request.path("team_id").asText())) {
            return b.errors(422, "invalid_team");
        }
        String id = c.member.get("id").asText();
        int limit = Profiles.isPro(c.member) ? Profiles.PRO_PHOTO_LIMIT : Profiles.PHOTO_LIMIT;
        if (b.where("photos", "member_id", id).size() >= limit) {
            return b.errors(422, "photo_upload_limit_reached");
        }
        ObjectNode photo = request.deepCopy().put("member_id", id).put("status", "pending");
        if (!photo.hasNonNull("batch_id")) {
            photo.put("batch_id", UUID.randomUUID().toString());
        }
        photo.set("created_at", b.mapper.valueToTree(new Date()));
        photo = b.insert("photos", photo);
        photo.put("job_id", photo.get("id").asText());
        ObjectNode reply = b.object();
        reply.set("photo", view(photo, c.member));
        reply.put("upload_url", b.url() + "/uploads/photos/" + photo.get("id").asText());
        return new BackendServer.Reply(201, reply);
    }

    /** The file itself (its bytes, sent without a content type): stored in "files" with the type of its user_file_name; the photo is processed and its urls point at the file. */
    private synchronized BackendServer.Reply upload(BackendServer.Call c) {
        ObjectNode photo = b.get("photos", c.path.group(1));
        if (photo == null || !"pending".equals(photo.path("status").asText()) || c.raw.length == 0) {
            return b.errors(photo == null ? 404 : 422, "invalid_upload");
        }
        ObjectNode file = Profiles.storeFile(b, b.get("members", photo.get("member_id").asText()),
                URLConnection.guessContentTypeFromName(photo.path("user_file_name").asText()), c.raw);
        String url = b.url() + "/files/" + file.get("id").asText();
        photo.put("status", "processed").put("thumbnail_url", url).put("optimised_url", url);
        return new BackendServer.Reply(200, null);
    }

    /** PhotoRequest {title, description, ...}: the uploader edits title and description. */
    private synchronized BackendServer.Reply update(BackendServer.Call c) {
        ObjectNode photo = own(c);
        if (photo == null || c.body == null) {
            return b.errors(404, "not_found");
        }
        for (String field : new String[]{"title", "description", "event_id"}) {
            if (c.body.has(field)) {
                photo.set(field, c.body.get(field));
            }
        }
        photo.set("updated_at", b.mapper.valueToTree(new Date()));
        return new BackendServer.Reply(200, view(photo, c.member));
    }

    private synchronized BackendServer.Reply delete(BackendServer.Call c) {
        if (own(c) == null) {
            return b.errors(404, "not_found");
        }
        b.remove("photos", c.path.group(1));
        return new BackendServer.Reply(204, null);
    }

    private ObjectNode own(BackendServer.Call c) {
        ObjectNode photo = b.get("photos", c.path.group(1));
        return photo != null && photo.path("member_id").asText().equals(c.member.get("id").asText()) ? photo : null;
    }

    /**
     * ElasticEventsResponse of the team's games and trainings (club events of its club when asked), newest first:
     * event_types (game,training,club_event; absent = all), exclude_bye_games, start_date / end_date (yyyy-MM-dd,
     * whole days), query_term in the opposition, name or location.
     */
    private synchronized BackendServer.Reply teamEvents(BackendServer.Call c) {
        String teamId = c.path.group(1);
        ObjectNode team = b.get("teams", teamId);
        if (team == null || !Profiles.teamIds(b, c.member).contains(teamId)) {
            return b.errors(404, "not_found");
        }
        String types = c.query.getOrDefault("event_types", "game,training,club_event");
        Date start = Events.date(c.query.get("start_date"), false);
        Date end = Events.date(c.query.get("end_date"), true);
        String query = c.query.get("query_term");
        List<ObjectNode> hits = new ArrayList<>();
        List<ObjectNode> candidates = new ArrayList<>();
        if (types.contains("game")) {
            candidates.addAll(b.where("games", "team_id", teamId));
        }
        if (types.contains("training")) {
            candidates.addAll(b.where("trainings", "team_id", teamId));
        }
        if (types.contains("club_event") && team.hasNonNull("club_id")) {
            candidates.addAll(b.where("club_events", "club_id", team.get("club_id").asText()));
        }
        for (ObjectNode e : candidates) {
            Date at = Events.date(e.path("date_and_time").asText(null), false);
            boolean bye = "true".equals(c.query.get("exclude_bye_games")) && e.path("bye").asBoolean();
            String text = (e.path("opposition").asText() + " " + e.path("name").asText() + " " + e.path("location_name").asText()).toLowerCase(Locale.ROOT);
            if (at != null && !bye && (start == null || !at.before(start)) && (end == null || !at.after(end))
                    && (query == null || text.contains(query.toLowerCase(Locale.ROOT)))) {
                ObjectNode v = e.deepCopy();
                v.set("team", b.object().put("id", teamId).put("name", team.path("name").asText()));
                hits.add(v);
            }
        }
        hits.sort((x, y) -> Events.date(y.get("date_and_time").asText(), false).compareTo(Events.date(x.get("date_and_time").asText(), false)));
        return new BackendServer.Reply(200, Activities.page(b, hits, c));
    }
}
