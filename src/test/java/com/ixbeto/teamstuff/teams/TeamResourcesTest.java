/*
 * Covers team resources that a Pro manager adds through the floating action menu: fab_menu_2 opens
 * AddOrEditTeamResourcesActivity for links and fab_menu_3 opens it for documents. Each item is
 * moved into the form's list with the add button, and the whole list is saved through the complete
 * menu item. The tests then read team_resources and files from the backend. Document uploads run
 * in UploadService, whose start Robolectric only records, so the tests build and start that
 * service themselves before the form can finish.
 */
package com.ixbeto.teamstuff.teams;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.teams.info.TeamInfoFragment;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import net.gotev.uploadservice.UploadService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import static com.ixbeto.teamstuff.teams.TeamData.tab;
import static com.ixbeto.teamstuff.teams.TeamData.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeamResourcesTest {
    @Rule
    public TestApp app = new TestApp();

    @Test
    public void proManagerAddsALinkThatTheAboutTabLists() {
        ObjectNode me = app.signIn();
        TeamData.goPro(app, me);
        String teamId = TeamData.team(app.backend, "Falcons", me, "manager").get("id").asText();
        TeamActivity screen = TeamData.open(teamId, 0);
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_2).performClick();
        // The form was started for a result, and the same intent is handed back at the end so the
        // team screen learns of the change.
        Intent intent = TestApp.nextActivity();
        AddOrEditTeamResourcesActivity form = Robolectric.buildActivity(AddOrEditTeamResourcesActivity.class, intent).setup().get();
        TestApp.type(form, R.id.activityAddOrEditTeamResourcesResourceNameInput, "Club rules");
        TestApp.type(form, R.id.activityAddOrEditTeamResourcesLinkUrlInput, "example.org/rules");
        // Add moves the typed link into the form's pending list, and complete then saves that
        // list.
        form.findViewById(R.id.activityAddOrEditTeamResourcesAddButton).performClick();
        shadowOf(form).clickMenuItem(R.id.action_complete);
        TestApp.idleUntil("the links saved", form::isFinishing);

        ObjectNode link = app.backend.where("team_resources", "team_id", teamId).get(0);
        assertEquals("Club rules", link.get("title").asText());
        assertEquals("http://example.org/rules", link.get("link_url").asText());
        // A RESULT_OK with no data is enough for the About tab to reload and list the new title.
        shadowOf(screen).receiveResult(intent, Activity.RESULT_OK, null);
        TestApp.idleUntil("the link listed", () -> texts(tab(screen, TeamInfoFragment.class).getView()).contains("Club rules"));
    }

    @Test
    public void proManagerUploadsADocument() throws IOException {
        ObjectNode me = app.signIn();
        TeamData.goPro(app, me);
        String teamId = TeamData.team(app.backend, "Falcons", me, "manager").get("id").asText();
        TeamActivity screen = TeamData.open(teamId, 0);
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_3).performClick();
        AddOrEditTeamResourcesActivity form = Robolectric.buildActivity(AddOrEditTeamResourcesActivity.class, TestApp.nextActivity()).setup().get();
        TestApp.type(form, R.id.activityAddOrEditTeamResourcesResourceNameInput, "Club rules");
        form.findViewById(R.id.activityAddOrEditTeamResourcesFileInputAttachLink).performClick();
        // The attach link starts a file picker for a result, which is answered by hand with a file
        // uri.
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        File pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rules.pdf");
        // The content is 14 UTF-8 bytes, which is the size the files table must record below.
        Files.write(pdf.toPath(), "%PDF-1.4 rules".getBytes(StandardCharsets.UTF_8));
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        form.findViewById(R.id.activityAddOrEditTeamResourcesAddButton).performClick();
        shadowOf(form).clickMenuItem(R.id.action_complete);

        // Once a service start has been recorded, the test creates that service and runs
        // onStartCommand with start id 1, which performs the upload.
        TestApp.idleUntil("an upload", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Robolectric.buildService(UploadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        TestApp.idleUntil("the document saved", form::isFinishing);
        ObjectNode document = app.backend.where("team_resources", "team_id", teamId).get(0);
        assertEquals("rules.pdf", document.get("file_name").asText());
        // The stored file name and the completed status show that the upload finished and was
        // linked to the resource.
        assertEquals("completed", document.get("status").asText());
        assertEquals(14, app.backend.all("files").get(0).get("size").asInt());
    }

    @Test
    public void aNewDocumentDeletedBeforeSavingLeavesTheOtherDocumentsFile() throws IOException {
        ObjectNode me = app.signIn();
        TeamData.goPro(app, me);
        String teamId = TeamData.team(app.backend, "Falcons", me, "manager").get("id").asText();
        TeamActivity screen = TeamData.open(teamId, 0);
        screen.findViewById(R.id.fab).performClick();
        screen.findViewById(R.id.fab_menu_3).performClick();
        AddOrEditTeamResourcesActivity form = Robolectric.buildActivity(AddOrEditTeamResourcesActivity.class, TestApp.nextActivity()).setup().get();
        File pdf = null;
        // Two documents are added in turn; after the loop pdf points at b.pdf's file, which the
        // last assertion compares against.
        for (String name : new String[] {"a.pdf", "b.pdf"}) {
            TestApp.type(form, R.id.activityAddOrEditTeamResourcesResourceNameInput, name);
            form.findViewById(R.id.activityAddOrEditTeamResourcesFileInputAttachLink).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
            pdf = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            Files.write(pdf.toPath(), ("%PDF-1.4 " + name).getBytes(StandardCharsets.UTF_8));
            shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
            form.findViewById(R.id.activityAddOrEditTeamResourcesAddButton).performClick();
        }
        ((LinearLayout) form.findViewById(R.id.activityAddOrEditTeamResourcesResourcesContainer)).getChildAt(0)
                .findViewById(R.id.itemTeamResourceEditDeleteIcon).performClick();
        // The first pending item, a.pdf, was deleted just above before saving, so only b.pdf
        // should be uploaded.
        shadowOf(form).clickMenuItem(R.id.action_complete);

        TestApp.idleUntil("an upload", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // Only one upload service start is run, which matches the single document left in the
        // list.
        Robolectric.buildService(UploadService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        TestApp.idleUntil("the document saved", form::isFinishing);
        // The one stored resource is b.pdf, and the first files row holds b.pdf's bytes in base64,
        // so deleting a.pdf neither dropped nor swapped b.pdf's file.
        assertEquals("b.pdf", app.backend.where("team_resources", "team_id", teamId).get(0).get("file_name").asText());
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Base64.getDecoder().decode(app.backend.all("files").get(0).get("data").asText()));
    }
}
