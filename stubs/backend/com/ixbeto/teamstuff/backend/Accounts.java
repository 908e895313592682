// Stand-in for the app's REST backend, not the real service: the account calls around signing in
// (the current terms and conditions, password-reset requests, the latest app version).
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The terms document and the latest app version are data the server holds; tests may replace
 * them. A password reset is recorded for a known e-mail (collection "password_resets").
 */
public final class Accounts {

    private final BackendServer backend;
    private String termsHtml = "<p>TeamStuff terms and conditions.</p>";
    private int termsVersion = 1;
    private int latestVersionCode = 316;
    private String latestVersionName = "3.16.2";

    private Accounts(BackendServer backend) {
        this.backend = backend;
    }

    static Accounts addRoutes(BackendServer backend) {
        Accounts accounts = new Accounts(backend);
        backend.openRoute("GET", "/data/terms-and-conditions", accounts::terms);
        backend.openRoute("POST", "/data/password/reset", accounts::passwordReset);
        backend.route("GET", "/data/mobile-versions/([^/]+)", accounts::mobileVersion);
        return accounts;
    }

    public synchronized void setTerms(String html, int version) {
        termsHtml = html;
        termsVersion = version;
    }

    public synchronized void setLatestVersion(int versionCode, String versionName) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
    }

    /** TermsAndConditionsResponse {html, version}. */
    private synchronized BackendServer.Reply terms(BackendServer.Call call) {
        ObjectNode reply = backend.object();
        reply.put("html", termsHtml);
        reply.put("version", termsVersion);
        return new BackendServer.Reply(200, reply);
    }

    /** EmailRequest {email}: recorded for a member's e-mail, else 422 {"errors":["invalid_email"]}. */
    private synchronized BackendServer.Reply passwordReset(BackendServer.Call call) {
        String email = call.text("email");
        for (ObjectNode member : backend.all("members")) {
            if (email != null && member.path("email").asText().equalsIgnoreCase(email)) {
                ObjectNode reset = backend.object();
                reset.put("member_id", member.get("id").asText());
                reset.put("email", email);
                backend.insert("password_resets", reset);
                return new BackendServer.Reply(200, backend.object());
            }
        }
        return backend.errors(422, "invalid_email");
    }

    /** VersionResponse {latest_version, out_of_date, message} for ?current_version=<versionCode>. */
    private synchronized BackendServer.Reply mobileVersion(BackendServer.Call call) {
        int current;
        try {
            current = Integer.parseInt(call.query.get("current_version"));
        } catch (NumberFormatException | NullPointerException e) {
            return backend.errors(422, "invalid_version");
        }
        ObjectNode reply = backend.object();
        reply.put("latest_version", latestVersionName);
        reply.put("out_of_date", current < latestVersionCode);
        if (current < latestVersionCode) {
            reply.put("message", "Version " + latestVersionName + " is available.");
        }
        return new BackendServer.Reply(200, reply);
    }
}
