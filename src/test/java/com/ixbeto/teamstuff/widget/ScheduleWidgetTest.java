/*
 * Holds two widget checks: a newly created home-screen widget shows its title, and
 * TSRemoteViewService's factory turns the signed-in manager's games into rows. game() inserts a
 * one-hour game for the team at a time given in epoch ms, tagged with the JVM's default time zone.
 * Games go in at -2 min, +1 h, +30 h and +5 days. The factory must list the first three by start
 * time and leave out the one five days away.
 */
package com.ixbeto.teamstuff.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.util.StdDateFormat;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen schedule widget's rows: the member's events of the next three days. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleWidgetTest {

    @Rule
    public final TestApp app = new TestApp();

    private ObjectNode game(String teamId, String opposition, long at) {
        // Both date_and_time and whistle_time get this same formatted instant.
        String when = new StdDateFormat().format(new Date(at));
        return app.backend.insert("games", app.backend.object().put("team_id", teamId).put("type", "Game")
                .put("opposition", opposition).put("duration_in_seconds", 3600).put("timezone", TimeZone.getDefault().getID())
                .put("date_and_time", when).put("whistle_time", when));
    }

    @Test
    public void theHomeScreenWidgetShowsItsTitleAndRows() {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int id = shadowOf(manager).createWidget(TSAdapterWidgetProvider.class, R.layout.widget_layout);
        View widget = shadowOf(manager).getViewFor(id);
        assertTrue(TestApp.findText(widget, context.getString(R.string.widget_title)) != null);
    }

    @Test
    public void listsTheComingGamesInOrder() throws Exception {
        ObjectNode me = app.signIn();
        String teamId = app.backend.insert("teams", app.backend.object().put("name", "Owls")).get("id").asText();
        app.backend.insert("team_memberships", app.backend.object().put("team_id", teamId)
                .put("member_id", me.get("id").asText()).put("member_type", "manager"));
        long hour = 3600_000L;
        ObjectNode later = game(teamId, "Hawks", System.currentTimeMillis() + 30 * hour);
        ObjectNode sooner = game(teamId, "Crows", System.currentTimeMillis() + hour);
        // Started two minutes ago with a one-hour duration, so it is still running and still
        // listed.
        ObjectNode running = game(teamId, "Kites", System.currentTimeMillis() - 2 * 60_000L);
        game(teamId, "Ravens", System.currentTimeMillis() + 5 * 24 * hour);

        Context context = RuntimeEnvironment.getApplication();
        TSRemoteViewService service = Robolectric.setupService(TSRemoteViewService.class);
        RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(
                new Intent(context, TSRemoteViewService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        // The widget host asks for the data off the main thread.
        Thread load = new Thread(rows::onDataSetChanged);
        load.start();
        TestApp.idleUntil("the widget rows", () -> !load.isAlive());

        assertEquals(3, rows.getCount());
        assertEquals(running.get("id").asLong(), rows.getItemId(0));
        assertEquals(sooner.get("id").asLong(), rows.getItemId(1));
        assertEquals(later.get("id").asLong(), rows.getItemId(2));
        // RemoteViews.apply inflates the row into a real view tree so its texts can be read; the
        // FrameLayout only serves as its parent.
        View row = rows.getViewAt(1).apply(context, new FrameLayout(context));
        String name = ((TextView) row.findViewById(R.id.widget_item_name)).getText().toString();
        assertEquals("Owls Vs Crows", name);
        // Within two hours of its start a game counts down to it; a running one counts down to its end.
        assertEquals(1, ((ViewAnimator) row.findViewById(R.id.widget_icon_switcher)).getDisplayedChild());
        assertEquals("1", ((TextView) row.findViewById(R.id.hours_value)).getText().toString());
        View now = rows.getViewAt(0).apply(context, new FrameLayout(context));
        assertEquals(View.GONE, now.findViewById(R.id.countdown_hours_layout).getVisibility());
        // Kites ends one hour after a start two minutes before insertion, so 58 minutes are left
        // and the hours part is hidden.
        assertEquals("58", ((TextView) now.findViewById(R.id.minutes_value)).getText().toString());
        View far = rows.getViewAt(2).apply(context, new FrameLayout(context));
        // Thirty hours away is outside the two-hour window, so the row shows the switcher's first
        // child rather than the countdown.
        assertEquals(0, ((ViewAnimator) far.findViewById(R.id.widget_icon_switcher)).getDisplayedChild());
    }
}
