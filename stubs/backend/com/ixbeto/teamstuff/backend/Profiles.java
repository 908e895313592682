// Stand-in for the app's REST backend, not the real service: a member's own record and those of his
// children (read, update, deleting an account), the profile photo, profile-owner invitations,
// the member's feature limits and the uploaded files at the urls handed out for them.
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A caller reaches his own member record and his children's (child_ids). Collections:
 * "profile_invitations" {inviter_id, child_id, child_name, email, transfer} and "files"
 * {owner_id, content_type, size, data (base64)} for uploaded images.
 */
final class Profiles {

    /** Photo limits for members without Pro; Pro members get PRO_PHOTO_LIMIT. */
    static final int PHOTO_LIMIT = 50;
    static final int PRO_PHOTO_LIMIT = 5000;
    static final int BATCH_SIZE_LIMIT = 10;
    static final int RESOURCE_LIMIT = 10;

    /** A multipart part's content-type header. */
    private static final Pattern CONTENT_TYPE = Pattern.compile("(?i)content-type: *([^\r]+)");

    private final BackendServer b;

    private Profiles(BackendServer backend) {
        this.b = backend;
    }

    static Profiles addRoutes(BackendServer b) {
        Profiles p = new Profiles(b);
        String member = "/data/members/(\\d+)";
        b.route("GET", member, c -> p.reply(p.own(c)));
        b.route("PUT", member, p::update);
        b.route("DELETE", member, p::delete);
        b.route("POST", member + "/profile-photo", p::photo);
        b.route("GET", member + "/profile-owner-invitations", p::invitations);
        b.route("POST", member + "/profile-owner-invitations", p::invite);
        b.route("DELETE", member + "/profile-owner-invitations/(\\d+)", p::cancelInvitation);
        b.route("GET", "/data/member-feature-limits", p::limits);
        // the urls handed out for uploaded files: open, as storage urls are
        b.openRoute("GET", "/files/(\\d+)", p::file);
        return p;
    }

    /** The member of the path when it is the caller or one of his children, else null. */
    private ObjectNode own(BackendServer.Call c) {
        String id = c.path.group(1);
        return Events.family(c.member).contains(id) ? b.get("members", id) : null;
    }

    private BackendServer.Reply reply(ObjectNode node) {
        return node == null ? b.errors(404, "not_found") : new BackendServer.Reply(200, node);
    }

