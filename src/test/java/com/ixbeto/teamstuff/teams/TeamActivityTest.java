/*
 * Exercises the team screen end to end. Each test seeds the backend through TeamData with a team
 * and its current season, memberships, and messages, games or statistics. It then opens
 * TeamActivity with a team id and a starting tab, and reads the tab fragments' views as text or
 * clicks rows by their label. Intents the app starts are taken with TestApp.nextActivity, and
 * their results are handed back with receiveResult. Pro-only behaviour is tested by granting the
 * subscription with TeamData.goPro, which lets the session refresh reach the app.
 */
package com.ixbeto.teamstuff.teams;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.clubs.ClubActivity;
import com.ixbeto.teamstuff.events.EventActivity;
import com.ixbeto.teamstuff.teams.info.TeamInfoFragment;
import com.ixbeto.teamstuff.teams.members.TeamMembersFragment;
import com.ixbeto.teamstuff.teams.messages.TeamMessagesFragment;
import com.ixbeto.teamstuff.teams.schedule.TeamScheduleFragment;
import com.ixbeto.teamstuff.teams.statistics.TeamStatsFragment;
import com.ixbeto.teamstuff.testing.TestApp;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;
import com.ixbeto.teamstuff.ui.image.cropping.CropImageView;
import com.ixbeto.teamstuff.image.ImageCropActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

