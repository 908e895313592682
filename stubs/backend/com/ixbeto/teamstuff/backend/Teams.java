// Stand-in for the app's REST backend, not the real service: teams, their memberships, invitations,
// seasons, resources and messages, and the member's profiles overview built from them.
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Collections: "teams" (the team's own fields), "team_memberships" {team_id, member_id, member_type,
 * player_name, ...}, "team_invitations" {team_id, guid, email, member_type, child_name, accepted},
 * "seasons" {team_id, name}, "team_resources", "team_messages" and "team_message_reads" {message_id,
 * member_id, read}. A team is answered with its memberships (each with its member), its open
 * invitations and the caller's admin flags.
 */
final class Teams {

    /** File extensions the server refuses for team documents. */
    static final String[] UNSUPPORTED_EXTENSIONS = {"exe", "bat", "apk"};

    private final BackendServer b;

    private Teams(BackendServer backend) {
        this.b = backend;
    }

    static Teams addRoutes(BackendServer b) {
        Teams t = new Teams(b);
        String team = "/data/teams/(\\d+)";
        b.route("GET", "/data/teams", t::list);
        b.route("POST", "/data/teams", t::create);
        b.route("GET", team, c -> t.reply(t.team(c.path.group(1)), c));
        b.route("PUT", team, t::update);
        b.route("GET", team + "/info", t::info);
        b.route("POST", team + "/logo", t::logo);
        b.route("GET", team + "/seasons", c -> new BackendServer.Reply(200, t.array(b.where("seasons", "team_id", c.path.group(1)))));
        b.route("GET", team + "/recent-messages", t::messages);
        b.route("GET", team + "/resources", t::resources);
        b.route("POST", team + "/resources", t::addResource);
        b.route("PUT", team + "/resources/(\\d+)", t::updateResource);
        // a presigned storage url: the uploader sends no token
        b.openRoute("PUT", "/uploads/team-resources/(\\d+)", t::upload);
        b.route("DELETE", team + "/resources/(\\d+)", c -> t.ok(b.remove("team_resources", c.path.group(2))));
        b.route("GET", team + "/transferable-teams", t::transferable);
        b.route("GET", team + "/oppositions", t::oppositions);
        b.route("PUT", team + "/transfer", t::transfer);
        b.route("PUT", team + "/reminder", t::remind);
        b.route("GET", team + "/seasons/(\\d+)/season-stats", c -> t.stats(c, "games", "game", "game_stats"));
        b.route("GET", team + "/seasons/(\\d+)/players-stats", c -> t.stats(c, "team_memberships", "member", "player_stats"));
        b.route("GET", "/data/unsupported-resource-file-extensions", c -> t.data(t.strings(UNSUPPORTED_EXTENSIONS)));
        b.route("PUT", "/data/team-invitations/([^/]+)", t::accept);
        b.route("PUT", "/data/team-memberships/(\\d+)", t::updateMembership);
        b.route("DELETE", "/data/team-memberships/(\\d+)", c -> t.ok(b.remove("team_memberships", c.path.group(1))));
        b.route("POST", "/data/messages", t::postMessage);
        b.route("GET", "/data/messages/(\\d+)/unread-members", t::unreadMembers);
        b.route("PUT", "/data/messages/(\\d+)/reminder", t::remindMessage);
        b.route("PUT", "/data/team-message-reads/(\\d+)", t::markRead);
        b.route("GET", "/data/members/(\\d+)/profiles", t::profiles);
        return t;
    }

    // ---- teams ----

    /** TeamsResponse {teams}: the teams of the caller and of his children. */
    private synchronized BackendServer.Reply list(BackendServer.Call c) {
        ObjectNode reply = b.object();
        ArrayNode teams = reply.putArray("teams");
        for (String id : teamIdsOf(b, Events.family(c.member))) {
            teams.add(view(b.get("teams", id), c.member));
        }
        return new BackendServer.Reply(200, reply);
    }

