/*
 * Tests the team photo grid and its viewer dialog: photo seeds photos, the grid groups them into
 * date folders, and tapping a photo opens PhotoViewerDialog, whose edit and delete act on the
 * photo it shows. setUp signs in and creates the team before every test, and openWithPhotos seeds
 * two photos from today and one from three days ago, then waits for the grid. Editing goes through
 * PhotoDetailActivity started for a result, and the test hands its result back to the grid
 * activity.
 */
package com.ixbeto.teamstuff.photos;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.profiles.Views;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    @Rule
    public TestApp app = new TestApp();
    /**
     * Set in setUp before every test.
     */
    private ObjectNode me;
    private String teamId;

    @Before
    public void setUp() {
        me = app.signIn();
        teamId = TeamData.team(app.backend, "Lions", me, "player").get("id").asText();
    }

    /**
     * Static and public so other tests can seed photos; created_at lies daysAgo days plus one
     * minute before now, so even a photo from today is in the past.
     */
    public static ObjectNode photo(TestApp app, String teamId, ObjectNode by, String title, int daysAgo) {
        return app.backend.insert("photos", app.backend.object().put("team_id", teamId).put("member_id", by.get("id").asText())
                .put("batch_id", "b1").put("title", title).put("status", "processed").put("thumbnail_url", "http://127.0.0.1/t.jpg")
                .put("created_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date(System.currentTimeMillis() - daysAgo * 86_400_000L - 60_000))));
    }

    private static RecyclerView grid(PhotoActivity screen) {
        return screen.findViewById(R.id.recycler);
    }

    /**
     * The first PhotoViewerDialog among the activity's support fragments, or null when none is
     * showing.
     */
    private static PhotoViewerDialog viewer(Activity screen) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof PhotoViewerDialog) {
                return (PhotoViewerDialog) f;
            }
        }
        return null;
    }

    private static String shownTitle(PhotoViewerDialog viewer) {
        return ((TextView) viewer.getView().findViewById(R.id.photoViewerTitle)).getText().toString();
    }

    private PhotoActivity openWithPhotos() {
        photo(app, teamId, me, "Warm up", 0);
        photo(app, teamId, me, "Team photo", 0);
        photo(app, teamId, me, "Last game", 3);
        PhotoActivity screen = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        // Six adapter items for three photos; the tests click by adapter position, so a change to
        // the grouping moves them.
        idleUntil("the folders", () -> grid(screen).getAdapter().getItemCount() == 6);
        return screen;
    }

    @Test
    public void photosShowInTodayAndLastWeekFoldersAndOpenInTheViewer() {
        PhotoActivity screen = openWithPhotos();
        // The three-day-old photo gets a folder titled with the last seven days.
        assertNotNull(Views.row(grid(screen), screen.getString(R.string.last_seven_days)));
        // Position 4 holds the three-day-old photo, as the viewer's title shows.
        grid(screen).findViewHolderForAdapterPosition(4).itemView.performClick();
        TestApp.idleFor(100);
        assertEquals("Last game", shownTitle(viewer(screen)));
    }

    @Test
    public void theViewerEditsAndDeletesThePhotoItShows() {
        PhotoActivity screen = openWithPhotos();
        // Position 1 holds the first photo of today's folder.
        grid(screen).findViewHolderForAdapterPosition(1).itemView.performClick();
        TestApp.idleFor(100);
        PhotoViewerDialog viewer = viewer(screen);
        assertEquals("Warm up", shownTitle(viewer));
        // The id as a string, to look the photo up in the backend.
        String id = viewer.getCurrentPhoto().getId() + "";

        viewer.getView().findViewById(R.id.photoViewerEdit).performClick();
        // Edit starts PhotoDetailActivity for a result from the grid activity; the form is built
        // from that intent.
        Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        PhotoDetailActivity form = Robolectric.buildActivity(PhotoDetailActivity.class, edit).setup().get();
        TestApp.type(form, R.id.titleInput, "Warm up at the park");
        shadowOf(form).clickMenuItem(R.id.action_complete);
        // Returning RESULT_OK with the form's data is what makes the viewer show the new title.
        shadowOf(screen).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idleUntil("the edit", () -> "Warm up at the park".equals(app.backend.get("photos", id).get("title").asText()));
        idleUntil("the new title", () -> "Warm up at the park".equals(shownTitle(viewer)));

        viewer.getView().findViewById(R.id.photoViewerDelete).performClick();
        // Delete asks for confirmation in a dialog first.
        Views.inDialog(screen, R.id.confirmBtn).performClick();
        idleUntil("the delete", () -> app.backend.get("photos", id) == null);
        // Five items remain in the grid and the viewer's own list keeps one photo.
        idleUntil("the grid without it", () -> grid(screen).getAdapter().getItemCount() == 5);
        assertEquals(1, viewer.getPhotos().size());
    }
}
