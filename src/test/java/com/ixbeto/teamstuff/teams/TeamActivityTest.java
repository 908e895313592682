package com.ixbeto.teamstuff.teams;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.teams.members.TeamMembersFragment;
import com.ixbeto.teamstuff.teams.messages.TeamMessagesFragment;
import com.ixbeto.teamstuff.teams.schedule.TeamScheduleFragment;
import com.ixbeto.teamstuff.teams.statistics.TeamStatsFragment;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.ixbeto.teamstuff.teams.TeamData.tab;
import static com.ixbeto.teamstuff.teams.TeamData.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        app.backend.insert("team_messages", app.backend.object().put("team_id", teamId).put("member_id", kim.get("id").asText())
                .put("text", "Training moved to 6pm").put("created_at", "2026-01-05T10:00:00Z"));
        app.backend.insert("games", app.backend.object().put("team_id", teamId).put("season_id", team.get("current_season_id").asText())
                .put("type", "Game").put("opposition", "Hawks").put("date_and_time", "2030-03-01T09:00:00Z"));

        TeamActivity screen = TeamData.open(teamId, 0);
        TestApp.idleFor(2000);

        assertEquals("Falcons", ((TextView) screen.findViewById(R.id.teamName)).getText().toString());
        assertTrue(texts(tab(screen, TeamMembersFragment.class).getView()).contains("Kim"));
        assertTrue(texts(tab(screen, TeamScheduleFragment.class).getView()).contains("Hawks"));
        assertTrue(texts(tab(screen, TeamMessagesFragment.class).getView()).contains("Training moved to 6pm"));
    }

    @Test
    public void statisticsTabShowsTheSeasonsGameAndPlayerStatistics() {
        ObjectNode me = app.signIn();
        TeamData.goPro(app, me);
        ObjectNode team = TeamData.team(app.backend, "Falcons", me, "manager");
        String teamId = team.get("id").asText();
        ObjectNode kim = TeamData.member(app.backend, teamId, "Kim", "player");
        ObjectNode game = app.backend.insert("games", app.backend.object().put("team_id", teamId).put("type", "Game")
                .put("season_id", team.get("current_season_id").asText()).put("opposition", "Hawks").put("date_and_time", "2026-03-01T09:00:00Z"));
        int goals = app.backend.insert("stat_configs", app.backend.object().put("name", "Goals").put("abbreviation", "GLS")
                .put("show_event_total", true).put("show_player_total", true)).get("id").asInt();
        app.backend.insert("game_stats", app.backend.object().put("team_id", teamId).put("game_id", game.get("id").asText())
                .put("stat_config_id", goals).put("total", "41"));
        app.backend.insert("player_stats", app.backend.object().put("team_id", teamId).put("member_id", kim.get("id").asText())
                .put("stat_config_id", goals).put("total", "17"));

        TeamActivity screen = TeamData.open(teamId, TeamActivity.Companion.getStatisticsTab());
        View stats = tab(screen, TeamStatsFragment.class).getView();
        TestApp.idleUntil("the player statistics", () -> texts(stats).contains("17") && texts(stats).contains("Kim"));
        assertTrue(texts(stats).contains("GLS"));
        stats.findViewById(R.id.viewToggle).performClick();
        TestApp.idleUntil("the game statistics", () -> texts(stats).contains("41") && texts(stats).contains("Show players"));
    }

    @Test
    public void headerShortcutsAreForProMembers() {
        ObjectNode me = app.signIn();
        TeamActivity screen = TeamData.open(TeamData.team(app.backend, "Falcons", me, "player").get("id").asText(), 0);
        ViewPager pager = screen.findViewById(R.id.viewpager);
        TeamData.clickText(screen.findViewById(R.id.teamInfoRecycler), "Schedule");
        TestApp.idleFor(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, pager.getCurrentItem());

        ShadowDialog.getLatestDialog().dismiss();
        TeamData.goPro(app, me);
        TeamData.clickText(screen.findViewById(R.id.teamInfoRecycler), "Schedule");
        TestApp.idleFor(100);
        assertEquals(TeamActivity.Companion.getScheduleTab(), pager.getCurrentItem());
    }
}
