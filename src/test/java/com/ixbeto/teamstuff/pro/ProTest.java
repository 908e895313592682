/*
 * Walks the screens that offer Pro: an upsell on the additional e-mail settings, the plans page,
 * trial offers, expired trials and the survey that follows a decline. Offers, trials and surveys
 * are inserted into the test backend. The screen under test is reached by building
 * LoggingInActivity and taking the activity it starts next. openOffer() and openExpiredTrial()
 * fill the me, stored and trial fields that tests then check for the answer the app recorded.
 * Purchases only open a subscribe URL, and unpaid() is checked after each step.
 */
package com.ixbeto.teamstuff.pro;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.MainActivity;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity;
import com.ixbeto.teamstuff.dialogs.ProDialogs;
import com.ixbeto.teamstuff.login.LoggingInActivity;
import com.ixbeto.teamstuff.pro.trials.ExpiredProTrialActivity;
import com.ixbeto.teamstuff.pro.trials.ProTrialOfferActivity;
import com.ixbeto.teamstuff.pro.trials.ProTrialOfferDetailActivity;
import com.ixbeto.teamstuff.pro.trials.ProTrialSurveyActivity;
import com.ixbeto.teamstuff.settings.SettingsActivity;
import com.ixbeto.teamstuff.settings.user.ChangeAdditionalEmailSettingsActivity;
import com.ixbeto.teamstuff.testing.TestApp;
import com.ixbeto.teamstuff.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Pro is bought outside the app; nothing on these screens makes an unpaid member Pro. */
@RunWith(RobolectricTestRunner.class)
public class ProTest {
    @Rule
    public TestApp app = new TestApp();

    private boolean unpaid(ObjectNode member) {
        // Both sources must agree: the local preference is not subscribed, and the member record
        // has no pro_subscription field at all; path() yields a missing node rather than null, so
        // an absent field counts as unpaid.
        return !Preferences.getInstance(RuntimeEnvironment.getApplication()).isProSubscribed() && member.path("pro_subscription").isMissingNode();
    }

    @Test
    public void theUpsellLeadsToThePurchasePageAndTheMemberStaysUnpaid() {
        ObjectNode me = app.signIn();
        Intent settings = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        // The row reads 0 once the e-mail count has loaded; clicking earlier could reach the
        // settings screen before its data.
        idleUntil("the e-mail count", () -> "0".equals(((TextView) screen.findViewById(R.id.setting_additional_emails)
                .findViewById(R.id.setting_status)).getText().toString()));
        screen.findViewById(R.id.setting_additional_emails).performClick();
        Intent next = TestApp.nextActivity();
        ActivityController<ChangeAdditionalEmailSettingsActivity> emails = Robolectric.buildActivity(ChangeAdditionalEmailSettingsActivity.class, next).setup();
        emails.get().findViewById(R.id.add).performClick();
        // The add button shows the upsell dialog fragment instead of an input, and it is attached
        // only after a short idle.
        TestApp.idleFor(100);
        Fragment upsell = emails.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ProDialogs).findFirst().orElse(null);
        assertNotNull(upsell);
        upsell.getView().findViewById(R.id.proDialogUpgrade).performClick();

        WhatIsProActivity pro = TestApp.startNext(WhatIsProActivity.class);
        TextView price = pro.findViewById(R.id.upgradeToProCostLabel1);
        // The first plan label reads "Pro Yearly" once the bundles have loaded, and the latest
        // dialog, the loading one, must be closed before the button is used.
        idleUntil("the longest bundle, loading done", () -> "Pro Yearly".equals(price.getText().toString())
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        pro.findViewById(R.id.upgradeToProButton1).performClick();
        Intent purchase = TestApp.nextActivity();
        assertEquals(Intent.ACTION_VIEW, purchase.getAction());
        // The subscribe URL is the backend's base URL with a guid of "pro-" followed by the member
        // id.
        assertEquals(app.backend.url() + "/pro/subscribe?guid=pro-" + me.get("id").asText(), purchase.getDataString());

        // Pausing and resuming stands in for coming back from the browser; a full second later
        // nothing has been granted, the upsell is still attached and no e-mail was added.
        emails.pause().resume();
        TestApp.idleFor(1000);
        assertTrue(unpaid(me));
        assertTrue("the upsell stays until the member is Pro", upsell.isAdded());
        assertTrue(app.backend.all("additional_emails").isEmpty());
    }

    private ObjectNode me;
    private ObjectNode stored;

    /** A trial offer the backend holds for the member, opened by the app's start. */
    private ProTrialOfferActivity openOffer() {
        me = app.signIn();
        // A standard 30-day offer still unanswered, so the app's start shows it.
        stored = app.backend.insert("pro_trial_offers", app.backend.object().put("member_id", me.get("id").asText())
                .put("offer_type", "standard").put("trial_length_in_days", 30).put("response", "none"));
        Robolectric.buildActivity(LoggingInActivity.class).setup();
        return TestApp.startNext(ProTrialOfferActivity.class);
    }

    @Test
    public void acceptingATrialOfferRecordsTheAnswerOnly() {
        openOffer().findViewById(R.id.trialProButton).performClick();
        ProTrialOfferDetailActivity detail = TestApp.startNext(ProTrialOfferDetailActivity.class);
        // Accepting changes only the offer's response to accepted; the continue button goes on to
        // MainActivity and the member stays unpaid.
        assertEquals("accepted", stored.get("response").asText());
        detail.findViewById(R.id.continueBtn).performClick();
        assertEquals(MainActivity.class.getName(), TestApp.nextActivity().getComponent().getClassName());
        assertTrue(unpaid(me));
    }

