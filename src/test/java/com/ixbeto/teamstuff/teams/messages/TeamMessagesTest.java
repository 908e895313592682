/*
 * Tests of the messages tab: posting a message, a player marking one read, a manager reminding an
 * unread reader, and the Pro gate for players messaging the whole team. message() seeds the rows
 * the read and remind flows act on. Each test opens the team screen on the messages tab, acts
 * through the UI and then checks the backend tables.
 */
package com.ixbeto.teamstuff.teams.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.teams.TeamActivity;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.ixbeto.teamstuff.teams.TeamData.tab;
import static com.ixbeto.teamstuff.teams.TeamData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamMessagesTest {
    @Rule
    public TestApp app = new TestApp();

    /**
     * Inserts a message with unread tracking plus one unread read row for the recipient. The
     * single read row lets tests take index 0 of team_message_reads.
     */
    private ObjectNode message(String teamId, ObjectNode from, ObjectNode to) {
        ObjectNode message = app.backend.insert("team_messages", app.backend.object().put("team_id", teamId)
                .put("member_id", from.get("id").asText()).put("text", "Bring water").put("track_unread_members", true)
                .put("created_at", "2026-01-05T10:00:00Z"));
        app.backend.insert("team_message_reads", app.backend.object().put("message_id", message.get("id").asText())
                .put("member_id", to.get("id").asText()).put("read", false));
        return message;
    }

    @Test
    public void managerPostsAMessageToTheTeam() {
        ObjectNode me = app.signIn();
        String teamId = TeamData.team(app.backend, "Falcons", me, "manager").get("id").asText();
        ObjectNode kim = TeamData.member(app.backend, teamId, "Kim", "player");
        TeamActivity screen = TeamData.open(teamId, TeamActivity.Companion.getMessagesTab());

        screen.findViewById(R.id.fab).performClick();
        Intent intent = TestApp.nextActivity();
        // Built from the queued intent, since the form is not launched on its own.
        NewTeamMessageActivity form = Robolectric.buildActivity(NewTeamMessageActivity.class, intent).setup().get();
        TestApp.type(form, R.id.messageInput, "Game moved to Sunday");
        shadowOf(form).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the message is sent", form::isFinishing);

        ObjectNode sent = app.backend.all("team_messages").get(0);
        assertEquals("Game moved to Sunday", sent.get("text").asText());
        assertEquals(me.get("id").asText(), sent.get("member_id").asText());
        // The read row made for the new message belongs to the one other member, not the sender.
        assertEquals(kim.get("id").asText(), app.backend.where("team_message_reads", "message_id", sent.get("id").asText()).get(0).get("member_id").asText());
        // Returning the form's result makes the tab reload and list the message.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        TestApp.idleFor(100);
        assertTrue(texts(tab(screen, TeamMessagesFragment.class).getView()).contains("Game moved to Sunday"));
    }

    @Test
    public void playerMarksAMessageRead() throws Exception {
        ObjectNode me = app.signIn();
        ObjectNode kim = app.backend.addMember("kim@teamstuff.test", TestApp.PASSWORD, "Kim");
        String teamId = TeamData.team(app.backend, "Falcons", kim, "manager").get("id").asText();
        TeamData.join(app.backend, teamId, me, "player");
        message(teamId, kim, me);
        TeamActivity screen = TeamData.open(teamId, TeamActivity.Companion.getMessagesTab());

        View gotIt = tab(screen, TeamMessagesFragment.class).getView().findViewById(R.id.gotItBtn);
        assertEquals(View.VISIBLE, gotIt.getVisibility());
        gotIt.performClick();
        TestApp.idleFor(100);
        // The button hides right after the click, before any backend write is checked.
        assertEquals(View.GONE, tab(screen, TeamMessagesFragment.class).getView().findViewById(R.id.gotItBtn).getVisibility());
        // Exactly one enqueued job must run; the read flag is polled for only after it.
        assertEquals(1, TestApp.runEnqueuedWork());
        TestApp.idleUntil("the message read", () -> app.backend.all("team_message_reads").get(0).get("read").asBoolean());
    }

    @Test
    public void managerSeesWhoHasNotReadAMessageAndRemindsThem() {
        ObjectNode me = app.signIn();
        String teamId = TeamData.team(app.backend, "Falcons", me, "manager").get("id").asText();
        ObjectNode kim = TeamData.member(app.backend, teamId, "Kim", "player");
        message(teamId, me, kim);
        TeamActivity screen = TeamData.open(teamId, TeamActivity.Companion.getMessagesTab());

        ((RecyclerView) tab(screen, TeamMessagesFragment.class).getView().findViewById(R.id.recycler)).getChildAt(1).performClick();
        TestApp.idleUntil("the unread list", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Kim"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.remindBtn).performClick();
        // The remind button stamps reminded_at on the seeded read row.
        TestApp.idleUntil("the reminder", () -> app.backend.all("team_message_reads").get(0).has("reminded_at"));
    }

    @Test
    public void playersNeedProToMessageTheWholeTeam() {
        ObjectNode me = app.signIn();
        ObjectNode kim = app.backend.addMember("kim@teamstuff.test", TestApp.PASSWORD, "Kim");
        ObjectNode team = TeamData.team(app.backend, "Falcons", kim, "manager").put("whole_team_messaging_enabled", true);
        TeamData.join(app.backend, team.get("id").asText(), me, "player");
        TeamActivity screen = TeamData.open(team.get("id").asText(), TeamActivity.Companion.getMessagesTab());

        screen.findViewById(R.id.fab).performClick();
        TestApp.idleFor(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A dialog shows and no activity is queued, so a player without Pro cannot start a
        // whole-team message.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        ShadowDialog.getLatestDialog().dismiss();
        // After the dialog is dismissed and the member goes Pro, the same FAB starts the message
        // form.
        TeamData.goPro(app, me);
        screen.findViewById(R.id.fab).performClick();
        TestApp.startNext(NewTeamMessageActivity.class);
    }
}
