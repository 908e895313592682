// Stand-in for the app's REST backend, not the real service: a member's additional e-mail addresses
// (adding one is for Pro members), his notification settings, and the translation packs the app's
// language can be switched to.
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;
import java.util.List;

/**
 * Collections: "additional_emails" {member_id, email}, "notification_settings" {member_id, name,
 * email_enabled, email_period, alert_enabled, alert_period, push_enabled, push_period} (one per kind,
 * made on the first read) and "translations" {language_name, name, owner_public_name, version_num,
 * strings: {resource name: text}}, which tests put in the store.
 */
final class Settings {

    /** The notification kinds (NotificationSetting.NotificationType) and whether each has a lead time. */
    private static final String[] KINDS = {"attendance_reminder", "club_message", "duty_reminder", "rostered_on_off",
            "team_message", "non_admin_team_message", "team_transfer", "upcoming_game_reminder", "upcoming_training_reminder"};
    private static final int DAY = 24 * 3600;

    private final BackendServer b;

    private Settings(BackendServer backend) {
        this.b = backend;
    }

    static void addRoutes(BackendServer b) {
        Settings s = new Settings(b);
        String emails = "/data/members/(\\d+)/additional-emails";
        b.route("GET", emails, s::emails);
        b.route("POST", emails, s::addEmail);
        b.route("PUT", emails + "/(\\d+)", s::updateEmail);
        b.route("DELETE", emails + "/(\\d+)", s::deleteEmail);
        b.route("GET", "/data/notification-settings", s::notifications);
        b.route("PUT", "/data/notification-settings/(\\d+)", s::updateNotification);
        b.route("GET", "/data/translations", s::translations);
        b.route("GET", "/data/translations/(\\d+)", s::translation);
    }

    // ---- additional e-mails ----

    private boolean own(BackendServer.Call c) {
        return Events.family(c.member).contains(c.path.group(1));
    }

    /** AdditionalEmail[] of the member. */
    private synchronized BackendServer.Reply emails(BackendServer.Call c) {
        ArrayNode list = b.mapper.createArrayNode();
        if (!own(c)) {
            return b.errors(404, "not_found");
        }
        b.where("additional_emails", "member_id", c.path.group(1)).forEach(e -> list.add(email(e)));
        return new BackendServer.Reply(200, list);
    }

    /** AddAdditionalEmailRequest {additional_email: {email}}: for Pro members only, an address nobody uses yet. */
    private synchronized BackendServer.Reply addEmail(BackendServer.Call c) {
        if (!own(c)) {
            return b.errors(404, "not_found");
        }
        if (!Profiles.isPro(c.member)) {
            return b.errors(403, "pro_required");
        }
        String email = c.body == null ? null : c.body.path("additional_email").path("email").asText(null);
        String invalid = checkEmail(email, null);
        if (invalid != null) {
            return b.errors(422, invalid);
        }
        ObjectNode stored = b.insert("additional_emails", b.object().put("member_id", c.path.group(1)).put("email", email));
        return new BackendServer.Reply(201, email(stored));
    }

    /** UpdateAdditionalEmailRequest {additional_email: {email}}. */
    private synchronized BackendServer.Reply updateEmail(BackendServer.Call c) {
        ObjectNode stored = b.get("additional_emails", c.path.group(2));
        if (!own(c) || stored == null || !c.path.group(1).equals(stored.path("member_id").asText())) {
            return b.errors(404, "not_found");
        }
        String email = c.body == null ? null : c.body.path("additional_email").path("email").asText(null);
        String invalid = checkEmail(email, stored.get("id").asText());
        if (invalid != null) {
            return b.errors(422, invalid);
        }
        stored.put("email", email);
        return new BackendServer.Reply(200, email(stored));
    }

