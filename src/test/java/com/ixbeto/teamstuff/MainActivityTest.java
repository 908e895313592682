/*
 * Checks where the launcher MainActivity sends the user in three states: nothing stored, signed
 * in, and signed in with an older app version stored. Each test builds MainActivity through its
 * full lifecycle with Robolectric and then passes the expected next screen to TestApp.startNext.
 * In the third test, the WhatsNewActivity instance that startNext returns is the one whose button
 * is clicked.
 */
package com.ixbeto.teamstuff;

import com.ixbeto.teamstuff.login.LoggingInActivity;
import com.ixbeto.teamstuff.login.SigninActivity;
import com.ixbeto.teamstuff.login.WhatsNewActivity;
import com.ixbeto.teamstuff.testing.TestApp;
import com.ixbeto.teamstuff.util.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;

/** The launcher's three ways on. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The rule gives each test its own TestApp, and its signIn call is what gives the launcher
     * stored credentials to find.
     */
    @Rule
    public final TestApp app = new TestApp();

    @Test
    public void noStoredCredentialsOpensSignin() {
        // No signIn call comes before this, so the launcher starts with nothing stored.
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.startNext(SigninActivity.class);
    }

    @Test
    public void signedInOpensLoggingIn() {
        app.signIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.startNext(LoggingInActivity.class);
    }

    @Test
    public void afterAnUpdateWhatsNewThenMain() {
        app.signIn();
        Preferences prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
        // Storing a version string different from the running one makes the launcher treat this
        // start as an update. The final assertion shows that the stored version is no longer
        // outdated once the screens have been passed.
        prefs.setAppVersion("3.0.0");
        Robolectric.buildActivity(MainActivity.class).setup();
        WhatsNewActivity whatsNew = TestApp.startNext(WhatsNewActivity.class);
        // The same button is clicked twice before MainActivity is expected, so leaving
        // WhatsNewActivity takes both clicks.
        whatsNew.findViewById(R.id.gotItBtn).performClick();
        whatsNew.findViewById(R.id.gotItBtn).performClick();
        TestApp.startNext(MainActivity.class);
        assertFalse(prefs.isAppVersionOutdated());
    }
}
