package com.ixbeto.teamstuff.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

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

/** The home-screen schedule widget's rows: the member's events of the next three days. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleWidgetTest {

    @Rule
    public final TestApp app = new TestApp();

    private ObjectNode game(String teamId, String opposition, long at) {
        String when = new StdDateFormat().format(new Date(at));
        return app.backend.insert("games", app.backend.object().put("team_id", teamId).put("type", "Game")
                .put("opposition", opposition).put("duration_in_seconds", 3600).put("timezone", TimeZone.getDefault().getID())
                .put("date_and_time", when).put("whistle_time", when));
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
        game(teamId, "Ravens", System.currentTimeMillis() + 5 * 24 * hour);

        Context context = RuntimeEnvironment.getApplication();
        TSRemoteViewService service = Robolectric.setupService(TSRemoteViewService.class);
        RemoteViewsService.RemoteViewsFactory rows = service.onGetViewFactory(
                new Intent(context, TSRemoteViewService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1));
        // The widget host asks for the data off the main thread.
        Thread load = new Thread(rows::onDataSetChanged);
        load.start();
        TestApp.idleUntil("the widget rows", () -> !load.isAlive());

        assertEquals(2, rows.getCount());
        assertEquals(sooner.get("id").asLong(), rows.getItemId(0));
        assertEquals(later.get("id").asLong(), rows.getItemId(1));
        View row = rows.getViewAt(0).apply(context, new FrameLayout(context));
        String name = ((TextView) row.findViewById(R.id.widget_item_name)).getText().toString();
        assertTrue(name, name.startsWith("Owls Vs Crows"));
    }
}
