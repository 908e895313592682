/*
 * Runs the player card screen in landscape, through the land qualifier and turn(), which also
 * rotates the default display. The first test makes two teams, gives only the second a game, and
 * checks that the cards open on that team and that the left arrow steps to the first. The second
 * test starts from the activity feed, shows a player's card, and has a manager change the number.
 * The card action then runs the picker and cropper, and the test checks that a background save
 * service is started.
 */
package com.ixbeto.teamstuff.playercard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.Surface;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.activityfeed.ActivityFeedActivity;
import com.ixbeto.teamstuff.photos.UploadPhotoActivityTest;
import com.ixbeto.teamstuff.service.BackgroundSaveService;
import com.ixbeto.teamstuff.teams.TeamData;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import static com.ixbeto.teamstuff.testing.TestApp.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlayerCardActivityTest {
    @Rule
    public TestApp app = new TestApp();

    private static void turn() {
        // The rotation is set on the display object code reads at run time, on top of the
        // landscape resources chosen by the qualifier; tests call this before building an
        // activity.
        Display display = ((DisplayManager) RuntimeEnvironment.getApplication().getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        shadowOf(display).setRotation(Surface.ROTATION_90);
    }

    @Test
    public void theCardsOpenOnTheTeamPlayingTodayAndTheArrowsStepToTheOther() {
        ObjectNode me = app.signIn();
        TeamData.team(app.backend, "Lions", me, "player");
        String tigers = TeamData.team(app.backend, "Tigers", me, "player").get("id").asText();
        // Only the Tigers have a game, starting 3,600,000 ms (one hour) from now and lasting 3600
        // seconds, so the screen must prefer them over the team created first.
        app.backend.insert("games", app.backend.object().put("team_id", tigers).put("type", "Game").put("opposition", "Hawks")
                .put("duration_in_seconds", 3600).put("date_and_time", new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                        .format(new java.util.Date(System.currentTimeMillis() + 3_600_000L))));
        turn();
        PlayerCardActivity cards = Robolectric.buildActivity(PlayerCardActivity.class).setup().get();
        TextView title = cards.findViewById(R.id.toolbar_title);
        idleUntil("the Tigers' cards", () -> "Tigers".equals(title.getText().toString()));
        // The right arrow is invisible because there is no team past the Tigers in that direction;
        // only the left arrow leads on, to the Lions.
        assertEquals(android.view.View.INVISIBLE, cards.findViewById(R.id.toolbar_right).getVisibility());
        cards.findViewById(R.id.toolbar_left).performClick();
        assertEquals("Lions", title.getText().toString());
    }

    @Test
    public void turningThePhoneShowsTheCardsAndAnAdminChangesANumberAndPhoto() throws IOException {
        ObjectNode me = app.signIn();
        String teamId = TeamData.team(app.backend, "Lions", me, "manager").get("id").asText();
        ObjectNode kim = TeamData.member(app.backend, teamId, "Kim", "player");
        // The number is set straight on the stored membership so the card can show it without an
        // edit.
        app.backend.where("team_memberships", "member_id", kim.get("id").asText()).get(0).put("player_number", "7");
        turn();

        // Building the feed in a turned state must start the cards screen, which startNext then
        // picks up.
        Robolectric.buildActivity(ActivityFeedActivity.class).setup();
        PlayerCardActivity cards = TestApp.startNext(PlayerCardActivity.class);
        idleUntil("Kim's card", () -> cards.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        TextView number = cards.findViewById(R.id.member_number);
        assertEquals("7", number.getText().toString());

        // The card action puts the card into editing, where a number field and a save action
        // appear.
        cards.findViewById(R.id.card_action).performClick();
        TestApp.type(cards, R.id.member_number_input, "9");
        cards.findViewById(R.id.save_action).performClick();
        idleUntil("the new number", () -> "9".equals(app.backend.where("team_memberships", "member_id", kim.get("id").asText()).get(0).path("player_number").asText()));
        // The number on the card changes as well as the stored membership, without reopening the
        // screen.
        assertEquals("9", number.getText().toString());

        // a new photo for the card: the action button (editing again) opens the picker, then the cropper
        cards.findViewById(R.id.card_action).performClick();
        cards.findViewById(R.id.card_action).performClick();
        Uri photo = UploadPhotoActivityTest.jpeg("card.jpg");
        // Two requests come in turn, the picker and then the cropper, and each is answered with
        // the same JPEG Uri.
        for (int step = 0; step < 2; step++) {
            ShadowActivity.IntentForResult next = shadowOf(cards).getNextStartedActivityForResult();
            shadowOf(cards).receiveResult(next.intent, Activity.RESULT_OK, new Intent().setData(photo));
        }
        // After the crop result the screen hands the photo to BackgroundSaveService instead of
        // saving it in the activity.
        Intent save = shadowOf(cards).getNextStartedService();
        assertEquals(BackgroundSaveService.class.getName(), save.getComponent().getClassName());
    }
}
