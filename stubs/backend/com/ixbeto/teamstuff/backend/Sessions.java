// Stand-in for the app's REST backend, not the real service: sign-up (POST /data/members) and
// sign-in (POST /data/sessions), answered in the shape of the app's LoginResponse, and the push
// tokens of a member's devices (/data/gcm-registration-ids).
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Members sign up with e-mail and password and sign in with them. Passwords are kept apart from
 * the member record, so no reply carries them.
 */
final class Sessions {

    private final BackendServer backend;
    private final Map<String, String> passwords = new HashMap<>();

    private Sessions(BackendServer backend) {
        this.backend = backend;
    }

    static Sessions addRoutes(BackendServer backend) {
        Sessions sessions = new Sessions(backend);
        backend.openRoute("POST", "/data/members", sessions::signUp);
        backend.openRoute("POST", "/data/sessions", sessions::signIn);
        backend.route("POST", "/data/gcm-registration-ids", sessions::registerPushToken);
        backend.route("DELETE", "/data/gcm-registration-ids/([^/]+)", sessions::unregisterPushToken);
        return sessions;
    }

    /** SignUpRequest {email, nickname, password, api_key, ...}: stores the member, answers like a sign-in. */
    private synchronized BackendServer.Reply signUp(BackendServer.Call call) {
        String email = call.text("email");
        String password = call.text("password");
        if (email == null || !email.contains("@")) {
            return emailError("invalid_email");
        }
        if (findByEmail(email) != null) {
            return emailError("taken_email");
        }
        if (password == null || password.isEmpty()) {
            return backend.errors(422, "invalid_password");
        }
        ObjectNode member = addMember(email, password, call.text("nickname"));
        boolean wantsKey = call.body.path("api_key").asBoolean(false);
        return new BackendServer.Reply(201, loginReply(member, wantsKey));
    }

    synchronized ObjectNode addMember(String email, String password, String nickname) {
        ObjectNode member = backend.object();
        member.put("email", email);
        member.put("nickname", nickname);
        member.put("registered", true);
        member.put("calendar_token", UUID.randomUUID().toString());
        member = backend.insert("members", member);
        passwords.put(member.get("id").asText(), password);
        return member;
    }

    /** A password change (Profiles' PUT /data/members/{id}): stores next only when current is the member's password. */
    synchronized boolean changePassword(String memberId, String current, String next) {
        if (current == null || next == null || next.isEmpty() || !current.equals(passwords.get(memberId))) {
            return false;
        }
        passwords.put(memberId, next);
        return true;
    }

    /** LoginRequest {email, password}: the member with a new api_key, or 401 {"errors":["invalid_login"]}. */
    private synchronized BackendServer.Reply signIn(BackendServer.Call call) {
        ObjectNode member = findByEmail(call.text("email"));
        String password = call.text("password");
        if (member == null || password == null || !password.equals(passwords.get(member.get("id").asText()))) {
            return backend.errors(401, "invalid_login");
        }
        return new BackendServer.Reply(200, loginReply(member, true));
    }

    /** LoginResponse: id, name, nickname, email as a one-item list, api_key, calendar_token, child_ids, pro_subscription, registered. */
    private ObjectNode loginReply(ObjectNode member, boolean withKey) {
        ObjectNode reply = backend.object();
        String id = member.get("id").asText();
        reply.put("id", id);
        reply.set("name", member.get("name"));
        reply.set("nickname", member.get("nickname"));
        reply.set("profile_photo_small_url", member.get("profile_photo_small_url"));
        reply.withArray("email").add(member.get("email").asText());
        reply.set("calendar_token", member.get("calendar_token"));
        reply.set("child_ids", member.has("child_ids") ? member.get("child_ids") : backend.mapper.createArrayNode());
        reply.set("pro_subscription", member.get("pro_subscription"));
        reply.put("registered", member.path("registered").asBoolean(true));
        if (withKey) {
            reply.put("api_key", backend.newToken(id));
        }
        return reply;
    }

    /** GCMRequest {gcm_id}: the token, stored once, for the calling member. */
    private synchronized BackendServer.Reply registerPushToken(BackendServer.Call call) {
        String token = call.text("gcm_id");
        if (token == null || token.isEmpty()) {
            return backend.errors(422, "invalid_gcm_id");
        }
        String memberId = call.member.get("id").asText();
        unregister(token, memberId);
        backend.insert("gcm_registration_ids", backend.object().put("gcm_id", token).put("member_id", memberId));
        return new BackendServer.Reply(200, null);
    }

    /** Removes the token of the member in ?member_id, or else of the calling member; 404 when it has none. */
    private synchronized BackendServer.Reply unregisterPushToken(BackendServer.Call call) {
        String memberId = call.query.getOrDefault("member_id", call.member.get("id").asText());
        return unregister(call.path.group(1), memberId) ? new BackendServer.Reply(200, null) : backend.errors(404, "not_found");
    }

    private boolean unregister(String token, String memberId) {
        boolean removed = false;
        for (ObjectNode registration : backend.where("gcm_registration_ids", "gcm_id", token)) {
            if (registration.get("member_id").asText().equals(memberId)) {
                removed |= backend.remove("gcm_registration_ids", registration.get("id").asText());
            }
        }
        return removed;
    }

    /** 422 with the code both under errors and under email, where LoginResponse looks for it. */
    private BackendServer.Reply emailError(String code) {
        BackendServer.Reply reply = backend.errors(422, code);
        ((ObjectNode) reply.body).withArray("email").add(code);
        return reply;
    }

    private ObjectNode findByEmail(String email) {
        for (ObjectNode member : backend.all("members")) {
            if (member.get("email").asText().equalsIgnoreCase(email)) {
                return member;
            }
        }
        return null;
    }
}
