/*
 * Tests the profile screen for a signed-in parent and an unregistered child listed in the parent's
 * child_ids, with both sharing one team. open() starts ProfileActivity for a member id and waits
 * for the details list, and header() and details() read the screen. fabMenu() opens one of the
 * five actions. Each edit screen is built from the intent the profile started, and its result is
 * passed back by hand to check that the profile refreshes. The tests cover editing details, being
 * out of action, leaving a team, sharing or transferring a child, deleting a child, and uploading
 * a cropped photo.
 */
package com.ixbeto.teamstuff.profiles;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.image.ImageCropActivity;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    @Rule
    public TestApp app = new TestApp();
    private ObjectNode me;
    private ObjectNode child;
    private String teamId;

    @Before
    public void setUp() {
        // Every test starts from the same parent: a name and phone number, one unregistered child
        // in child_ids, and a player membership in Lions; the child is not in any team unless a
        // test adds it.
        me = app.signIn();
        me.put("name", "Sam Smith").put("phone_number", "0400 111 222");
        child = app.backend.insert("members", app.backend.object().put("nickname", "Mia").put("registered", false));
        me.putArray("child_ids").add(child.get("id").asText());
        teamId = app.backend.insert("teams", app.backend.object().put("name", "Lions")).get("id").asText();
        join(me, "player");
    }

    private void join(ObjectNode member, String type) {
        // Inserts the membership row directly in the backend, so it must come before open() for
        // the profile to list it.
        app.backend.insert("team_memberships", app.backend.object().put("team_id", teamId)
                .put("member_id", member.get("id").asText()).put("member_type", type));
    }

    private ProfileActivity open(ObjectNode member) {
        // The profile to show is chosen by the id extra; without it the screen has no member to
        // load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("id", member.get("id").asText());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // The adapter is set only once the profile has loaded, so a test does not read rows before
        // that.
        idleUntil("the profile", () -> details(profile).getAdapter() != null);
        return profile;
    }

    private static RecyclerView details(ProfileActivity profile) {
        return profile.findViewById(R.id.profileDetailsRecycler);
    }

    private static String header(ProfileActivity profile) {
        return ((TextView) profile.findViewById(R.id.profileNameText)).getText().toString();
    }

    /** Opens the FAB menu and picks its entry (0 edit, 1 out of action, 2 share, 3 transfer, 4 delete). */
    private static void fabMenu(ProfileActivity profile, int index) {
        profile.findViewById(R.id.fab).performClick();
        // The index picks one of the five menu ids in order; an index above 4 throws
        // ArrayIndexOutOfBoundsException.
        profile.findViewById(R.id.fabCoordinator).findViewById(new int[]{R.id.fab_menu_1, R.id.fab_menu_2,
                R.id.fab_menu_3, R.id.fab_menu_4, R.id.fab_menu_5}[index]).performClick();
    }

    @Test
    public void familyProfilesShowTheirDetailsTeamsAndParents() {
        ProfileActivity profile = open(me);
        // The header shows only the first word of the two-word name set in setUp.
        assertEquals("Sam", header(profile));
        assertNotNull(Views.row(details(profile), "0400 111 222"));
        assertNotNull(Views.row(details(profile), "Lions"));

        RecyclerView switcher = profile.findViewById(R.id.profilesRecycler);
        // members are ordered by nickname: Mia, Sam
        switcher.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The child's details show a parent row with the own-profile string and no team row, since
        // only the parent joined the team.
        assertEquals("Mia", header(profile));
        assertNotNull(Views.row(details(profile), profile.getString(R.string.me)));
        assertFalse(Views.shows(details(profile), "Lions"));
    }

    @Test
    public void editProfileSavesTheDetailsAndRefreshes() {
        ProfileActivity profile = open(me);
        fabMenu(profile, 0);
        // The edit form is started for a result, and that intent is reused later to deliver its
        // result back to the profile.
        Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
        ProfileEditActivity form = Robolectric.buildActivity(ProfileEditActivity.class, edit).setup().get();
        TestApp.type(form, R.id.phoneInput, "0400 999 000");
        TestApp.type(form, R.id.doctorInput, "Dr Who");
        form.findViewById(R.id.dobInput).performClick();
        idleUntil("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        // The picker dialog appears after the click, so it is waited for before its date is set
        // and confirmed.
        DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
        birthday.updateDate(2012, Calendar.MARCH, 15);
        birthday.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(form).clickMenuItem(R.id.action_complete);
        idleUntil("the save", form::isFinishing);
        assertEquals("0400 999 000", app.backend.get("members", me.get("id").asText()).get("phone_number").asText());
        assertEquals("Dr Who", app.backend.get("members", me.get("id").asText()).get("doctor").asText());
        // The birthday is stored as midnight of the picked day, so only that prefix of the stored
        // value is checked.
        assertTrue(app.backend.get("members", me.get("id").asText()).get("birthday").asText().startsWith("2012-03-15T00:00:00"));

        // Once the form's result is delivered the profile reloads, and its details show the new
        // phone and the picked date in short month form.
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idleUntil("the refreshed profile", () -> Views.shows(details(profile), "0400 999 000") && Views.shows(details(profile), "Mar 15, 2012"));
    }

    @Test
    public void outOfActionIsSavedAndShownOnTheProfile() {
        ProfileActivity profile = open(me);
        fabMenu(profile, 1);
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        ProfileOutOfActionEditActivity form = Robolectric.buildActivity(ProfileOutOfActionEditActivity.class, intent).setup().get();
        ((android.widget.CompoundButton) form.findViewById(R.id.outOfActionSwitch)).setChecked(true);
        TestApp.type(form, R.id.reasonInput, "Broken arm");
        shadowOf(form).clickMenuItem(R.id.action_complete);
        idleUntil("the save", form::isFinishing);
        ObjectNode saved = app.backend.get("members", me.get("id").asText());
        assertTrue(saved.get("out_of_action").asBoolean());
        assertEquals("Broken arm", saved.get("out_of_action_reason").asText());

        shadowOf(profile).receiveResult(intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        idleUntil("the banner", () -> Views.shows(details(profile), "Broken arm"));
    }

    @Test
    public void leavingATeamRemovesTheMembership() {
        ProfileActivity profile = open(me);
        // The team row's link action asks to leave; the positive button removes the membership and
        // the list then drops the row.
        Views.row(details(profile), "Lions").findViewById(R.id.linkAction).performClick();
        Views.inDialog(profile, R.id.teamstuffAlertDialogContentPositive).performClick();
        idleUntil("the membership to go", () -> app.backend.where("team_memberships", "member_id", me.get("id").asText()).isEmpty());
        idleUntil("the refreshed profile", () -> !Views.shows(details(profile), "Lions"));
    }

    @Test
    public void aSoleAdminIsSentToTheTeamToLeaveAndTheOtherParentIsEmailed() {
        // As the team's only admin, with the child also a member and a second parent linked to the
        // child, the parent cannot simply leave.
        app.backend.where("team_memberships", "member_id", me.get("id").asText()).get(0).put("member_type", "coach");
        join(child, "player");
        app.backend.addMember("kim@teamstuff.test", TestApp.PASSWORD, "Kim").putArray("child_ids").add(child.get("id").asText());
        ProfileActivity profile = open(me);
        Views.row(details(profile), "Lions").findViewById(R.id.linkAction).performClick();
        // The negative button opens the team's screen, identified by its id, and the membership
        // stays in place.
        Views.inDialog(profile, R.id.teamstuffAlertDialogContentNegative).performClick();
        assertEquals(teamId, TestApp.nextActivity().getStringExtra("id"));
        assertEquals(1, app.backend.where("team_memberships", "member_id", me.get("id").asText()).size());

        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:kim@teamstuff.test"));
        android.content.pm.ResolveInfo mailer = new android.content.pm.ResolveInfo();
        mailer.activityInfo = new android.content.pm.ActivityInfo();
        mailer.activityInfo.packageName = "mail";
        mailer.activityInfo.name = "Mail";
        // Registering an app for the mailto intent gives the chooser something to resolve, so it
        // is started.
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(mail, mailer);
        ((RecyclerView) profile.findViewById(R.id.profilesRecycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Views.row(details(profile), "Kim").performClick();
        // The chooser carries the actual mail intent in EXTRA_INTENT, and its mailto Uri must be
        // the other parent's address.
        Intent chosen = TestApp.nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mail.getData(), chosen.getData());
    }

    /** Shares the child's profile by e-mail (share mode) or hands it over (transfer mode); returns the share screen. */
    private ProfileShareActivity share(ProfileActivity profile, int fabEntry, String email) {
        // The share screen is built from the started intent, takes the typed e-mail and is
        // submitted right away.
        fabMenu(profile, fabEntry);
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        ProfileShareActivity share = Robolectric.buildActivity(ProfileShareActivity.class, intent).setup().get();
        TestApp.type(share, R.id.shareProfileEmailInput, email);
        shadowOf(share).clickMenuItem(R.id.action_complete);
        return share;
    }

    @Test
    public void sharingAChildProfileInvitesTheOtherParentAndCanBeWithdrawn() {
        ProfileActivity profile = open(child);
        // The parent's own e-mail is rejected with an error, and no invitation is created.
        ProfileShareActivity share = share(profile, 2, "sam@teamstuff.test");
        TextView error = share.findViewById(R.id.shareProfileEmailError);
        idleUntil("the own-email error", () -> share.getString(R.string.your_email_invalid).equals(error.getText().toString()));

        TestApp.type(share, R.id.shareProfileEmailInput, "kim@teamstuff.test");
        shadowOf(share).clickMenuItem(R.id.action_complete);
        // An invitation for the child with transfer false is the mark of share mode, not transfer.
        idleUntil("the invitation", () -> app.backend.all("profile_invitations").size() == 1);
        ObjectNode invitation = app.backend.all("profile_invitations").get(0);
        assertEquals("kim@teamstuff.test", invitation.get("email").asText());
        assertEquals(child.get("id").asText(), invitation.get("child_id").asText());
        assertFalse(invitation.get("transfer").asBoolean());

        // The profile does not reload after the share, so a refresh is triggered to list the
        // pending invitation.
        profile.onRefresh();
        idleUntil("the pending invitation", () -> Views.shows(details(profile), "kim@teamstuff.test"));
        Views.row(details(profile), "kim@teamstuff.test").performClick();
        // Removing the pending invitation deletes it in the backend, and the refreshed list no
        // longer shows it.
        Views.inDialog(profile, R.id.removeBtn).performClick();
        idleUntil("the invitation to go", () -> app.backend.all("profile_invitations").isEmpty());
        idleUntil("the refreshed profile", () -> !Views.shows(details(profile), "kim@teamstuff.test"));
    }

    @Test
    public void transferringAChildProfileWorksWithoutTheOwnEmailInTheProfiles() {
        // With the parent's e-mail gone, the own-address check has nothing to compare against, and
        // the transfer must still be sent.
        me.remove("email");
        ProfileActivity profile = open(child);
        share(profile, 3, "kim@teamstuff.test");
        idleUntil("the invitation", () -> app.backend.all("profile_invitations").size() == 1);
        // Transfer mode is the same share screen, told apart only by the transfer flag on the
        // invitation.
        assertEquals(true, app.backend.all("profile_invitations").get(0).get("transfer").asBoolean());
    }

    @Test
    public void deletingAChildAccountReopensTheOwnProfile() {
        // The child joins the team so the test can check that its membership goes along with the
        // account.
        join(child, "player");
        ProfileActivity profile = open(child);
        fabMenu(profile, 4);
        Views.inDialog(profile, R.id.confirmBtn).performClick();
        Intent reopened = TestApp.nextActivity();
        assertEquals(me.get("id").asText(), reopened.getStringExtra("id"));
        // Deletion removes the child's record, empties the parent's child_ids and leaves only the
        // parent's membership, then reopens the parent's own profile.
        assertEquals(null, app.backend.get("members", child.get("id").asText()));
        assertEquals(0, me.get("child_ids").size());
        assertEquals(1, app.backend.all("team_memberships").size());
    }

    @Test
    public void aPickedAndCroppedPhotoShowsAtOnceAndIsUploaded() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class)
                .setAction(ProfileActivity.Companion.getTakePhotoAction()).putExtra("id", me.get("id").asText());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        idleUntil("the profile", () -> details(profile).getAdapter() != null);
        // the system asks for camera and storage; the member declines, the gallery picker opens all the same
        profile.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult picker = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(6000, picker.requestCode);
        // The file is never read here; only its Uri is passed on to the cropper as its data.
        Uri photo = Uri.fromFile(new File(profile.getFilesDir(), "beach.jpg"));
        shadowOf(profile).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(photo, crop.intent.getData());

        // The cropper's output is an 8x8 PNG, while the backend is expected to serve a JPEG of the
        // same width.
        File croppedFile = new File(profile.getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(croppedFile)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri cropped = Uri.fromFile(croppedFile);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(cropped));
        // Position 1 is the parent's own entry, after the child in nickname order, and it shows
        // the cropped Uri straight away, before any upload.
        assertEquals(cropped.toString(), profile.members.get(1).getPhotoUrl());
        // Exactly one queued work item runs the upload; the stored large photo URL then serves an
        // 8-pixel-wide JPEG, and one file record exists.
        assertEquals(1, TestApp.runEnqueuedWork());
        HttpURLConnection served = (HttpURLConnection) new URL(app.backend.get("members", me.get("id").asText()).get("profile_photo_large_url").asText()).openConnection();
        assertEquals("image/jpeg", served.getContentType());
        assertEquals(8, BitmapFactory.decodeStream(served.getInputStream()).getWidth());
        assertEquals(1, app.backend.all("files").size());
    }
}