    /** CreateTeamRequest {team: {name, more_info, kids_team, open_invitation_enabled, sport_attributes, league_attributes, team_invitations_attributes}}. */
    private synchronized BackendServer.Reply create(BackendServer.Call c) {
        JsonNode in = c.body == null ? b.object() : c.body.path("team");
        if (in.path("name").asText("").trim().isEmpty()) {
            return b.errors(422, "invalid_name");
        }
        ObjectNode team = b.object();
        copyFields(in, team);
        team = b.insert("teams", team);
        ObjectNode season = b.object();
        season.put("team_id", team.get("id").asText());
        season.put("name", String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        team.put("current_season_id", b.insert("seasons", season).get("id").asText());
        applyMembers(team, in, c.member);
        return new BackendServer.Reply(201, view(team, c.member));
    }

    /** TeamUpdateRequest / TeamMembershipUpdateRequest / settings requests, all {team: {...}}. */
    private synchronized BackendServer.Reply update(BackendServer.Call c) {
        ObjectNode team = team(c.path.group(1));
        if (team == null) {
            return b.errors(404, "not_found");
        }
        JsonNode in = c.body == null ? b.object() : c.body.path("team");
        copyFields(in, team);
        applyMembers(team, in, c.member);
        return new BackendServer.Reply(200, view(team, c.member));
    }

    /**
     * Plain fields are stored as sent; sport_attributes and league_attributes become sport and league.
     * open_invitation_enabled gives the team an open invitation link, or takes it away.
     */
    private void copyFields(JsonNode in, ObjectNode team) {
        if (in.has("open_invitation_enabled") && in.get("open_invitation_enabled").asBoolean() != team.hasNonNull("open_invitation_url")) {
            team.put("open_invitation_url", in.get("open_invitation_enabled").asBoolean() ? b.url() + "/join/" + UUID.randomUUID() : null);
        }
        in.fields().forEachRemaining(e -> {
            if (e.getValue().isValueNode()) {
                team.set(e.getKey(), e.getValue());
            }
        });
        if (in.has("sport_attributes")) {
            team.set("sport", in.get("sport_attributes"));
        }
        if (in.has("league_attributes")) {
            team.set("league", in.get("league_attributes"));
        }
    }

    /** team_memberships_attributes and team_invitations_attributes: add, change or (__destroy) remove. */
    private void applyMembers(ObjectNode team, JsonNode in, ObjectNode caller) {
        String teamId = team.get("id").asText();
        for (JsonNode m : in.path("team_memberships_attributes")) {
            String id = m.path("id").asText(null);
            if (destroy(m)) {
                b.remove("team_memberships", id);
            } else if (id != null && b.get("team_memberships", id) != null) {
                b.get("team_memberships", id).put("member_type", m.path("member_type").asText());
            } else {
                addMembership(teamId, m.path("member_id").asText(), m.path("member_type").asText());
            }
        }
        for (JsonNode i : in.path("team_invitations_attributes")) {
            String id = i.path("id").asText(null);
            if (destroy(i)) {
                b.remove("team_invitations", id);
            } else if (id != null && b.get("team_invitations", id) != null) {
                b.get("team_invitations", id).put("member_type", i.path("member_type").asText());
            } else if (i.path("email").asText("").equalsIgnoreCase(caller.path("email").asText())) {
                // The caller invites himself (the creator as manager): he holds the role at once; as a parent, his
                // child of that name (a new child when he has none of it) is a player at once too.
                addMemberships(teamId, caller.get("id").asText(), i.path("member_type").asText());
                if (i.hasNonNull("child_name")) {
                    addMembership(teamId, childNamed(caller, i.get("child_name").asText()), "player");
                }
            } else {
                ObjectNode invitation = b.object();
                invitation.put("team_id", teamId);
                invitation.put("email", i.path("email").asText());
                invitation.put("member_type", i.path("member_type").asText());
                invitation.put("inviter_id", caller.get("id").asText());
                invitation.put("guid", UUID.randomUUID().toString());
                invitation.set("created_at", b.mapper.valueToTree(new Date()));
                if (i.hasNonNull("child_name")) {
                    invitation.set("child_name", b.mapper.createArrayNode().add(i.get("child_name").asText()));
                }
                b.insert("team_invitations", invitation);
            }
        }
    }

    private String childNamed(ObjectNode parent, String name) {
        for (JsonNode id : parent.path("child_ids")) {
            ObjectNode child = b.get("members", id.asText());
            if (child != null && (name.equals(child.path("name").asText()) || name.equals(child.path("nickname").asText()))) {
                return id.asText();
            }
        }
        String id = b.insert("members", b.object().put("nickname", name)).get("id").asText();
        parent.withArray("child_ids").add(id);
        return id;
    }

    private static boolean destroy(JsonNode attributes) {
        return attributes.path("__destroy").asBoolean() || attributes.path("_destroy").asBoolean();
    }

    /** "coach_and_manager" is held as two memberships, a coach and a manager one. */
    private void addMemberships(String teamId, String memberId, String type) {
        if ("coach_and_manager".equals(type)) {
            addMembership(teamId, memberId, "coach");
            addMembership(teamId, memberId, "manager");
        } else {
            addMembership(teamId, memberId, type);
        }
    }

    private ObjectNode addMembership(String teamId, String memberId, String type) {
        ObjectNode m = b.object();
        m.put("team_id", teamId);
        m.put("member_id", memberId);
        m.put("member_type", type);
        return b.insert("team_memberships", m);
    }

    /** The Team JSON for this caller: its club's name, memberships with members, open invitations, admin flags. */
    ObjectNode view(ObjectNode team, ObjectNode caller) {
        ObjectNode v = team.deepCopy();
        String id = team.get("id").asText();
        ObjectNode club = team.hasNonNull("club_id") ? b.get("clubs", team.get("club_id").asText()) : null;
        if (club != null) {
            v.put("club_name", club.path("name").asText());
        }
        ArrayNode memberships = v.putArray("team_memberships");
        List<String> family = Events.family(caller);
        boolean admin = false;
        int admins = 0;
        for (ObjectNode m : b.where("team_memberships", "team_id", id)) {
            ObjectNode copy = m.deepCopy();
            copy.set("member", b.get("members", m.get("member_id").asText()));
            memberships.add(copy);
            boolean isAdmin = isAdmin(m);
            admins += isAdmin ? 1 : 0;
            admin |= isAdmin && family.contains(m.get("member_id").asText());
        }
        ArrayNode invitations = v.putArray("team_invitations");
        for (ObjectNode i : b.where("team_invitations", "team_id", id)) {
            if (!i.path("accepted").asBoolean()) {
                invitations.add(i);
            }
        }
        v.put("current_member_is_admin_of_team", admin);
        v.put("is_being_viewed_by_team_admin", admin);
        v.put("has_single_admin", admins == 1);
        return v;
    }

    static boolean isAdmin(JsonNode membership) {
        String type = membership.path("member_type").asText();
        return type.equals("coach") || type.equals("manager");
    }

    /** Coach or manager of the team. */
    static boolean isAdmin(BackendServer b, String teamId, ObjectNode caller) {
        return b.where("team_memberships", "team_id", teamId).stream()
                .anyMatch(m -> isAdmin(m) && m.path("member_id").asText().equals(caller.get("id").asText()));
    }

    ObjectNode team(String id) {
        return b.get("teams", id);
    }

    private BackendServer.Reply reply(ObjectNode team, BackendServer.Call c) {
        return team == null ? b.errors(404, "not_found") : new BackendServer.Reply(200, view(team, c.member));
    }

    /** Ids of the teams where any of the members holds a membership, in order of joining. */
    static List<String> teamIdsOf(BackendServer b, List<String> memberIds) {
        List<String> teamIds = new ArrayList<>();
        for (ObjectNode m : b.all("team_memberships")) {
            String teamId = m.get("team_id").asText();
            if (memberIds.contains(m.get("member_id").asText()) && !teamIds.contains(teamId) && b.get("teams", teamId) != null) {
                teamIds.add(teamId);
            }
        }
        return teamIds;
    }

    /** TeamInfoResponse {data: {members, messages, schedule, resources, photos, statistics, open_payments, contact}: {count, show}}. */
    private synchronized BackendServer.Reply info(BackendServer.Call c) {
        ObjectNode team = team(c.path.group(1));
        if (team == null) {
            return b.errors(404, "not_found");
        }
        String id = team.get("id").asText();
        ObjectNode data = b.object();
        attribute(data, "members", b.where("team_memberships", "team_id", id).size());
        attribute(data, "messages", b.where("team_messages", "team_id", id).size());
        attribute(data, "schedule", b.where("games", "team_id", id).size() + b.where("trainings", "team_id", id).size());
        attribute(data, "resources", b.where("team_resources", "team_id", id).size());
        attribute(data, "photos", b.where("photos", "team_id", id).size());
        attribute(data, "statistics", b.where("game_stats", "team_id", id).size());
        attribute(data, "open_payments", b.where("payment_items", "team_id", id).size());
        int contact = (team.hasNonNull("phone_number") ? 1 : 0) + (team.hasNonNull("url") ? 1 : 0) + (team.hasNonNull("email_alias") ? 1 : 0);
        attribute(data, "contact", contact);
        return this.data(data);
    }

    private void attribute(ObjectNode data, String name, int count) {
        ObjectNode a = data.putObject(name);
        a.put("count", count);
        a.put("show", count > 0);
    }

    /** String[]: the names of the teams this team has played, each once. */
    private synchronized BackendServer.Reply oppositions(BackendServer.Call c) {
        ArrayNode names = b.mapper.createArrayNode();
        List<String> seen = new ArrayList<>();
        for (ObjectNode game : b.where("games", "team_id", c.path.group(1))) {
            String name = game.path("opposition").asText("");
            if (!name.isEmpty() && !seen.contains(name)) {
                seen.add(name);
                names.add(name);
            }
        }
        return new BackendServer.Reply(200, names);
    }

    /** Team[]: the other teams the caller coaches or manages. */
    private synchronized BackendServer.Reply transferable(BackendServer.Call c) {
        ArrayNode teams = b.mapper.createArrayNode();
        for (String id : teamIdsOf(b, Events.family(c.member))) {
            if (isAdmin(b, id, c.member) && !id.equals(c.path.group(1))) {
                teams.add(view(team(id), c.member));
            }
        }
        return new BackendServer.Reply(200, teams);
    }

    /** TeamMembershipShareRequest {destination_team_id, player_ids (comma-separated member ids), share, notification_text}. */
    private synchronized BackendServer.Reply transfer(BackendServer.Call c) {
        String from = c.path.group(1);
        String to = c.text("destination_team_id");
        if (team(from) == null || to == null || team(to) == null) {
            return b.errors(404, "not_found");
        }
        for (String memberId : c.text("player_ids").split(",")) {
            for (ObjectNode m : b.where("team_memberships", "team_id", from)) {
                if (m.get("member_id").asText().equals(memberId.trim()) && "player".equals(m.path("member_type").asText())) {
                    ObjectNode copy = m.deepCopy();
                    copy.put("team_id", to);
                    copy.remove("id");
                    b.insert("team_memberships", copy);
                    if (!c.body.path("share").asBoolean()) {
                        b.remove("team_memberships", m.get("id").asText());
                    }
                }
            }
        }
        return new BackendServer.Reply(200, view(team(to), c.member));
    }

    /** Reminds the open invitations: each gets a reminded_at, the team its last_invited_at. */
    private synchronized BackendServer.Reply remind(BackendServer.Call c) {
        ObjectNode team = team(c.path.group(1));
        if (team == null) {
            return b.errors(404, "not_found");
        }
        JsonNode now = b.mapper.valueToTree(new Date());
        for (ObjectNode i : b.where("team_invitations", "team_id", team.get("id").asText())) {
            i.set("reminded_at", now);
        }
        team.set("last_invited_at", now);
        return new BackendServer.Reply(200, null);
    }

    /**
     * EventsStatistics / MembersStatistics {data: [{game|member, stats}], meta: {stat_configs}}: the
     * season's games (or the team's members) with the stat values stored for them in valueCollection
     * ({team_id, game_id|member_id, stat_config_id, total, average}); configs from "stat_configs".
     */
    private synchronized BackendServer.Reply stats(BackendServer.Call c, String rows, String key, String valueCollection) {
        String teamId = c.path.group(1);
        ObjectNode reply = b.object();
        ArrayNode data = reply.putArray("data");
        for (ObjectNode row : b.where(rows, "team_id", teamId)) {
            if (key.equals("game") ? !c.path.group(2).equals(row.path("season_id").asText()) : !"player".equals(row.path("member_type").asText())) {
                continue;
            }
            String rowId = key.equals("game") ? row.get("id").asText() : row.get("member_id").asText();
            ObjectNode item = data.addObject();
            item.set(key, key.equals("game") ? row : b.get("members", rowId));
            ArrayNode stats = item.putArray("stats");
            for (ObjectNode value : b.where(valueCollection, key + "_id", rowId)) {
                stats.add(value);
            }
        }
        reply.putObject("meta").set("stat_configs", array(b.all("stat_configs")));
        return new BackendServer.Reply(200, reply);
    }

    // ---- resources ----

    /** TeamResourcesResponse {data, meta: {upload_limit, upload_count}}. */
    private synchronized BackendServer.Reply resources(BackendServer.Call c) {
        List<ObjectNode> list = b.where("team_resources", "team_id", c.path.group(1));
        ObjectNode reply = b.object();
        reply.set("data", array(list));
        ObjectNode meta = reply.putObject("meta");
        meta.put("upload_limit", 10);
        meta.put("upload_count", (int) list.stream().filter(r -> r.path("is_file").asBoolean()).count());
        return new BackendServer.Reply(200, reply);
    }

    /** CreateTeamResourceRequest {resource}: a link is stored as is; a file is pending and gets an upload_url (and upload_headers) to PUT it to. */
    private synchronized BackendServer.Reply addResource(BackendServer.Call c) {
        if (team(c.path.group(1)) == null) {
            return b.errors(404, "not_found");
        }
        ObjectNode r = ((ObjectNode) c.body.path("resource")).deepCopy();
        r.remove("id");
        r.put("team_id", c.path.group(1));
        r.put("is_team_resource", true);
        r = b.insert("team_resources", r);
        r.put("id", Integer.parseInt(r.get("id").asText()));
        if (r.path("is_file").asBoolean()) {
            r.put("status", "pending");
            ObjectNode reply = r.deepCopy();
            reply.put("upload_url", b.url() + "/uploads/team-resources/" + r.get("id").asText());
            reply.putObject("upload_headers");
            return data(reply);
        }
        return data(r);
    }

    /** Multipart "file-field" (the caller must be the team's coach or manager): kept in "files"; logo_medium_url points at it. */
    private synchronized BackendServer.Reply logo(BackendServer.Call c) {
        ObjectNode team = team(c.path.group(1));
        boolean admin = team != null && isAdmin(b, team.get("id").asText(), c.member);
        if (!admin) {
            return b.errors(team == null ? 404 : 403, team == null ? "not_found" : "forbidden");
        }
        ObjectNode file = Profiles.storeFilePart(b, c.member, c.raw);
        if (file == null) {
            return b.errors(422, "invalid_file");
        }
        team.put("logo_medium_url", b.url() + "/files/" + file.get("id").asText());
        return new BackendServer.Reply(201, null);
    }

    /** The document itself: stored in "files"; the resource's file_download_url points at it. */
    private synchronized BackendServer.Reply upload(BackendServer.Call c) {
        ObjectNode r = b.get("team_resources", c.path.group(1));
        if (r == null || c.raw.length == 0) {
            return b.errors(r == null ? 404 : 422, "invalid_upload");
        }
        ObjectNode file = b.insert("files", b.object().put("size", c.raw.length)
                .put("data", java.util.Base64.getEncoder().encodeToString(c.raw)));
        r.put("file_download_url", b.url() + "/files/" + file.get("id").asText());
        return new BackendServer.Reply(200, null);
    }

    /** UpdateTeamResourceRequest {resource}: title, link, status ("completed" once uploaded). */
    private synchronized BackendServer.Reply updateResource(BackendServer.Call c) {
        ObjectNode r = b.get("team_resources", c.path.group(2));
        if (r == null) {
            return b.errors(404, "not_found");
        }
        c.body.path("resource").fields().forEachRemaining(e -> {
            if (e.getValue().isValueNode() && !e.getKey().equals("id") && !e.getKey().endsWith("_url")) {
                r.set(e.getKey(), e.getValue());
            }
        });
        if (c.body.path("resource").hasNonNull("link_url")) {
            r.set("link_url", c.body.path("resource").get("link_url"));
        }
        return data(r);
    }

    // ---- invitations and memberships ----

    /**
     * TeamInvitation {guid, member_type, child_name}: the caller joins in the given role; a parent's
     * children are made as new members (returned in new_children), each a player of the team.
     */
    private synchronized BackendServer.Reply accept(BackendServer.Call c) {
        ObjectNode invitation = null;
        for (ObjectNode i : b.where("team_invitations", "guid", c.path.group(1))) {
            invitation = i;
        }
        if (invitation == null || invitation.path("accepted").asBoolean()) {
            return b.errors(404, "invalid_invitation");
        }
        String teamId = invitation.get("team_id").asText();
        String type = c.body != null && c.body.hasNonNull("member_type") ? c.text("member_type") : invitation.path("member_type").asText();
        ObjectNode reply = b.object();
        ArrayNode newChildren = reply.putArray("new_children");
        String callerId = c.member.get("id").asText();
        if ("parent".equals(type)) {
            List<String> names = new ArrayList<>();
            for (JsonNode name : c.body.path("child_name")) {
                names.add(name.asText());
            }
            if (names.isEmpty()) {
                return b.errors(422, "child_name_required");
            }
            for (JsonNode childId : c.member.path("child_ids")) {
                if (names.contains(b.get("members", childId.asText()).path("nickname").asText())) {
                    return new BackendServer.Reply(200, b.errors(422, "duplicate_child").body);
                }
            }
            for (String name : names) {
                ObjectNode child = b.object();
                child.put("nickname", name);
                child.put("registered", false);
                child.putArray("parent_ids").add(callerId);
                child = b.insert("members", child);
                c.member.withArray("child_ids").add(child.get("id").asText());
                addMembership(teamId, child.get("id").asText(), "player");
                newChildren.addObject().put("id", Integer.parseInt(child.get("id").asText())).put("nickname", name);
            }
        } else {
            addMemberships(teamId, callerId, type);
        }
        invitation.put("accepted", true);
        invitation.put("accepted_by_id", callerId);
        reply.set("team", view(team(teamId), c.member));
        return new BackendServer.Reply(200, reply);
    }

    /** TeamMemberUpdateRequest {player_name, player_number, position, note, __destroy}. */
    private synchronized BackendServer.Reply updateMembership(BackendServer.Call c) {
        ObjectNode m = b.get("team_memberships", c.path.group(1));
        if (m == null) {
            return b.errors(404, "not_found");
        }
        if (destroy(c.body)) {
            b.remove("team_memberships", c.path.group(1));
            return new BackendServer.Reply(200, m);
        }
        for (String field : new String[]{"player_name", "player_number", "position", "note"}) {
            if (c.body.has(field)) {
                m.set(field, c.body.get(field));
            }
        }
        ObjectNode copy = m.deepCopy();
        copy.set("member", b.get("members", m.get("member_id").asText()));
        return new BackendServer.Reply(200, copy);
    }

    // ---- messages ----

    /** TeamMessage {team_id, member_id, text, track_unread_members}: each other member of the team gets an unread mark. */
    private synchronized BackendServer.Reply postMessage(BackendServer.Call c) {
        String teamId = c.text("team_id");
        if (teamId == null || team(teamId) == null || c.text("text") == null || c.text("text").trim().isEmpty()) {
            return b.errors(422, "invalid_message");
        }
        ObjectNode message = b.object();
        message.put("team_id", teamId);
        message.put("member_id", c.member.get("id").asText());
        message.put("text", c.text("text"));
        message.put("track_unread_members", c.body.path("track_unread_members").asBoolean());
        message.set("created_at", b.mapper.valueToTree(new Date()));
        message = b.insert("team_messages", message);
        List<String> marked = new ArrayList<>();
        for (ObjectNode m : b.where("team_memberships", "team_id", teamId)) {
            String memberId = m.get("member_id").asText();
            if (!memberId.equals(c.member.get("id").asText()) && !marked.contains(memberId)) {
                marked.add(memberId);
                ObjectNode read = b.object();
                read.put("message_id", message.get("id").asText());
                read.put("member_id", memberId);
                read.put("read", false);
                b.insert("team_message_reads", read);
            }
        }
        return new BackendServer.Reply(201, message(message, c.member));
    }

    /** TeamMessage[], newest first, as the caller sees them: guid is his read mark's id. */
    private synchronized BackendServer.Reply messages(BackendServer.Call c) {
        List<ObjectNode> list = b.where("team_messages", "team_id", c.path.group(1));
        ArrayNode reply = b.mapper.createArrayNode();
        for (int i = list.size() - 1; i >= 0; i--) {
            reply.add(message(list.get(i), c.member));
        }
        return new BackendServer.Reply(200, reply);
    }

    private ObjectNode message(ObjectNode message, ObjectNode caller) {
        ObjectNode v = message.deepCopy();
        v.set("member", b.get("members", message.get("member_id").asText()));
        int unread = 0;
        int read = 0;
        v.put("read", true);
        for (ObjectNode mark : b.where("team_message_reads", "message_id", message.get("id").asText())) {
            boolean isRead = mark.path("read").asBoolean();
            unread += isRead ? 0 : 1;
            read += isRead ? 1 : 0;
            if (mark.get("member_id").asText().equals(caller.get("id").asText())) {
                v.put("guid", mark.get("id").asText());
                v.put("read", isRead);
            }
        }
        v.put("unread_count", unread);
        v.put("read_by_count", read);
        return v;
    }

    private synchronized BackendServer.Reply markRead(BackendServer.Call c) {
        ObjectNode mark = b.get("team_message_reads", c.path.group(1));
        if (mark == null) {
            return b.errors(404, "not_found");
        }
        mark.put("read", true);
        return new BackendServer.Reply(200, null);
    }

    /** Reminds the members who have not read the message: each unread mark gets a reminded_at. */
    private synchronized BackendServer.Reply remindMessage(BackendServer.Call c) {
        if (b.get("team_messages", c.path.group(1)) == null) {
            return b.errors(404, "not_found");
        }
        JsonNode now = b.mapper.valueToTree(new Date());
        for (ObjectNode mark : b.where("team_message_reads", "message_id", c.path.group(1))) {
            if (!mark.path("read").asBoolean()) {
                mark.set("reminded_at", now);
            }
        }
        return new BackendServer.Reply(200, null);
    }

    /** Member[]: who has not read the message yet. */
    private synchronized BackendServer.Reply unreadMembers(BackendServer.Call c) {
        ArrayNode members = b.mapper.createArrayNode();
        for (ObjectNode mark : b.where("team_message_reads", "message_id", c.path.group(1))) {
            if (!mark.path("read").asBoolean()) {
                members.add(b.get("members", mark.get("member_id").asText()));
            }
        }
        return new BackendServer.Reply(200, members);
    }

    // ---- profiles ----

    /**
     * ProfilesResponse: members {id: member with child_ids, team_ids, parent_ids and parents} (the member and his children), teams {id: team},
     * member_types (their memberships), clubs {id: club} and club_memberships, profile_invitations.
     */
    private synchronized BackendServer.Reply profiles(BackendServer.Call c) {
        ObjectNode member = b.get("members", c.path.group(1));
        if (member == null) {
            return b.errors(404, "not_found");
        }
        List<String> family = Events.family(member);
        ObjectNode reply = b.object();
        ObjectNode members = reply.putObject("members");
        for (String id : family) {
            ObjectNode copy = b.get("members", id).deepCopy();
            copy.withArray("child_ids");
            copy.set("team_ids", b.mapper.valueToTree(teamIdsOf(b, java.util.Collections.singletonList(id))));
            copy.set("sole_admin_of_team_ids", b.mapper.valueToTree(Profiles.soleAdminOf(b, id)));
            ArrayNode parents = copy.putArray("parents");
            ArrayNode parentIds = copy.putArray("parent_ids");
            for (ObjectNode other : b.all("members")) {
                for (JsonNode child : other.path("child_ids")) {
                    if (child.asText().equals(id)) {
                        parents.add(other);
                        parentIds.add(other.get("id").asText());
                    }
                }
            }
            members.set(id, copy);
        }
        ObjectNode teams = reply.putObject("teams");
        for (String id : teamIdsOf(b, family)) {
            teams.set(id, view(team(id), c.member));
        }
        ArrayNode types = reply.putArray("member_types");
        for (ObjectNode m : b.all("team_memberships")) {
            if (family.contains(m.get("member_id").asText())) {
                types.add(m.deepCopy().put("active", true));
            }
        }
        ObjectNode clubs = reply.putObject("clubs");
        ArrayNode clubMemberships = reply.putArray("club_memberships");
        for (ObjectNode club : b.all("clubs")) {
            boolean in = false;
            for (String id : teamIdsOf(b, family)) {
                in |= club.get("id").asText().equals(team(id).path("club_id").asText());
            }
            for (JsonNode cm : club.path("club_memberships")) {
                if (family.contains(cm.path("member_id").asText())) {
                    in = true;
                    clubMemberships.add(cm);
                }
            }
            if (in) {
                clubs.set(club.get("id").asText(), club);
            }
        }
        ArrayNode invitations = reply.putArray("profile_invitations");
        for (ObjectNode i : b.all("profile_invitations")) {
            if (family.contains(i.path("child_id").asText()) || family.contains(i.path("inviter_id").asText())) {
                invitations.add(i);
            }
        }
        return new BackendServer.Reply(200, reply);
    }

    // ---- helpers ----

    ArrayNode array(List<ObjectNode> nodes) {
        ArrayNode array = b.mapper.createArrayNode();
        nodes.forEach(array::add);
        return array;
    }

    private ArrayNode strings(String[] values) {
        ArrayNode array = b.mapper.createArrayNode();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private BackendServer.Reply data(JsonNode data) {
        ObjectNode reply = b.object();
        reply.set("data", data);
        return new BackendServer.Reply(200, reply);
    }

    private BackendServer.Reply ok(boolean removed) {
        return removed ? new BackendServer.Reply(200, b.object()) : b.errors(404, "not_found");
    }
}
