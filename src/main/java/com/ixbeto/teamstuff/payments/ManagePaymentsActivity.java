/*
 * Hosts ManagePaymentsFragment in one container and marks the manage-payments menu entry as
 * selected. The fragment reference is written to the state bundle on teardown and read back on
 * recreation, and a tag lookup keeps only one instance attached.
 */
package com.ixbeto.teamstuff.payments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.ProfileListAdapter;

public class ManagePaymentsActivity extends TeamstuffMenuActivity {

    private Fragment fragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (fragment != null) {
            getSupportFragmentManager().putFragment(outState, "EXTRA_FRAGMENT", fragment);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is in place when the base class's onCreate runs; a
        // missing extra gives true.
        menuAvailable = getIntent().getBooleanExtra("MENU_AVAILABLE", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        setMenuItemSelected(ProfileListAdapter.Companion.getTypePayments(), ProfileListAdapter.Companion.getPaymentsManage());
        if (savedInstanceState == null) {
            fragment = ManagePaymentsFragment.newInstance();
        } else {
            // On recreation the fragment manager has already restored the fragment, so the
            // existing instance is fetched instead of a new one being built.
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "EXTRA_FRAGMENT");
        }
        addFragmentIfMissing();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        return true;
    }

    private void addFragmentIfMissing() {
        // The tag check stops a restored fragment from being added a second time.
        if (getSupportFragmentManager().findFragmentByTag("ManagePaymentsFragment") == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "ManagePaymentsFragment").commit();
    }

}
