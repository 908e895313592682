/*
 * Tests the duties tab of the event screen. teamWithAGame sets up a team run by a given manager,
 * with Pat as a player and a game a few minutes ahead, and duty() stores named duties on that
 * game. openDuties and fab move through the FAB: with no duties the FAB starts the create screen
 * directly, and once a duty exists it opens a four-item menu. Results from the child screens are
 * passed back by hand with returnTo.
 */
package com.ixbeto.teamstuff.events.duty;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.events.EventActivity;
import com.ixbeto.teamstuff.events.EventActivityTest;
import com.ixbeto.teamstuff.events.EventData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.ixbeto.teamstuff.events.EventData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventDutiesFragmentTest {
    @Rule public TestApp app = new TestApp();
    private ObjectNode me;
    private ObjectNode pat;
    private ObjectNode game;

    /**
     * The manager is passed in, so a test can choose whether an ordinary member, a Pro member or
     * another member runs the team.
     */
    private void teamWithAGame(ObjectNode manager) {
        me = manager;
        EventData data = new EventData(app.backend, me, "manager");
        pat = app.backend.addMember("pat@teamstuff.test", "pw", "Pat");
        data.join(pat, "player");
        game = data.game("Tigers", EventData.soon());
    }

    private ObjectNode duty(String name) {
        // A duty is stored on the game without any member assigned.
        return app.backend.insert("duties", app.backend.object().put("event_id", game.get("id").asText()).put("name", name));
    }

    /** The event screen on its duties tab, once the tab has set the FAB up. */
    private EventActivity openDuties(int fabItems) {
        EventActivity event = EventData.openFromSchedule();
        ((ViewPager) event.findViewById(R.id.viewpager)).setCurrentItem(EventActivity.DUTIES_TAB);
        // A count of 1 means the FAB acts alone with no menu to wait for; any other count waits
        // until that item exists.
        TestApp.idleUntil("the duties menu", () -> fabItems == 1 || event.findViewById(fabItemId(fabItems)) != null);
        return event;
    }

    private static int fabItemId(int n) {
        // Index 0 holds 0 so that n maps directly to the nth menu item, and an n outside 0 to 4
        // throws.
        return new int[]{0, R.id.fab_menu_1, R.id.fab_menu_2, R.id.fab_menu_3, R.id.fab_menu_4}[n];
    }

    private <T extends android.app.Activity> T fab(EventActivity event, int item, Class<T> next) {
        event.findViewById(R.id.fab).performClick();
        // Item 0 means the FAB click itself starts the next screen.
        if (item > 0) {
            event.findViewById(fabItemId(item)).performClick();
        }
        return TestApp.startNext(next);
    }

    private void returnTo(EventActivity event, android.app.Activity child) {
        // Passes the child's result code and data back to the event screen for the intent it
        // started, as the system does on finish.
        Intent started = shadowOf(event).getNextStartedActivityForResult().intent;
        shadowOf(event).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void newDutyIsSavedForTheMemberPicked() {
        teamWithAGame(app.signIn());
        EventActivity event = openDuties(1);
        CreateOrEditDutyActivity create = fab(event, 0, CreateOrEditDutyActivity.class);
        ((EditText) create.findViewById(R.id.dutyName)).setText("Oranges");
        ListView members = create.findViewById(R.id.dutyMemberList);
        // The test waits for three rows and picks position 2, which the assertion below needs to
        // be Pat.
        TestApp.idleUntil("the team", () -> members.getCount() == 3);
        members.performItemClick(null, 2, 2);
        shadowOf(create).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the saved duty", create::isFinishing);
        ObjectNode saved = app.backend.all("duties").get(0);
        assertEquals("Oranges", saved.path("name").asText());
        assertEquals(pat.get("id").asText(), saved.path("member_id").asText());
        returnTo(event, create);
        // Once the result is delivered, the duties tab lists the new duty.
        TestApp.idleUntil("the new row", () -> text(com.ixbeto.teamstuff.teams.TeamData.tab(event, EventDutiesFragment.class).getView(), "Oranges") != null);
    }

    @Test
    public void editedDutyGetsItsNewMember() {
        teamWithAGame(app.signIn());
        ObjectNode oranges = duty("Oranges");
        EventActivity event = openDuties(4);
        // Menu item 2 opens the edit screen for the stored duty.
        CreateOrEditDutyActivity edit = fab(event, 2, CreateOrEditDutyActivity.class);
        ListView members = edit.findViewById(R.id.dutyMemberList);
        TestApp.idleUntil("the team", () -> members.getCount() == 3);
        members.performItemClick(null, 2, 2);
        shadowOf(edit).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the saved duty", edit::isFinishing);
        assertEquals(pat.get("id").asText(), oranges.path("member_id").asText());
    }

    @Test
    public void selectedDutyIsDeleted() {
        teamWithAGame(app.signIn());
        ObjectNode oranges = duty("Oranges");
        duty("Drinks");
        EventActivity event = openDuties(4);
        // Menu item 3 opens the delete screen.
        DeleteDutyActivity delete = fab(event, 3, DeleteDutyActivity.class);
        com.linearlistview.LinearListView list = delete.findViewById(R.id.dutyList);
        // Picks whichever row holds "Oranges", so the test does not depend on the order of the
        // rows.
        int row = text(list.getChildAt(0), "Oranges") != null ? 0 : 1;
        list.getChildAt(row).performClick();
        shadowOf(delete).clickMenuItem(R.id.action_delete);
        TestApp.idleUntil("the delete", delete::isFinishing);
        assertNull(app.backend.get("duties", oranges.get("id").asText()));
        // Only "Drinks" remains after the delete.
        assertEquals(1, app.backend.all("duties").size());
    }

    @Test
    public void autoAssignGivesTheOpenDutyToAPlayer() {
        // Auto-assign needs a Pro member, so this team is run by the member that signInPro
        // creates.
        teamWithAGame(EventData.signInPro(app));
        ObjectNode oranges = duty("Oranges");
        EventActivity event = openDuties(4);
        AutoAssignDutiesActivity assign = fab(event, 4, AutoAssignDutiesActivity.class);
        // Pat is the only player, so he is the suggestion the test waits for.
        TestApp.idleUntil("the suggestion", () -> text(assign.getWindow().getDecorView(), "Pat") != null);
        shadowOf(assign).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the saved assignment", assign::isFinishing);
        assertEquals(pat.get("id").asText(), oranges.path("member_id").asText());
    }

    @Test
    public void autoAssignWithoutProOffersTheUpgradeInstead() {
        teamWithAGame(app.signIn());
        duty("Oranges");
        EventActivity event = openDuties(4);
        event.findViewById(R.id.fab).performClick();
        event.findViewById(R.id.fab_menu_4).performClick();
        TestApp.idleUntil("the upgrade dialog", () -> event.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof com.ixbeto.teamstuff.dialogs.ProDialogs));
        // The upgrade dialog shows in place of the auto-assign screen, so no activity is started.
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aPlayerVolunteersForAnOpenDuty() {
        ObjectNode player = app.signIn();
        // The team is run by a separate member, "Coach", while the signed-in member joins as a
        // player below.
        teamWithAGame(app.backend.addMember("coach@teamstuff.test", "pw", "Coach"));
        app.backend.insert("team_memberships", app.backend.object().put("team_id", game.path("team_id").asText())
                .put("member_id", player.get("id").asText()).put("member_type", "player"));
        // The player joined after the game was created, so the roster entry game() would have made
        // is inserted by hand.
        app.backend.insert("roster_entries", app.backend.object().put("event_id", game.get("id").asText())
                .put("member_id", player.get("id").asText()).put("status", "no_response"));
        ObjectNode oranges = duty("Oranges");
        EventActivity event = EventData.openFromSchedule();
        android.view.View duties = com.ixbeto.teamstuff.teams.TeamData.tab(event, EventDutiesFragment.class).getView();
        TestApp.idleUntil("the duty", () -> duties.findViewById(R.id.volunteerBtn) != null);
        duties.findViewById(R.id.volunteerBtn).performClick();
        // Volunteering stores the signed-in player's id as the duty's member_id.
        TestApp.idleUntil("the volunteer", () -> player.get("id").asText().equals(oranges.path("member_id").asText()));
    }
}
