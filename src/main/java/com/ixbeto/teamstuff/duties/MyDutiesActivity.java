/*
 * Hosts the duties list fragment in a plain container layout. onCreate reads the menu flag from
 * the intent, lets the base class set up, then either creates a new duties fragment or restores
 * the one saved in the bundle. It adds that fragment under a fixed tag, but only if no fragment
 * with that tag is attached. onSaveInstanceState stores the same fragment reference under
 * "EXTRA_FRAGMENT", so the next onCreate can fetch it back.
 */
package com.ixbeto.teamstuff.duties;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.ProfileListAdapter;

/**
 * Dedicated fragment holder for My Duties options menu item.
 */
public class MyDutiesActivity extends TeamstuffMenuActivity {

    private Fragment dutiesFragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (dutiesFragment != null) {
            getSupportFragmentManager().putFragment(outState, "EXTRA_FRAGMENT", dutiesFragment);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is in place while the base class's onCreate
        // runs; it defaults to true when the intent has no such extra.
        menuAvailable = getIntent().getBooleanExtra("MENU_AVAILABLE", true);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_holder);
        setMenuItemSelected(ProfileListAdapter.Companion.getTypeSummary());

        if (savedInstanceState == null) {
            dutiesFragment = DutiesFragments.newMyDutiesFragment();
        } else {
            // After recreation the fragment manager returns the instance stored under the same key
            // that onSaveInstanceState used.
            dutiesFragment = getSupportFragmentManager().getFragment(savedInstanceState, "EXTRA_FRAGMENT");
        }

        addFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows home, up and title in the action bar, and returns true without inflating any items
        // or calling the base class's version.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        return true;
    }

    private void addFragment() {
        // Add the fragment only if it isn't attached yet
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("MyDutiesFragment");
        // On recreation the fragment manager reattaches saved fragments under their tags, so
        // adding again here would stack a second copy in the container.
        if (fragment == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, dutiesFragment, "MyDutiesFragment")
                    .commit();
        }
    }
}
