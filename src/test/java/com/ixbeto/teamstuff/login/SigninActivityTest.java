/*
 * Covers the sign-in screen against the test backend: signing in, a wrong password, sign-up
 * through a terms dialog, a taken email, a password reset, and the note shown for a refused
 * session. open builds the screen and types both fields. awaitDialog waits until the newest dialog
 * is a showing AlertDialog, and awaitError waits for the error text and checks that no activity
 * was started. The backend's members and password_resets tables are read to confirm what each
 * action stored.
 */
package com.ixbeto.teamstuff.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixbeto.teamstuff.MainActivity;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.testing.TestApp;
import com.ixbeto.teamstuff.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SigninActivityTest {

    @Rule
    public final TestApp app = new TestApp();

    private SigninActivity open(String email, String password) {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        TestApp.type(signin, R.id.signinEmailInput, email);
        TestApp.type(signin, R.id.signinPasswordInput, password);
        return signin;
    }

    private AlertDialog awaitDialog() {
        // Both checks are needed, because the latest dialog may be of another type, or created but
        // not yet shown.
        TestApp.idleUntil("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void awaitError(SigninActivity signin, int message) {
        TextView error = signin.findViewById(R.id.signinErrorText);
        TestApp.idleUntil("the error", () -> error.getVisibility() == View.VISIBLE);
        assertEquals(signin.getString(message), error.getText().toString());
        // A null next activity means the error kept the member on this screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rightPasswordSavesCredentialsAndGoesOn() {
        String id = app.backend.addMember("sam@teamstuff.test", "pw", "Sam").get("id").asText();
        SigninActivity signin = open("sam@teamstuff.test", "pw");
        signin.findViewById(R.id.signinButton).performClick();
        // Sign-in is expected to lead to MainActivity; the credentials and API key are read after
        // that, and LoggingInActivity is expected next.
        TestApp.startNext(MainActivity.class);
        Preferences.Credentials credentials = Preferences.getInstance(signin).getCredentials();
        assertEquals(id, credentials.id);
        assertEquals("sam@teamstuff.test", credentials.email);
        assertTrue(Preferences.getInstance(signin).hasApiKey());
        TestApp.startNext(LoggingInActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheError() {
        app.backend.addMember("sam@teamstuff.test", "pw", "Sam");
        SigninActivity signin = open("sam@teamstuff.test", "wrong");
        signin.findViewById(R.id.signinButton).performClick();
        awaitError(signin, R.string.login_invalid);
        // A refused password leaves no API key stored.
        assertFalse(Preferences.getInstance(signin).hasApiKey());
    }

    @Test
    public void signUpAfterTheTermsOpensNewMember() {
        app.backend.accounts.setTerms("<p>Play fair.</p>", 7);
        SigninActivity signin = open("kim@teamstuff.test", "pw");
        signin.findViewById(R.id.signupButton).performClick();
        AlertDialog terms = awaitDialog();
        // The terms are given as HTML; the dialog is expected to show them as plain text, which is
        // trimmed before comparing.
        assertEquals("Play fair.", ((TextView) terms.findViewById(android.R.id.message)).getText().toString().trim());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.startNext(NewMemberActivity.class);
        // The members table starts empty in this test, so its first row is the new sign-up.
        ObjectNode member = app.backend.all("members").get(0);
        assertEquals("kim@teamstuff.test", member.get("email").asText());
        assertEquals(member.get("id").asText(), Preferences.getInstance(signin).getCredentials().id);
    }

    @Test
    public void signUpWithATakenEmailShowsTheError() {
        app.backend.addMember("sam@teamstuff.test", "pw", "Sam");
        SigninActivity signin = open("sam@teamstuff.test", "other");
        signin.findViewById(R.id.signupButton).performClick();
        // The terms must be accepted before the taken email is reported.
        awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitError(signin, R.string.signup_email_taken);
    }

    @Test
    public void passwordResetIsRequestedForTheEmail() {
        app.backend.addMember("sam@teamstuff.test", "pw", "Sam");
        // An empty password is enough here; the reset is requested for the typed email.
        SigninActivity signin = open("sam@teamstuff.test", "");
        signin.findViewById(R.id.forgotPasswordButton).performClick();
        awaitDialog();
        // The request is checked through the first password_resets row, which carries the typed
        // email.
        assertEquals("sam@teamstuff.test", app.backend.all("password_resets").get(0).get("email").asText());
    }

    @Test
    public void openedForARefusedSessionShowsTheNote() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SigninActivity.class).putExtra(SigninActivity.EXTRA_INVALID_LOGIN, true);
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, signin.findViewById(R.id.invalidLoginNote).getVisibility());
    }
}
