/*
 * Hosts MyPaymentsFragment in one container and marks the my-payments menu entry as selected.
 * State handling matches the manage screen: the fragment is saved under "EXTRA_FRAGMENT", fetched
 * back on recreation, and added only when no fragment with its tag exists.
 */
package com.ixbeto.teamstuff.payments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.Menu;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.ProfileListAdapter;

public class MyPaymentsActivity extends TeamstuffMenuActivity {

    private Fragment fragment;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guarded because a null fragment cannot be put into the bundle.
        if (fragment != null) {
            getSupportFragmentManager().putFragment(outState, "EXTRA_FRAGMENT", fragment);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the base class sees it; defaults to true when the intent
        // lacks the extra.
        menuAvailable = getIntent().getBooleanExtra("MENU_AVAILABLE", true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_holder);
        setMenuItemSelected(ProfileListAdapter.Companion.getTypePayments(), ProfileListAdapter.Companion.getPaymentsMy());
        if (savedInstanceState == null) {
            fragment = MyPaymentsFragment.newInstance();
        } else {
            fragment = getSupportFragmentManager().getFragment(savedInstanceState, "EXTRA_FRAGMENT");
        }
        addFragmentIfMissing();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu; the bar shows home as up with the title.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        return true;
    }

    private void addFragmentIfMissing() {
        // Skips the add after recreation, when the manager already holds the tagged fragment.
        if (getSupportFragmentManager().findFragmentByTag("MyPaymentsFragment") == null)
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "MyPaymentsFragment").commit();
    }

}