import static com.ixbeto.teamstuff.teams.TeamData.tab;
import static com.ixbeto.teamstuff.teams.TeamData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamActivityTest {
    @Rule
    public TestApp app = new TestApp();

    @Test
    public void showsTheTeamInItsFiveTabs() {
        ObjectNode me = app.signIn();
        ObjectNode team = TeamData.team(app.backend, "Falcons", me, "manager");
        String teamId = team.get("id").asText();
        ObjectNode kim = TeamData.member(app.backend, teamId, "Kim", "player");
        // The message's author is the member created above, so the author is a member of the team;
        // its text is then looked for in the messages tab.
        app.backend.insert("team_messages", app.backend.object().put("team_id", teamId).put("member_id", kim.get("id").asText())
                .put("text", "Training moved to 6pm").put("created_at", "2026-01-05T10:00:00Z"));
        // The game carries both the team id and the current season id that TeamData.team stored on
        // the team node.
        app.backend.insert("games", app.backend.object().put("team_id", teamId).put("season_id", team.get("current_season_id").asText())
                .put("type", "Game").put("opposition", "Hawks").put("date_and_time", "2030-03-01T09:00:00Z"));

        TeamActivity screen = TeamData.open(teamId, 0);
        // The wait inside TeamData.open checks only each tab's team details, so this extra idle
        // covers the list contents it does not check.
        TestApp.idleFor(2000);

        assertEquals("Falcons", ((TextView) screen.findViewById(R.id.teamName)).getText().toString());
        assertTrue(texts(tab(screen, TeamMembersFragment.class).getView()).contains("Kim"));
        assertTrue(texts(tab(screen, TeamScheduleFragment.class).getView()).contains("Hawks"));
        assertTrue(texts(tab(screen, TeamMessagesFragment.class).getView()).contains("Training moved to 6pm"));
    }

    @Test
    public void statisticsTabShowsTheSeasonsGameAndPlayerStatistics() {
        ObjectNode me = app.signIn();
        // Pro is granted before the screen opens, so the statistics tab is built with the
        // subscription already known to the app.
        TeamData.goPro(app, me);
        ObjectNode team = TeamData.team(app.backend, "Falcons", me, "manager");
        String teamId = team.get("id").asText();
        ObjectNode kim = TeamData.member(app.backend, teamId, "Kim", "player");
        ObjectNode game = app.backend.insert("games", app.backend.object().put("team_id", teamId).put("type", "Game")
                .put("season_id", team.get("current_season_id").asText()).put("opposition", "Hawks").put("date_and_time", "2026-03-01T09:00:00Z"));
        // Both show flags are set on the stat config, and its id links the game total and the
        // player total that are inserted next.
        int goals = app.backend.insert("stat_configs", app.backend.object().put("name", "Goals").put("abbreviation", "GLS")
                .put("show_event_total", true).put("show_player_total", true)).get("id").asInt();
        app.backend.insert("game_stats", app.backend.object().put("team_id", teamId).put("game_id", game.get("id").asText())
                .put("stat_config_id", goals).put("total", "41"));
        app.backend.insert("player_stats", app.backend.object().put("team_id", teamId).put("member_id", kim.get("id").asText())
                .put("stat_config_id", goals).put("total", "17"));

        // Opens straight on the statistics tab, whose index comes from TeamActivity's Kotlin
        // companion.
        TeamActivity screen = TeamData.open(teamId, TeamActivity.Companion.getStatisticsTab());
        View stats = tab(screen, TeamStatsFragment.class).getView();
        // The player view shows first; it is ready once both the player's name and their total
        // appear.
        TestApp.idleUntil("the player statistics", () -> texts(stats).contains("17") && texts(stats).contains("Kim"));
        assertTrue(texts(stats).contains("GLS"));
        // Tapping the abbreviation opens a dialog that must show the stat's full name.
        TeamData.clickText(stats, "GLS");
        TestApp.idleFor(100);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Goals"));
        ShadowDialog.getLatestDialog().dismiss();
        // The toggle switches to per-game totals; its label then reads "Show players", and
        // together with the game total this confirms the switch.
        stats.findViewById(R.id.viewToggle).performClick();
        TestApp.idleUntil("the game statistics", () -> texts(stats).contains("41") && texts(stats).contains("Show players"));
        // Game rows read "Vs" followed by the opposition; tapping one opens that event, with the
        // game id under the key that EventActivity defines.
        TeamData.clickText(stats, "Vs Hawks");
        Intent event = TestApp.nextActivity();
        assertEquals(EventActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(game.get("id").asText(), event.getStringExtra(EventActivity.EventExtras.getEventIdKey()));
    }

    @Test
    public void headerShortcutsAreForProMembers() {
        ObjectNode me = app.signIn();
        // The member is a plain player and has no Pro yet, so the header shortcuts should stay
        // locked.
        TeamActivity screen = TeamData.open(TeamData.team(app.backend, "Falcons", me, "player").get("id").asText(), 0);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The Schedule shortcut sits in the header's info list; for a non-Pro member it shows a
        // dialog and leaves the pager on tab 0.
        TeamData.clickText(screen.findViewById(R.id.teamInfoRecycler), "Schedule");
        TestApp.idleFor(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, pager.getCurrentItem());

        ShadowDialog.getLatestDialog().dismiss();
        // The same screen is reused without reopening, so the shortcut must pick up a subscription
        // learned after the screen opened.
        TeamData.goPro(app, me);
        TeamData.clickText(screen.findViewById(R.id.teamInfoRecycler), "Schedule");
        TestApp.idleFor(100);
        assertEquals(TeamActivity.Companion.getScheduleTab(), pager.getCurrentItem());
    }

    @Test
    public void managerChangesTheTeamLogo() throws Exception {
        ObjectNode me = app.signIn();
        ObjectNode team = TeamData.team(app.backend, "Falcons", me, "coach");
        // Granting the permission and the camera feature lets the app offer a camera capture in
        // its chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        TeamActivity screen = TeamData.open(team.get("id").asText(), 0);
        ((ProfilePhotoView) screen.findViewById(R.id.teamImage)).getOverlayIcon().performClick();
        // The permission result is delivered by hand with request code 101, so the flow goes on to
        // start the chooser.
        screen.onRequestPermissionsResult(101, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = TestApp.nextActivity();
        // The camera intent is the first of the chooser's initial intents, and its EXTRA_OUTPUT
        // uri is where the photo must be written.
        Uri output = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            // A 40 by 30 PNG written to that uri gives the crop screen a real image to load.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result intent carries no data, so the app must read the photo from the output uri it
        // chose.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        Intent cropIntent = TestApp.nextActivity();
        // The crop screen is built from the intent the team screen started, so it gets the same
        // extras.
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        TestApp.idleUntil("the picture", () -> ((CropImageView) crop.findViewById(R.id.crop_content)).getLoadedImageUri() != null);
        shadowOf(crop).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the crop", crop::isFinishing);
        // Handing the crop result back queues the logo upload as enqueued work; exactly one item
        // must run, after which the stored team has a medium logo url under /files/.
        shadowOf(screen).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        assertEquals(1, TestApp.runEnqueuedWork());
        assertTrue(team.get("logo_medium_url").asText().contains("/files/"));
    }

    @Test
    public void aboutTabOpensTheTeamsClub() {
        ObjectNode me = app.signIn();
        String club = app.backend.insert("clubs", app.backend.object().put("name", "Northside")).get("id").asText();
        // The club id is put on the node that insert returned, and the test treats that node as
        // the stored row itself.
        ObjectNode team = TeamData.team(app.backend, "Falcons", me, "player").put("club_id", club);
        TeamActivity screen = TeamData.open(team.get("id").asText(), 0);
        ViewGroup rows = tab(screen, TeamInfoFragment.class).getView().findViewById(R.id.recycler);
        // The rows are scanned for the one whose text view shows the club name, and that row's
        // group layout is the part that gets clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.text);
            if (text != null && "Northside".contentEquals(text.getText())) {
                rows.getChildAt(i).findViewById(R.id.groupLayout).performClick();
            }
        }
        Intent next = TestApp.nextActivity();
        assertEquals(ClubActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(club, next.getStringExtra("id"));
    }
}