    /** Any Member*UpdateRequest: its fields replace the stored ones (passwords are not member fields: Sessions keeps them). */
    private synchronized BackendServer.Reply update(BackendServer.Call c) {
        ObjectNode member = own(c);
        if (member == null || c.body == null || !c.body.isObject()) {
            return member == null ? b.errors(404, "not_found") : b.errors(422, "invalid_request");
        }
        // UpdatePasswordRequest {current_password, password}: the new one only in place of the right current one.
        if (c.body.has("password") && !b.changePassword(member.get("id").asText(), c.text("current_password"), c.text("password"))) {
            return b.errors(422, "invalid_password");
        }
        // The birthday comes as the app shows it ("dd MMMM yyyy", UTC) and is kept and answered as every other date.
        if (c.body.path("birthday").isTextual()) {
            SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                ((ObjectNode) c.body).set("birthday", b.mapper.valueToTree(format.parse(c.text("birthday"))));
            } catch (ParseException e) {
                return b.errors(422, "invalid_birthday");
            }
        }
        for (Iterator<Map.Entry<String, JsonNode>> it = c.body.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> field = it.next();
            if (!field.getKey().contains("password") && !field.getKey().equals("id")) {
                member.set(field.getKey(), field.getValue());
            }
        }
        return reply(member);
    }

    /**
     * Deletes the caller's own account or a child's, with its memberships. The caller's own is refused (422) while he
     * is the only coach/manager of a team with other members (sole_admin_of_teams) or collects a payment item that is
     * partly paid (partially_paid_payment_items).
     */
    private synchronized BackendServer.Reply delete(BackendServer.Call c) {
        ObjectNode child = own(c);
        if (child == null) {
            return b.errors(404, "not_allowed");
        }
        String id = child.get("id").asText();
        if (id.equals(c.member.get("id").asText())) {
            List<String> errors = new ArrayList<>();
            if (!soleAdminOf(b, id).isEmpty()) {
                errors.add("sole_admin_of_teams");
            }
            if (Payments.hasPartlyPaidItems(b, id)) {
                errors.add("partially_paid_payment_items");
            }
            if (!errors.isEmpty()) {
                return b.errors(422, errors.toArray(new String[0]));
            }
        }
        b.remove("members", id);
        for (ObjectNode m : b.all("members")) {
            removeText(m.path("child_ids"), id);
        }
        for (ObjectNode m : b.where("team_memberships", "member_id", id)) {
            b.remove("team_memberships", m.get("id").asText());
        }
        return new BackendServer.Reply(200, b.object());
    }

    /** Multipart "file-field": the image is kept in "files" and the member's photo urls point at it. */
    private synchronized BackendServer.Reply photo(BackendServer.Call c) {
        ObjectNode member = own(c);
        if (member == null) {
            return b.errors(404, "not_found");
        }
        ObjectNode file = storeFilePart(b, c.member, c.raw);
        if (file == null) {
            return b.errors(422, "invalid_file");
        }
        String url = b.url() + "/files/" + file.get("id").asText();
        member.put("profile_photo_small_url", url).put("profile_photo_x_small_url", url).put("profile_photo_large_url", url);
        return new BackendServer.Reply(201, null);
    }

    /** The teams of which the member is the only coach/manager while they have other members. */
    static List<String> soleAdminOf(BackendServer b, String id) {
        List<String> teamIds = new ArrayList<>();
        for (ObjectNode mine : b.where("team_memberships", "member_id", id)) {
            int admins = 0;
            boolean others = false;
            for (ObjectNode m : b.where("team_memberships", "team_id", mine.path("team_id").asText())) {
                admins += Teams.isAdmin(m) ? 1 : 0;
                others |= !m.path("member_id").asText().equals(id);
            }
            if (Teams.isAdmin(mine) && admins == 1 && others) {
                teamIds.add(mine.path("team_id").asText());
            }
        }
        return teamIds;
    }

    static ObjectNode storeFile(BackendServer b, ObjectNode owner, String contentType, byte[] data) {
        ObjectNode file = b.object().put("owner_id", owner.get("id").asText()).put("content_type", contentType);
        file.put("size", data.length).put("data", Base64.getEncoder().encodeToString(data));
        return b.insert("files", file);
    }

    /** Stores the file part (the part with a filename) of a multipart/form-data body with its own content type; null when there is none. */
    static ObjectNode storeFilePart(BackendServer b, ObjectNode owner, byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "\r\n" + text.substring(0, Math.max(text.indexOf("\r\n"), 0));
        for (String part : ("\r\n" + text).split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, Math.max(end, 0));
            Matcher type = CONTENT_TYPE.matcher(headers);
            if (headers.contains("filename=") && type.find()) {
                return storeFile(b, owner, type.group(1), part.substring(end + 4).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return null;
    }

    /** An uploaded file's own bytes with its content type. */
    private synchronized BackendServer.Reply file(BackendServer.Call c) {
        ObjectNode file = b.get("files", c.path.group(1));
        if (file == null) {
            return b.errors(404, "not_found");
        }
        return new BackendServer.Reply(200, Base64.getDecoder().decode(file.get("data").asText()), file.path("content_type").asText("application/octet-stream"));
    }

    private synchronized BackendServer.Reply invitations(BackendServer.Call c) {
        ArrayNode list = b.mapper.createArrayNode();
        if (own(c) != null) {
            list.addAll(b.where("profile_invitations", "child_id", c.path.group(1)));
        }
        return new BackendServer.Reply(200, list);
    }

    /** MemberShareProfileRequest {email, transfer}: an invitation for another adult to share or take over the child. */
    private synchronized BackendServer.Reply invite(BackendServer.Call c) {
        ObjectNode child = own(c);
        String email = c.text("email");
        if (child == null) {
            return b.errors(404, "not_found");
        }
        if (email == null || !email.contains("@") || email.equalsIgnoreCase(c.member.path("email").asText())) {
            return b.errors(422, "invalid_email");
        }
        ObjectNode invitation = b.object().put("inviter_id", c.member.get("id").asText()).put("child_id", child.get("id").asText());
        invitation.put("child_name", child.path(child.hasNonNull("name") ? "name" : "nickname").asText());
        invitation.put("email", email).put("transfer", c.body.path("transfer").asBoolean());
        return new BackendServer.Reply(201, b.insert("profile_invitations", invitation));
    }

    private synchronized BackendServer.Reply cancelInvitation(BackendServer.Call c) {
        ObjectNode invitation = b.get("profile_invitations", c.path.group(2));
        if (own(c) == null || invitation == null || !invitation.path("child_id").asText().equals(c.path.group(1))) {
            return b.errors(404, "not_found");
        }
        b.remove("profile_invitations", c.path.group(2));
        return new BackendServer.Reply(204, null);
    }

    /** MemberLimits {limits: {...counts and limits}, current_user_is_pro}. */
    private synchronized BackendServer.Reply limits(BackendServer.Call c) {
        boolean pro = isPro(c.member);
        String id = c.member.get("id").asText();
        ObjectNode limits = b.object().put("id", id).put("member_id", id);
        limits.put("photo_upload_count", b.where("photos", "member_id", id).size());
        limits.put("photo_upload_limit", pro ? PRO_PHOTO_LIMIT : PHOTO_LIMIT);
        limits.put("batch_size_limit", BATCH_SIZE_LIMIT);
        limits.put("team_resource_upload_count", b.where("team_resources", "member_id", id).size());
        limits.put("team_resource_upload_limit", RESOURCE_LIMIT);
        ObjectNode reply = b.object();
        reply.set("limits", limits);
        return new BackendServer.Reply(200, reply.put("current_user_is_pro", pro));
    }

    /** True while the member's pro_subscription (set only by a test's own call) has not ended. */
    static boolean isPro(ObjectNode member) {
        String endAt = member.path("pro_subscription").path("end_at").asText(null);
        Date end = endAt == null ? null : Events.date(endAt, false);
        return end != null && end.after(new Date());
    }

    /** Teams where the member or one of his children holds a membership. */
    static List<String> teamIds(BackendServer b, ObjectNode member) {
        return Teams.teamIdsOf(b, Events.family(member));
    }

    private static void removeText(JsonNode array, String value) {
        if (array.isArray()) {
            for (int i = array.size() - 1; i >= 0; i--) {
                if (array.get(i).asText().equals(value)) {
                    ((ArrayNode) array).remove(i);
                }
            }
        }
    }
}
