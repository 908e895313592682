/*
 * Drives the settings screens end to end against the in-memory backend. They cover the
 * notification and privacy toggles, first day of the week, family page name, language pack,
 * additional e-mails, password change and its checks, landing page, and account deletion. Each
 * test signs in and opens SettingsActivity on a tab through open. It then follows a row into its
 * editor screen with TestApp.startNext and finishes through the action_complete menu item. Results
 * are read from backend rows, which idleUntil rereads as the app saves, and from Preferences.
 */
package com.ixbeto.teamstuff.settings;

import android.content.Intent;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.payments.PayData;
import com.ixbeto.teamstuff.settings.schedule.ChangeCalendarStartOfWeekActivity;
import com.ixbeto.teamstuff.settings.schedule.ChangeFamilyScheduleActivity;
import com.ixbeto.teamstuff.settings.user.ChangeAdditionalEmailSettingsActivity;
import com.ixbeto.teamstuff.settings.user.ChangeLanguageSettingActivity;
import com.ixbeto.teamstuff.settings.user.ChangePasswordSettingActivity;
import com.ixbeto.teamstuff.settings.user.DeleteAccountActivity;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;
import com.ixbeto.teamstuff.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public TestApp app = new TestApp();

    /** The settings screen on the given tab (0 account, 1 notifications, 2 schedule, 3 privacy), as the drawer and cards open it. */
    static SettingsActivity open(int tab, int loadedView) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(SettingsActivity.Companion.getInitialTabPositionExtra(), tab);
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Tab content loads after setup, so this waits until the given view exists and is shown;
        // an id that never appears on that tab makes the wait fail.
        idleUntil("the tab", () -> screen.findViewById(loadedView) != null && screen.findViewById(loadedView).isShown());
        return screen;
    }

    @Test
    public void notificationSwitchesSaveAtOnce() {
        ObjectNode me = app.signIn();
        SettingsActivity screen = open(SettingsActivity.Companion.getNotificationTabPosition(), R.id.notification_push);
        ViewGroup groups = screen.findViewById(R.id.settings_container);
        idleUntil("the settings", () -> groups.getChildCount() > 0);
        // Clicks the push toggle inside the first settings group only.
        groups.getChildAt(0).findViewById(R.id.notification_push).findViewById(R.id.setting_toggle).performClick();
        ObjectNode first = app.backend.where("notification_settings", "member_id", me.get("id").asText()).get(0);
        // The row is looked up once, and idleUntil rereads it until the app's save sets
        // push_enabled to false.
        idleUntil("the setting saved", () -> !first.get("push_enabled").asBoolean());
        // email_enabled is still true, so only the tapped switch was changed.
        assertEquals(true, first.get("email_enabled").asBoolean());
    }

    @Test
    public void sharingContactDetailsIsSaved() {
        ObjectNode me = app.signIn();
        SettingsActivity screen = open(3, R.id.setting_share_contact);
        View share = screen.findViewById(R.id.setting_share_contact).findViewById(R.id.setting_toggle);
        // Gives the privacy tab 300 ms to load its current values before the toggle is tapped.
        TestApp.idleFor(300);
        share.performClick();
        idleUntil("the sharing saved", () -> me.path("shared_contact_details").asBoolean());
    }

    @Test
    public void changesTheFirstDayOfTheWeekAndTheFamilyPageName() {
        ObjectNode me = app.signIn();
        SettingsActivity screen = open(2, R.id.setting_start_of_week);
        screen.findViewById(R.id.setting_start_of_week).performClick();
        ChangeCalendarStartOfWeekActivity week = TestApp.startNext(ChangeCalendarStartOfWeekActivity.class);
        ((View) TestApp.findText(week.findViewById(R.id.listView), RuntimeEnvironment.getApplication().getString(R.string.monday)).getParent()).performClick();
        shadowOf(week).clickMenuItem(R.id.action_complete);
        // The chosen day is in Preferences right after the menu click, with no waiting, as
        // Calendar.MONDAY.
        assertEquals(Calendar.MONDAY, Preferences.getInstance(week).getStartOfWeekSetting().intValue());

        TestApp.idleFor(300);
        screen.findViewById(R.id.setting_family_page).performClick();
        ChangeFamilyScheduleActivity family = TestApp.startNext(ChangeFamilyScheduleActivity.class);
        TestApp.type(family, R.id.pageTitleText, "The Smiths");
        shadowOf(family).clickMenuItem(R.id.action_complete);
        // Waits for both the member's label in the backend and the editor finishing.
        idleUntil("the name saved", () -> "The Smiths".equals(me.path("family_page_label").asText()) && family.isFinishing());
    }

    @Test
    public void switchesTheAppToAnotherLanguage() {
        ObjectNode me = app.signIn();
        // A pack holding one translated string is enough to tell whether the app switched to it.
        ObjectNode german = app.backend.object().put("name", "Deutsch").put("language_name", "German").put("version_num", 3);
        german.putObject("strings").put("settings", "Einstellungen");
        german = app.backend.insert("translations", german);
        SettingsActivity screen = open(0, R.id.setting_language);
        screen.findViewById(R.id.setting_language).performClick();
        ChangeLanguageSettingActivity language = TestApp.startNext(ChangeLanguageSettingActivity.class);
        idleUntil("the languages", () -> TestApp.findText(language.findViewById(R.id.listView), "Deutsch") != null);
        ((View) TestApp.findText(language.findViewById(R.id.listView), "Deutsch").getParent()).performClick();
        shadowOf(language).clickMenuItem(R.id.action_complete);
        // Completing the language choice opens the settings screen again.
        TestApp.startNext(SettingsActivity.class);
        assertEquals(german.get("id").asLong(), me.get("mobile_translation_pack_id").asLong());
        // TranslationManager now returns the pack's string for R.string.settings.
        assertEquals("Einstellungen", TranslationManager.getInstance(language).getString(R.string.settings));
    }

    /** A member whose Pro subscription (set by this test's own call) runs for a month, signed in through the app. */
    private ObjectNode signInPro() {
        ObjectNode member = app.backend.addMember("pro@teamstuff.test", TestApp.PASSWORD, "Sam");
        // The subscription ends 30 × 86400000 = 2,592,000,000 ms from now.
        app.backend.setProSubscription(member.get("id").asText(), new java.util.Date(System.currentTimeMillis() + 30L * 86400000));
        // Signs in through SigninActivity with typed credentials and waits for the activity the
        // button opens.
        android.app.Activity signin = Robolectric.buildActivity(com.ixbeto.teamstuff.login.SigninActivity.class).setup().get();
        TestApp.type(signin, R.id.signinEmailInput, "pro@teamstuff.test");
        TestApp.type(signin, R.id.signinPasswordInput, TestApp.PASSWORD);
        signin.findViewById(R.id.signinButton).performClick();
        TestApp.nextActivity();
        return member;
    }

    @Test
    public void aProMemberAddsAnAdditionalEmailAndRemovesAnother() {
        ObjectNode me = signInPro();
        ObjectNode old = app.backend.insert("additional_emails", app.backend.object().put("member_id", me.get("id").asText()).put("email", "old@teamstuff.test"));
        SettingsActivity screen = open(0, R.id.setting_additional_emails);
        // The status reads 1, the pre-inserted address, once the count has loaded.
        idleUntil("the e-mail count", () -> "1".equals(((TextView) screen.findViewById(R.id.setting_additional_emails)
                .findViewById(R.id.setting_status)).getText().toString()));
        screen.findViewById(R.id.setting_additional_emails).performClick();
        ChangeAdditionalEmailSettingsActivity emails = TestApp.startNext(ChangeAdditionalEmailSettingsActivity.class);
        // The first icon_switcher in the list belongs to the only saved address; the final asserts
        // show that it gets removed.
        emails.findViewById(R.id.emailList).findViewById(R.id.icon_switcher).performClick();
        emails.findViewById(R.id.add).performClick();
        TestApp.idleFor(100);
        // The add button opens an input dialog, and its positive button adds the typed address to
        // the list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.inputField)).setText("new@teamstuff.test");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(emails).clickMenuItem(R.id.action_complete);
        idleUntil("the e-mails saved", emails::isFinishing);
        // After saving only the new address remains, and the old row is deleted from the backend.
        assertEquals(1, app.backend.all("additional_emails").size());
        assertEquals("new@teamstuff.test", app.backend.all("additional_emails").get(0).get("email").asText());
        assertEquals(null, app.backend.get("additional_emails", old.get("id").asText()));
    }

    /** Correcting a saved address needs no Pro; one that is no e-mail address keeps the editor open. */
    @Test
    public void aSavedAdditionalEmailIsCorrected() {
        ObjectNode me = app.signIn();
        ObjectNode old = app.backend.insert("additional_emails", app.backend.object().put("member_id", me.get("id").asText()).put("email", "old@teamstuff.test"));
        SettingsActivity screen = open(0, R.id.setting_additional_emails);
        idleUntil("the e-mail count", () -> "1".equals(((TextView) screen.findViewById(R.id.setting_additional_emails)
                .findViewById(R.id.setting_status)).getText().toString()));
        screen.findViewById(R.id.setting_additional_emails).performClick();
        ChangeAdditionalEmailSettingsActivity emails = TestApp.startNext(ChangeAdditionalEmailSettingsActivity.class);
        android.widget.ListView list = emails.findViewById(R.id.emailList);
        // Tapping the first row opens the edit dialog for the saved address.
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestApp.idleFor(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.inputField)).setText("not an address");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An entry that is no address leaves the dialog open; the valid entry that follows is
        // accepted.
        assertEquals(true, dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.inputField)).setText("new@teamstuff.test");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(emails).clickMenuItem(R.id.action_complete);
        idleUntil("the e-mail saved", emails::isFinishing);
        // The same backend row now holds the new address, so it was updated in place rather than
        // replaced.
        assertEquals("new@teamstuff.test", old.get("email").asText());
    }

    @Test
    public void changesThePasswordSoTheNewOneSignsIn() {
        app.signIn();
        SettingsActivity screen = open(0, R.id.setting_password);
        screen.findViewById(R.id.setting_password).performClick();
        ChangePasswordSettingActivity form = TestApp.startNext(ChangePasswordSettingActivity.class);
        TestApp.type(form, R.id.passwordInput, TestApp.PASSWORD);
        TestApp.type(form, R.id.passwordNewInput, "brand-new-secret");
        TestApp.type(form, R.id.passwordConfInput, "brand-new-secret");
        shadowOf(form).clickMenuItem(R.id.action_complete);
        idleUntil("the password changed", form::isFinishing);
        // The stored credentials now hold the new password.
        assertEquals("brand-new-secret", Preferences.getInstance(form).getCredentials().password);

        // A new sign-in with the new password must reach the next screen.
        android.app.Activity signin = Robolectric.buildActivity(com.ixbeto.teamstuff.login.SigninActivity.class).setup().get();
        TestApp.type(signin, R.id.signinEmailInput, "sam@teamstuff.test");
        TestApp.type(signin, R.id.signinPasswordInput, "brand-new-secret");
        signin.findViewById(R.id.signinButton).performClick();
        TestApp.nextActivity();
    }

    @Test
    public void aPasswordFormThatBreaksARuleSaysWhichAndSendsNothing() {
        app.signIn();
        ChangePasswordSettingActivity form = Robolectric.buildActivity(ChangePasswordSettingActivity.class).setup().get();
        // Each case breaks one rule: a short new password, a wrong current password, and a
        // confirmation that differs. messages holds the toast expected for the case at the same
        // index.
        String[][] cases = {{TestApp.PASSWORD, "short", "short"}, {"not-the-password", "brand-new-secret", "brand-new-secret"},
                {TestApp.PASSWORD, "brand-new-secret", "another-secret"}};
        int[] messages = {R.string.password_length, R.string.old_password_incorrect, R.string.password_not_match};
        for (int i = 0; i < cases.length; i++) {
            TestApp.type(form, R.id.passwordInput, cases[i][0]);
            TestApp.type(form, R.id.passwordNewInput, cases[i][1]);
            TestApp.type(form, R.id.passwordConfInput, cases[i][2]);
            shadowOf(form).clickMenuItem(R.id.action_complete);
            assertEquals(form.getString(messages[i]), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        TestApp.idleFor(300);
        // After all three cases the form is still open and the stored password is unchanged.
        assertEquals(false, form.isFinishing());
        assertEquals(TestApp.PASSWORD, Preferences.getInstance(form).getCredentials().password);
    }

    @Test
    public void choosesTheScheduleAsTheLandingPage() {
        ObjectNode me = app.signIn();
        SettingsActivity screen = open(0, R.id.landing_page_options);
        idleUntil("the options", () -> TestApp.findText(screen.findViewById(R.id.landing_page_options), "Schedule") != null);
        TestApp.findText(screen.findViewById(R.id.landing_page_options), "Schedule").performClick();
        // Choosing Schedule is stored as schedule_today both on the member and in Preferences.
        idleUntil("the landing page saved", () -> "schedule_today".equals(me.path("default_landing_page").asText()));
        assertEquals("schedule_today", Preferences.getInstance(screen).getDefaultLandingPage());
    }

    @Test
    public void deletesTheAccountAfterTwoTaps() {
        ObjectNode me = app.signIn();
        SettingsActivity screen = open(0, R.id.setting_delete_account);
        screen.findViewById(R.id.setting_delete_account).performClick();
        DeleteAccountActivity delete = TestApp.startNext(DeleteAccountActivity.class);
        TestApp.idleFor(300);
        delete.findViewById(R.id.delete).performClick();
        // After one tap the member still exists, so a single tap does not delete.
        assertEquals(me, app.backend.get("members", me.get("id").asText()));
        delete.findViewById(R.id.delete).performClick();
        TestApp.startNext(com.ixbeto.teamstuff.login.SigninActivity.class);
        // The second tap deletes the member and leads to the sign-in screen.
        assertEquals(null, app.backend.get("members", me.get("id").asText()));
    }

    /** The only coach of a team, who also collects an item that is partly paid, is told of both. */
    @Test
    public void aSoleCoachCannotDeleteTheAccountAndSeesWhy() {
        ObjectNode me = app.signIn();
        String teamId = TeamData.team(app.backend, "Owls", me, "coach").get("id").asText();
        ObjectNode kid = TeamData.member(app.backend, teamId, "Kid", "player");
        ObjectNode item = PayData.item(app.backend, teamId, PayData.account(app.backend, me, "cash"), "Kit", kid, 20.0);
        // A 5.0 payment against the 20.0 item leaves it partly paid, the second reason, besides
        // being the only coach, shown below.
        app.backend.insert("payment_transactions", app.backend.object().put("amount", 5.0).put("created_at", "2026-01-05T10:00:00.000+0000")
                .put("member_payment_item_id", PayData.entry(app.backend, item, kid).get("id").asText()));
        SettingsActivity screen = open(0, R.id.setting_delete_account);
        screen.findViewById(R.id.setting_delete_account).performClick();
        DeleteAccountActivity delete = TestApp.startNext(DeleteAccountActivity.class);
        delete.findViewById(R.id.delete).performClick();
        delete.findViewById(R.id.delete).performClick();
        // The dialog must show both the team error section and the payment error section.
        idleUntil("the reason", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.teamErrorTop) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.teamErrorTop).isShown()
                && ShadowDialog.getLatestDialog().findViewById(R.id.paymentErrorTop).isShown());
        // The refused deletion leaves the member in the backend.
        assertEquals(me, app.backend.get("members", me.get("id").asText()));
    }
}
