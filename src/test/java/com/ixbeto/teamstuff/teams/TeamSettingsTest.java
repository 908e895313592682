/*
 * Edits a team as its manager. openAsManager signs in, stores a team with the user as manager and
 * opens it, filling the team and screen fields that every test then uses. Each test follows a
 * floating-menu or menu item to the next screen, changes fields there, and saves through the
 * complete menu item. It then waits for that screen to finish and reads the changed values from
 * the team node held by the backend.
 */
package com.ixbeto.teamstuff.teams;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.teams.info.TeamInfoFragment;
import com.ixbeto.teamstuff.teams.settings.LateChangeAlertActivity;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.ixbeto.teamstuff.teams.TeamData.tab;
import static com.ixbeto.teamstuff.teams.TeamData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Editing a team's info (About tab) and its settings (menu), as a manager. */
@RunWith(RobolectricTestRunner.class)
public class TeamSettingsTest {
    @Rule
    public TestApp app = new TestApp();

    /**
     * Set by openAsManager; the assertions read saved edits straight from this node, so it
     * reflects what the backend stored.
     */
    private ObjectNode team;
    private TeamActivity screen;

    private void openAsManager() {
        ObjectNode me = app.signIn();
        team = TeamData.team(app.backend, "Falcons", me, "manager");
        screen = TeamData.open(team.get("id").asText(), 0);
    }

    @Test
    public void managerEditsTheTeamInfo() {
        openAsManager();
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_1).performClick();
        TeamEditActivity edit = TestApp.startNext(TeamEditActivity.class);
        TestApp.type(edit, R.id.teamNameInput, "Red Falcons");
        TestApp.type(edit, R.id.teamEditPhoneInput, "0400 000 000");
        shadowOf(edit).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the team saved", edit::isFinishing);

        assertEquals("Red Falcons", team.get("name").asText());
        assertEquals("0400 000 000", team.get("phone_number").asText());
        // The edit screen was started for a result, and handing its result intent back is what
        // makes the team screen show the new name.
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        TestApp.idleUntil("the new name", () -> "Red Falcons".equals(((TextView) screen.findViewById(R.id.teamName)).getText().toString()));
    }

    @Test
    public void managerChangesTheTeamSettings() {
        openAsManager();
        shadowOf(screen).clickMenuItem(R.id.menu_settings);
        TeamSettingsActivity settings = TestApp.startNext(TeamSettingsActivity.class);
        // The settings count as loaded once resultsNone is either disabled or checked, and only
        // then are the fields changed.
        TestApp.idleUntil("the settings", () -> !settings.findViewById(R.id.resultsNone).isEnabled() || ((android.widget.RadioButton) settings.findViewById(R.id.resultsNone)).isChecked());
        // One click must leave kids_team true, so the switch starts off for a new team.
        settings.findViewById(R.id.kidsTeamSwitch).performClick();
        // The assertion below checks that this option is stored as win_count in
        // results_string_format.
        settings.findViewById(R.id.resultsWinCount).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the settings saved", settings::isFinishing);
        assertTrue(team.get("kids_team").asBoolean());
        assertEquals("win_count", team.get("results_string_format").asText());
    }

    @Test
    public void managerTurnsOnLateChangeEmails() {
        openAsManager();
        shadowOf(screen).clickMenuItem(R.id.menu_settings);
        TeamSettingsActivity settings = TestApp.startNext(TeamSettingsActivity.class);
        // A fixed idle gives the settings screen time to load before the late-change alerts button
        // is used.
        TestApp.idleFor(500);
        settings.findViewById(R.id.lateChangeAlertsBtn).performClick();
        LateChangeAlertActivity alerts = TestApp.startNext(LateChangeAlertActivity.class);
        // The toggle is the setting_toggle view inside the email row, so it is found through that
        // row.
        alerts.findViewById(R.id.emailNotification).findViewById(R.id.setting_toggle).performClick();
        shadowOf(alerts).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the alerts saved", alerts::isFinishing);
        assertTrue(team.get("attendance_changes_email_enabled").asBoolean());
    }
}
