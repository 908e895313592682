/*
 * Opens a team screen while the backend is stopped and checks the error dialog fragment tagged
 * "ErrorDialog". With a network present the dialog reports a server issue, and its dismiss button
 * removes it. A fresh team screen opened with no active network then shows a new dialog that
 * reports a client issue.
 */
package com.ixbeto.teamstuff.dialogs;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.teams.TeamActivity;
import com.ixbeto.teamstuff.testing.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorDialogTest {

    @Rule
    public TestApp app = new TestApp();

    private static DismissibleDialogFragment errorDialog(TeamActivity team) {
        // Waits for the fragment by its tag, then returns that same fragment.
        TestApp.idleUntil("the error dialog", () -> team.getSupportFragmentManager().findFragmentByTag("ErrorDialog") != null);
        return (DismissibleDialogFragment) team.getSupportFragmentManager().findFragmentByTag("ErrorDialog");
    }

    private static TeamActivity openTeam() {
        return Robolectric.buildActivity(TeamActivity.class,
                TeamActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), "1", null)).setup().get();
    }

    /** A team that can't be loaded tells why (server down, or no network); once dismissed, the next failure is told again. */
    @Test
    public void failedLoadShowsTheIssueUntilDismissed() {
        app.signIn();
        // The backend is stopped before the screen is built, so its very first loads fail.
        app.backend.stop();
        TeamActivity team = openTeam();

        DismissibleDialogFragment dialog = errorDialog(team);
        // Several loads on the screen fail, but only one dialog is expected; the idle lets them
        // all fail first.
        TestApp.idleFor(1000); // the screen's other loads fail too: one dialog for all
        assertEquals(IssueType.Server, dialog.getIssueType());
        dialog.getDialog().findViewById(R.id.dismissibleButton).performClick();
        TestApp.idleFor(100);
        assertNull(team.getSupportFragmentManager().findFragmentByTag("ErrorDialog"));

        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connectivity. Although the backend is still stopped, the
        // dialog now reports Client, so a missing network outranks a server failure.
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(IssueType.Client, errorDialog(openTeam()).getIssueType());
    }
}
