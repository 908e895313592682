/*
 * Provides a base screen that wraps each subclass's content in a DrawerLayout with a left
 * navigation list. It keeps the action bar home button, the hardware menu key and the back button
 * in step with that drawer. onCreate inflates the container from getMenuContainer and wires the
 * ActionBarDrawerToggle; later setContentView calls swap only the drawer's first child, not the
 * whole window. Drawer availability has two parts: menuAvailable is the default, and
 * menuTempAvailable is the current state set by setMenuAvailable, which is put back to the default
 * when the fragment back stack empties. It also hosts shared logout, loader-refresh and
 * progress-dialog helpers.
 */
package com.ixbeto.teamstuff;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.ixbeto.teamstuff.login.SigninActivity;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.SessionManager;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.helper.TeamstuffService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.settings.SettingsActivity;
import com.ixbeto.teamstuff.ui.DrawerListView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.event.LoadingStateManager;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.SwipeRefreshHelper;
import com.ixbeto.teamstuff.widget.TSAdapterWidgetProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * An Activity that sets up a standard DrawerLayout on top of the application's shared UI
 */
public abstract class DrawerActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;
    protected DrawerListView drawerList;
    public TranslationManager lang;
    protected String myId;
    protected Preferences prefs;
    protected LoadingStateManager loaderCallbackHandler;
    /**
     * menuAvailable is the default drawer availability and menuTempAvailable is the current one,
     * changed by setMenuAvailable and read by the home button; both start true.
     */
    protected boolean menuAvailable = true, menuTempAvailable = menuAvailable;
    protected SwipeRefreshHelper ptrHelper; // need to be initialized in leaf class
    /**
     * Static, so one map is shared by every instance of every subclass for the life of the
     * process.
     */
    protected static Map<String, Integer> sponsorBannerIndexes = new HashMap<>();
    /**
     * Created lazily by logoutMenuItemClicked; showProgressDialog and logout call it directly, so
     * it has to exist before they run.
     */
    protected AsyncProgressDialog progressDialog;

    public static int NUM_LOADER_CALLBACKS = 4;

    public LoadingStateManager getLoaderCallbackHandler() {
        return loaderCallbackHandler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls the super version directly because this class's own setContentView overloads need
        // drawerLayout to exist already; subclasses supply the container layout id by overriding
        // getMenuContainer.
        super.setContentView(getMenuContainer());
        lang = TranslationManager.getInstance(this);
        myId = Preferences.getInstance(this).getCredentials().id;
        prefs = Preferences.getInstance(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // ActionBarDrawerToggle ties together the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                R.string.drawer_open,  /* "open drawer" description */
                R.string.drawer_close  /* "close drawer" description */
        );

        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(drawerToggle);
        // Applies the default availability at once, so the drawer indicator and lock mode match
        // menuAvailable from the first frame.
        setMenuAvailable(menuAvailable);

        drawerList = (DrawerListView) drawerLayout.findViewById(R.id.left_drawer);

        // When the last fragment is popped, the drawer returns to the default availability,
        // undoing any setMenuAvailable(false) that a fragment made.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0)
                    setMenuAvailable(menuAvailable);
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // An expired session triggers a token refresh each time the screen comes back; the drawer
        // list is then refreshed so its items reflect current data.
        if(SessionManager.getInstance(this).hasSessionExpired()){
            SessionManager.getInstance(this).refreshToken();
        }
        if (drawerList != null) {
            drawerList.refresh();
        }

    }

    @Override
    protected void onDestroy(){
        // Dismissed before the activity is torn down so an open dialog does not outlive its
        // window.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the text through TranslationManager, not platform resources, then goes through
        // setTitle(CharSequence) so the action bar is updated too.
        setTitle(lang.getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Assumes a non-null title, since toString is called on it.
        setActionBarTitle(title.toString(), null);
    }


    public void setActionBarTitle(int titleId) {
        setActionBarTitle(lang.getString(titleId), null);
    }

    /**
     * With a custom action bar view, as installed by onCreateOptionsMenu, only its title view is
     * set and title2 is ignored; otherwise the standard title is shown and title2 becomes the
     * subtitle, where null removes it.
     */
    public void setActionBarTitle(String title, String title2) {
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            if (actionBar.getCustomView() != null) {
                TRTextView actionBarTitle = (TRTextView) actionBar.getCustomView().findViewById(R.id.title);
                if (actionBarTitle != null)
                    actionBarTitle.setText(title);
            } else {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_TITLE);
                actionBar.setTitle(title);
                actionBar.setSubtitle(title2);
            }
        }
    }

    /**
     * Layout inflated by onCreate as the whole window; it has to hold R.id.drawer_layout, whose
     * first child is the content slot, plus R.id.left_drawer. The base returns -1.
     */
    protected int getMenuContainer() {
        return -1;
    }


    /**
     * Selects a top-level drawer entry by the group key the adapter maps navId to; does nothing
     * until the list and its adapter exist.
     */
    protected void setMenuItemSelected(int navId) {
        if (drawerList != null && drawerList.getAdapter() != null)
            drawerList.setSelectedItem(drawerList.getAdapter().getGroupKey(navId));
    }

    /**
     * Selects a child entry together with its parent group, both keys taken from the adapter.
     */
    protected void setMenuItemSelected(int navId, int subNavId) {
        if (drawerList != null && drawerList.getAdapter() != null)
            drawerList.selectItem(drawerList.getAdapter().getChildKey(navId, subNavId),
                    drawerList.getAdapter().getGroupKey(navId));
    }

    /**
     * Same as the overload above, except that the child key is built from navId and a string tag
     * via getKeyWithSuffix.
     */
    protected void setMenuItemSelected(int navId, String subNavTag) {
        if (drawerList != null && drawerList.getAdapter() != null)
            drawerList.selectItem(drawerList.getAdapter().getKeyWithSuffix(navId, subNavTag),
                    drawerList.getAdapter().getGroupKey(navId));
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the root layout params in the XML are dropped and the
        // drawer's default params apply.
        setContentView(View.inflate(this, layoutResID, null), null);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, null);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Replaces the drawer's first child, the content slot, and leaves the drawer list in
        // place; params are ignored.
        drawerLayout.removeViewAt(0);
        drawerLayout.addView(view, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        switch (item.getItemId()) {

            // Home button: toggles the drawer while it is currently available; otherwise it acts
            // as Up, deferring to the default handling when fragments are on the back stack, or
            // leaving through ActivityNavigator.navigateBack.
            case android.R.id.home:
                if (menuTempAvailable)
                    toggleDrawer();
                else if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    handled = super.onOptionsItemSelected(item);
                else
                    ActivityNavigator.navigateBack(this);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // With fragments on the back stack, back pops them. Otherwise an open, unlocked drawer is
        // closed first; a drawer locked open cannot be closed, so back finishes the activity
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if (drawerLayout.getDrawerLockMode(GravityCompat.START) != DrawerLayout.LOCK_MODE_LOCKED_OPEN) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) // close it if it's open
                    drawerLayout.closeDrawers();
                else
                    super.onBackPressed();
            } else
                finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getSupportActionBar();
        // Switches to the custom refresh_action_bar view with home-as-up, the view
        // setActionBarTitle then writes into; runs on each menu creation, so the current title is
        // copied in again.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setCustomView(R.layout.refresh_action_bar);

        View actionBarView = actionBar.getCustomView();

        if (!TextUtils.isEmpty(this.getTitle())) {
            final TRTextView actionBarTitle = (TRTextView) actionBarView.findViewById(R.id.title);
            if (actionBarTitle != null)
                actionBarTitle.setText(this.getTitle());
        }
        // Returning true makes the options menu shown.
        return true;
    }

    /**
     * The Activity is only in charge of displaying the drawer if the Fragment wants a drawer.
     * By default the menu is enabled but the fragment can turn it off
     *
     * @param available - true if the menu is visible / available; false otherwise
     */
    public void setMenuAvailable(boolean available) {
        // Only the current flag changes; menuAvailable stays as it is so the back-stack listener
        // can restore it. False hides the drawer indicator and locks the drawer closed, which also
        // stops toggleDrawer.
        this.menuTempAvailable = available;
        if (drawerToggle != null && drawerLayout != null) {
            drawerToggle.setDrawerIndicatorEnabled(available);
            drawerLayout.setDrawerLockMode(available ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void settingsMenuItemClicked(View view) {
        ActivityNavigator.navigateTo(this, SettingsActivity.class, true, true);
    }


    /**
     * Shows a progress dialog, records the logout event, clears the HTTP cache, then asks the
     * server to drop the stored push token if there is one. logout() runs in that callback
     * whatever the response, or at once when no token is stored.
     */
    public void logoutMenuItemClicked(View view) {

        if (progressDialog == null) {
            progressDialog = new AsyncProgressDialog(this);
        }
        progressDialog.setMessage(lang.getString(R.string.logging_out));
        progressDialog.show();

        Preferences p = Preferences.getInstance(this);
        AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Account").setAction("Logout"), this);
        HttpCacheService.clearAll(this);

        if (!TextUtils.isEmpty(p.getGcmToken())) {
            TeamstuffService.unregisterGcmId(this, p.getGcmToken(), null, new TeamstuffCallback<Void>() {
                @Override
                public void onResponse(ServiceResponse<Void> response) {
                    logout();
                }
            });
        } else {
            logout();
        }
    }

    /**
     * Needs progressDialog, created in logoutMenuItemClicked. Signs out, updates all home-screen
     * widgets, opens sign-in and closes this screen.
     */
    private void logout() {
        SessionManager.getInstance(this).signout();
        TSAdapterWidgetProvider.updateAllWidgets(this);
        progressDialog.dismiss();
        ActivityNavigator.navigateTo(this, SigninActivity.class, false, true);
        this.finish();
        this.overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
    }

    /**
     * Checks if the drawer is open and closes it, or opens it if it is closed.
     */
    protected void toggleDrawer() {
        // Acts only when menuAvailable is true and the drawer is unlocked; after
        // setMenuAvailable(false) the drawer is locked closed, so the home button and menu key do
        // nothing here.
        boolean drawerUnlocked = drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_UNLOCKED;
        if (this.menuAvailable && drawerUnlocked) {
            if (drawerLayout.isDrawerVisible(GravityCompat.START))
                drawerLayout.closeDrawer(GravityCompat.START);
            else
                drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    /**
     * Forces a reload that skips the cache. The loader is destroyed so its old data is dropped,
     * loaderId is marked as loading, and the loader is restarted with refresh_cache set to true.
     * loaderCallbackHandler is not assigned in this class, so a subclass has to set it first.
     */
    public <T> void refresh(int loaderId, LoaderManager.LoaderCallbacks<T> callback) {
        Bundle args = new Bundle(1);
        args.putBoolean("refresh_cache", true);
        getSupportLoaderManager().destroyLoader(loaderId);
        loaderCallbackHandler.setLoadingState(loaderId, true);
        getSupportLoaderManager().restartLoader(loaderId, args, callback);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent ev) {
        boolean handled;
        // The hardware menu key opens or closes the drawer instead of the options menu.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleDrawer();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, ev);
        }
        return handled;
    }


    @Override
    public void onRefresh() {
        // leaf classes should override this to handle SwipeRefresh events
    }

    @Override
    public void finish() {
        super.finish();
        // Each finish slides the screen out to the right, including the one made by logout.
        this.overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);

    }

    /* START SwipeRefreshLayout methods */

    protected void setRefreshing(boolean refreshing){
        // ptrHelper is set by subclasses; while it is null, refresh state changes are ignored.
        if (ptrHelper != null) {
            ptrHelper.setRefreshing(refreshing);
        }
    }
    /* END SwipeRefreshLayout methods */
    
    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showProgressDialog() {
        showProgressDialog(R.string.loading);
    }
    /**
     * Makes the dialog impossible to cancel by back or an outside touch; progressDialog is created
     * in this class only by logoutMenuItemClicked.
     */
    public void showProgressDialog(int textRes) {
        progressDialog.setMessage(lang.getString(textRes));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
