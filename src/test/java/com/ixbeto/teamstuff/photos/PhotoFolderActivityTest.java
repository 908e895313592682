/*
 * Drives the photo screen against the test backend to check deleting from a folder. The signed-in
 * member and a second team member get four photos: three made with a last argument of 0, which
 * make up the first folder, and one made with 3. The first folder's see-all link opens
 * PhotoFolderActivity. There every long-clickable row is selected and deleted through the action
 * mode and a confirm dialog. The remaining titles show that only the member's own photos in that
 * folder were removed.
 */
package com.ixbeto.teamstuff.photos;

import android.support.v7.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.profiles.Views;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhotoFolderActivityTest {
    @Rule
    public TestApp app = new TestApp();

    @Test
    public void seeAllOpensTheFolderWhereSelectedPhotosAreDeleted() {
        ObjectNode me = app.signIn();
        String teamId = TeamData.team(app.backend, "Lions", me, "player").get("id").asText();
        ObjectNode kim = TeamData.member(app.backend, teamId, "Kim", "player");
        PhotoActivityTest.photo(app, teamId, me, "Warm up", 0);
        PhotoActivityTest.photo(app, teamId, me, "Team photo", 0);
        PhotoActivityTest.photo(app, teamId, kim, "Kim's photo", 0);
        PhotoActivityTest.photo(app, teamId, me, "Last game", 3);
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        RecyclerView grid = photos.findViewById(R.id.recycler);
        // The adapter fills after loading, so waiting for the full count keeps position 0 from
        // being read while the grid is still empty.
        idleUntil("the folders", () -> grid.getAdapter().getItemCount() == 7);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.seeAll).performClick();

        PhotoFolderActivity folder = TestApp.startNext(PhotoFolderActivity.class);
        RecyclerView list = folder.findViewById(R.id.recycler);
        idleUntil("today's photos", () -> folder.getAdapter().getPhotoSet().size() == 3);
        // Kim's photo is not the member's to delete: it cannot be selected
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A row with no laid-out view holder yet comes back null and is skipped along with
            // rows that refuse a long click; selection is counted afterwards, not assumed.
            if (holder != null && holder.itemView.isLongClickable()) {
                holder.itemView.performLongClick();
            }
        }
        assertEquals(2, folder.getAdapter().getSelectedCount());
        // Nothing leaves the backend on the menu action alone; the confirm button in the dialog
        // that follows is what starts the deletes.
        folder.getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        Views.inDialog(folder, R.id.confirmBtn).performClick();
        idleUntil("the deletes", () -> app.backend.all("photos").size() == 2);
        List<String> left = new ArrayList<>();
        app.backend.all("photos").forEach(p -> left.add(p.get("title").asText()));
        // The expected titles are in the order the photos were inserted, which is the order
        // all("photos") is read back in here.
        assertEquals(Arrays.asList("Kim's photo", "Last game"), left);
    }
}
