/*
 * Routes the app's launch to its first real screen and then closes itself. onCreate asks
 * nextActivity, which reads the shared Preferences instance: without an api key it picks sign-in,
 * with an outdated stored app version the what's-new screen, and in every other case
 * LoggingInActivity.
 */
package com.ixbeto.teamstuff;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixbeto.teamstuff.login.LoggingInActivity;
import com.ixbeto.teamstuff.login.SigninActivity;
import com.ixbeto.teamstuff.login.WhatsNewActivity;
import com.ixbeto.teamstuff.util.Preferences;

/**
 * The launcher. It shows nothing itself and opens the first screen: sign-in without a stored api
 * key; after an update, what's new; otherwise LoggingInActivity (session check, then the landing
 * page). Other screens come back here to restart the app's flow (ActivityNavigator.navigate).
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, nextActivity()));
        // finish runs straight after startActivity, so this empty launcher is not left beneath the
        // chosen screen.
        finish();
    }

    private Class<?> nextActivity() {
        Preferences prefs = Preferences.getInstance(this);
        if (!prefs.hasApiKey()) {
            return SigninActivity.class;
        }
        // This check comes before the outdated test, so a missing version is recorded as current
        // rather than being treated as an update.
        if (prefs.isAppVersionUnset()) {
            // The first start after signing in: nothing is new to this member.
            prefs.updateAppVersion();
        } else if (prefs.isAppVersionOutdated()) {
            return WhatsNewActivity.class;
        }
        return LoggingInActivity.class;
    }
}