    private synchronized BackendServer.Reply deleteEmail(BackendServer.Call c) {
        ObjectNode stored = b.get("additional_emails", c.path.group(2));
        if (!own(c) || stored == null || !c.path.group(1).equals(stored.path("member_id").asText())) {
            return b.errors(404, "not_found");
        }
        b.remove("additional_emails", stored.get("id").asText());
        return new BackendServer.Reply(200, null);
    }

    /** The error code for an address that is malformed or used by a member or another additional e-mail, else null. */
    private String checkEmail(String email, String ownId) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "invalid_email";
        }
        for (ObjectNode m : b.all("members")) {
            if (email.equalsIgnoreCase(m.path("email").asText())) {
                return "taken_email";
            }
        }
        for (ObjectNode e : b.all("additional_emails")) {
            if (email.equalsIgnoreCase(e.path("email").asText()) && !e.get("id").asText().equals(ownId)) {
                return "taken_email";
            }
        }
        return null;
    }

    /** AdditionalEmail {id, member_id, email}; its ids are numbers in the app's model. */
    private ObjectNode email(ObjectNode stored) {
        return b.object().put("id", stored.get("id").asLong()).put("member_id", stored.get("member_id").asLong())
                .put("email", stored.get("email").asText());
    }

    // ---- notification settings ----

    /** NotificationSetting[]: one per kind; e-mail and push on, a day's notice for the reminders. */
    private synchronized BackendServer.Reply notifications(BackendServer.Call c) {
        String me = c.member.get("id").asText();
        List<ObjectNode> settings = b.where("notification_settings", "member_id", me);
        if (settings.isEmpty()) {
            for (String kind : KINDS) {
                ObjectNode s = b.object().put("member_id", me).put("name", kind);
                int period = kind.contains("reminder") ? DAY : 0;
                s.put("email_enabled", !kind.equals("non_admin_team_message")).put("email_period", period);
                s.put("alert_enabled", true).put("alert_period", period).put("push_enabled", true).put("push_period", period);
                s.set("created_at", b.mapper.valueToTree(new Date()));
                settings.add(b.insert("notification_settings", s));
            }
        }
        ArrayNode list = b.mapper.createArrayNode();
        settings.forEach(list::add);
        return new BackendServer.Reply(200, list);
    }

    /** NotificationSettingUpdateRequest {notification_setting: {...}}: the channels and periods change. */
    private synchronized BackendServer.Reply updateNotification(BackendServer.Call c) {
        ObjectNode s = b.get("notification_settings", c.path.group(1));
        if (s == null || !s.path("member_id").asText().equals(c.member.get("id").asText())) {
            return b.errors(404, "not_found");
        }
        JsonNode in = c.body == null ? b.object() : c.body.path("notification_setting");
        for (String field : new String[]{"email_enabled", "email_period", "alert_enabled", "alert_period", "push_enabled", "push_period"}) {
            if (in.has(field)) {
                s.set(field, in.get(field));
            }
        }
        s.set("updated_at", b.mapper.valueToTree(new Date()));
        return new BackendServer.Reply(200, s);
    }

    // ---- translations ----

    /** Translation[] without their strings. */
    private synchronized BackendServer.Reply translations(BackendServer.Call c) {
        ArrayNode list = b.mapper.createArrayNode();
        for (ObjectNode t : b.all("translations")) {
            list.add(translation(t, false));
        }
        return new BackendServer.Reply(200, list);
    }

    /** One Translation; include_strings=true adds its strings. */
    private synchronized BackendServer.Reply translation(BackendServer.Call c) {
        ObjectNode t = b.get("translations", c.path.group(1));
        return t == null ? b.errors(404, "not_found")
                : new BackendServer.Reply(200, translation(t, "true".equals(c.query.get("include_strings"))));
    }

    private ObjectNode translation(ObjectNode t, boolean strings) {
        ObjectNode v = t.deepCopy();
        v.put("id", t.get("id").asLong());
        if (!strings) {
            v.remove("strings");
        }
        return v;
    }
}
