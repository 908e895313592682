// Stand-in for the app's REST backend, not the real service: the Pro subscription catalogue and the
// invitation to buy it (the purchase itself is outside, in the browser), Pro trial offers, expired
// trials and the member surveys that follow them. Nothing here makes a member Pro: answering an offer
// or a trial only records the answer; only a test's own BackendServer.setProSubscription sets Pro.
package com.ixbeto.teamstuff.backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;

/**
 * Collections: "pro_trial_offers" {member_id, offer_type, trial_length_in_days, response}, "pro_trials"
 * {member_id, pro_trial_offer_id, end_at, response} and "member_surveys" {member_id, title, description,
 * survey_type, questions, completed, dismissed, answers}; tests put offers, trials and surveys in the
 * store. Answers: none, accepted, declined (offers), downgraded (trials).
 */
final class Pro {

    /** The subscription bundles: name, price in cents, months. */
    private static final Object[][] BUNDLES = {{"Pro Monthly", 499, 1}, {"Pro Yearly", 3999, 12}};

    private final BackendServer b;

    private Pro(BackendServer backend) {
        this.b = backend;
    }

    static void addRoutes(BackendServer b) {
        Pro p = new Pro(b);
        b.route("GET", "/data/member-pro-subscription-invitation", p::invitation);
        b.route("GET", "/data/pro-subscription-bundles", p::bundles);
        b.route("GET", "/data/pro-trial-offers/current-offer", c -> p.data(p.open("pro_trial_offers", c.member)));
        b.route("PUT", "/data/pro-trial-offers/(\\d+)", p::answerOffer);
        b.route("GET", "/data/pro-trials/expired-trial", p::expiredTrial);
        b.route("PUT", "/data/pro-trials/(\\d+)", p::answerTrial);
        b.route("GET", "/data/member-surveys/latest-survey", p::latestSurvey);
        b.route("PUT", "/data/member-surveys/(\\d+)/(submit|dismiss)", p::answerSurvey);
    }

    /** ProInvitation {guid, payment_url, pro_brochure_url}: where the member buys Pro (outside the app). */
    private BackendServer.Reply invitation(BackendServer.Call c) {
        String guid = "pro-" + c.member.get("id").asText();
        return new BackendServer.Reply(200, b.object().put("guid", guid)
                .put("payment_url", b.url() + "/pro/subscribe?guid=" + guid).put("pro_brochure_url", b.url() + "/pro"));
    }

    /** ProSubscriptionBundles {bundles, currency_iso_code, member_price_factor}. */
    private BackendServer.Reply bundles(BackendServer.Call c) {
        ObjectNode reply = b.object().put("currency_iso_code", "USD").put("member_price_factor", 1.0);
        for (int i = 0; i < BUNDLES.length; i++) {
            ObjectNode bundle = reply.withArray("bundles").addObject().put("id", i + 1).put("name", (String) BUNDLES[i][0]);
            bundle.put("price_cents", (Integer) BUNDLES[i][1]).put("duration_months", (Integer) BUNDLES[i][2]).put("priority", i);
            bundle.putObject("currency").put("iso_code", "USD").put("symbol", "$").put("name", "United States Dollar");
        }
        return new BackendServer.Reply(200, reply);
    }

    /** The caller's latest stored record of the collection that he has not answered yet, or null. */
    private synchronized ObjectNode open(String collection, ObjectNode member) {
        ObjectNode found = null;
        for (ObjectNode o : b.where(collection, "member_id", member.get("id").asText())) {
            String response = o.path("response").asText("none");
            if (response.equals("none") && !o.path("completed").asBoolean() && !o.path("dismissed").asBoolean()) {
                found = o;
            }
        }
        return found;
    }

    /** {data: node}, or 404 when there is none. */
    private BackendServer.Reply data(JsonNode node) {
        if (node == null) {
            return b.errors(404, "not_found");
        }
        ObjectNode reply = b.object();
        reply.set("data", node);
        return new BackendServer.Reply(200, reply);
    }

    /** UpdateProTrialOfferRequest {pro_trial_offer: {response}}: accepted or declined; an accepted offer starts a trial record. */
    private synchronized BackendServer.Reply answerOffer(BackendServer.Call c) {
        ObjectNode offer = b.get("pro_trial_offers", c.path.group(1));
        String response = c.body == null ? null : c.body.path("pro_trial_offer").path("response").asText(null);
        if (offer == null || !offer.path("member_id").asText().equals(c.member.get("id").asText())) {
            return b.errors(404, "not_found");
        }
        if (!"accepted".equals(response) && !"declined".equals(response) || !"none".equals(offer.path("response").asText("none"))) {
            return b.errors(422, "invalid_response");
        }
        offer.put("response", response);
        offer.set("updated_at", b.mapper.valueToTree(new Date()));
        if (response.equals("accepted")) {
            ObjectNode trial = b.object().put("member_id", offer.get("member_id").asText())
                    .put("pro_trial_offer_id", offer.get("id").asText()).put("response", "none");
            trial.set("end_at", b.mapper.valueToTree(new Date(System.currentTimeMillis()
                    + offer.path("trial_length_in_days").asLong() * 24 * 3600 * 1000)));
            b.insert("pro_trials", trial);
        }
        return data(offer);
    }

    /** ExpiredProTrialResponse {data: {id, pro_trial_offer, response}}: the caller's ended, unanswered trial. */
    private synchronized BackendServer.Reply expiredTrial(BackendServer.Call c) {
        ObjectNode trial = open("pro_trials", c.member);
        Date end = trial == null ? null : Events.date(trial.path("end_at").asText(null), false);
        if (end == null || end.after(new Date())) {
            return b.errors(404, "not_found");
        }
        return data(trialView(trial));
    }

    /** UpdateProTrialRequest {pro_trial: {response}}: e.g. downgraded. */
    private synchronized BackendServer.Reply answerTrial(BackendServer.Call c) {
        ObjectNode trial = b.get("pro_trials", c.path.group(1));
        String response = c.body == null ? null : c.body.path("pro_trial").path("response").asText(null);
        if (trial == null || !trial.path("member_id").asText().equals(c.member.get("id").asText())) {
            return b.errors(404, "not_found");
        }
        if (response == null || response.isEmpty()) {
            return b.errors(422, "invalid_response");
        }
        trial.put("response", response);
        trial.set("responded_at", b.mapper.valueToTree(new Date()));
        trial.set("updated_at", trial.get("responded_at"));
        return data(trial);
    }

    private ObjectNode trialView(ObjectNode trial) {
        ObjectNode v = trial.deepCopy();
        v.set("pro_trial_offer", b.get("pro_trial_offers", trial.path("pro_trial_offer_id").asText()));
        return v;
    }

    /** SurveyResponse {data: survey}: the caller's latest survey he has neither submitted nor dismissed. */
    private BackendServer.Reply latestSurvey(BackendServer.Call c) {
        return data(open("member_surveys", c.member));
    }

    /** Submit stores SurveyAnswers {answers} and completes the survey; dismiss only marks it. */
    private synchronized BackendServer.Reply answerSurvey(BackendServer.Call c) {
        ObjectNode survey = b.get("member_surveys", c.path.group(1));
        if (survey == null || !survey.path("member_id").asText().equals(c.member.get("id").asText())) {
            return b.errors(404, "not_found");
        }
        if (c.path.group(2).equals("dismiss")) {
            survey.put("dismissed", true);
        } else {
            survey.set("answers", c.body == null ? b.mapper.createArrayNode() : c.body.path("answers"));
            survey.put("completed", true);
        }
        return data(survey);
    }
}