    @Test
    public void closingATrialOfferDeclinesIt() {
        openOffer().findViewById(R.id.closeBtn).performClick();
        assertEquals(MainActivity.class.getName(), TestApp.nextActivity().getComponent().getClassName());
        assertEquals("declined", stored.get("response").asText());
        assertTrue(unpaid(me));
        // A second start after the decline goes to the activity feed, so an answered offer is
        // skipped.
        Robolectric.buildActivity(LoggingInActivity.class).setup();
        assertEquals("an answered offer is not shown again", ActivityFeedActivity.class.getName(), TestApp.nextActivity().getComponent().getClassName());
    }

    /** A required question left open blocks the submit; closing the survey dismisses it. */
    @Test
    public void anUnansweredSurveyIsNotSubmittedAndClosingDismissesIt() {
        String id = app.signIn().get("id").asText();
        ObjectNode survey = app.backend.object().put("member_id", id).put("title", "Why not Pro?");
        // A single text question marked as requiring an answer, which the submit below leaves
        // empty.
        survey.putArray("questions").addObject().put("question_number", 1).put("question_type", "text").put("text", "Why?").put("requires_answer", true);
        ObjectNode stored = app.backend.insert("member_surveys", survey);
        ProTrialSurveyActivity form = Robolectric.buildActivity(ProTrialSurveyActivity.class).setup().get();
        idleUntil("the question", () -> ((LinearLayout) form.findViewById(R.id.surveyContentGroup)).getChildCount() > 0);
        form.findViewById(R.id.submitBtn).performClick();
        TestApp.idleFor(300);
        // The error text shows and the stored survey is not completed; closing instead marks it
        // dismissed and opens MainActivity.
        assertTrue(form.findViewById(R.id.errorText).isShown());
        assertFalse(stored.path("completed").asBoolean());
        form.findViewById(R.id.closeBtn).performClick();
        assertEquals(MainActivity.class.getName(), TestApp.nextActivity().getComponent().getClassName());
        assertTrue(stored.path("dismissed").asBoolean());
    }

    private ObjectNode trial;

    /** The member's accepted trial has ended; the app's start shows it. */
    private ActivityController<ExpiredProTrialActivity> openExpiredTrial() {
        me = app.signIn();
        String id = me.get("id").asText();
        // An accepted offer and a trial linked to it, whose end_at the start flow treats as past,
        // since the next activity is asserted to be ExpiredProTrialActivity.
        ObjectNode offer = app.backend.insert("pro_trial_offers", app.backend.object().put("member_id", id).put("response", "accepted"));
        trial = app.backend.insert("pro_trials", app.backend.object().put("member_id", id).put("response", "none")
                .put("pro_trial_offer_id", offer.get("id").asText()).put("end_at", "2026-01-01T00:00:00.000+0000"));
        Robolectric.buildActivity(LoggingInActivity.class).setup();
        Intent intent = TestApp.nextActivity();
        assertEquals(ExpiredProTrialActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ExpiredProTrialActivity> screen = Robolectric.buildActivity(ExpiredProTrialActivity.class, intent).setup();
        // The expired screen loads its state after setup, so a 300 ms idle comes before a test
        // clicks anything.
        TestApp.idleFor(300);
        return screen;
    }

    @Test
    public void upgradingAfterATrialOpensThePurchasePageAndReturningLeavesTheMemberUnpaid() {
        ActivityController<ExpiredProTrialActivity> screen = openExpiredTrial();
        screen.get().findViewById(R.id.upgradeToProButton).performClick();
        assertEquals(app.backend.url() + "/pro/subscribe?guid=pro-" + me.get("id").asText(), TestApp.nextActivity().getDataString());
        // Coming back from the purchase page goes on to MainActivity, and the trial's response
        // stays none because buying happens outside the app.
        screen.pause().resume();
        assertEquals(MainActivity.class.getName(), TestApp.nextActivity().getComponent().getClassName());
        assertEquals("none", trial.get("response").asText());
        assertTrue(unpaid(me));
    }

    @Test
    public void downgradingAnExpiredTrialLeadsToTheSurvey() {
        // The survey is built before the trial opens, but it can be stored only once
        // openExpiredTrial() has signed in and set me.
        ObjectNode survey = app.backend.object().put("title", "Why not Pro?");
        survey.putArray("questions").addObject().put("question_number", 1).put("question_type", "selection")
                .put("text", "Why?").put("requires_answer", true).putArray("selection_options").add("Too dear").add("Not needed");
        ExpiredProTrialActivity screen = openExpiredTrial().get();
        // The object insert returns is the stored one, so its completed and answers fields reflect
        // what the app submits.
        survey = app.backend.insert("member_surveys", survey.put("member_id", me.get("id").asText()));
        screen.findViewById(R.id.downgradeButton).performClick();
        ProTrialSurveyActivity form = TestApp.startNext(ProTrialSurveyActivity.class);
        // Downgrading records downgraded on the trial before the survey opens.
        assertEquals("downgraded", trial.get("response").asText());
        LinearLayout questions = form.findViewById(R.id.surveyContentGroup);
        idleUntil("the question", () -> TestApp.findText(questions, "Not needed") != null);
        ((RadioButton) TestApp.findText(questions, "Not needed")).performClick();
        form.findViewById(R.id.submitBtn).performClick();
        // A final copy lets the lambda below read the survey, since the survey variable itself was
        // reassigned.
        ObjectNode answered = survey;
        idleUntil("the answers", () -> answered.path("completed").asBoolean());
        // The selected option of the first answer is the one clicked, and the local preference
        // still shows no subscription.
        assertEquals("Not needed", survey.get("answers").get(0).get("selected_option").asText());
        assertFalse(Preferences.getInstance(form).isProSubscribed());
    }
}
