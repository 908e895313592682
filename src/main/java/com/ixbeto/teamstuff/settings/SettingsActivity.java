/*
 * Hosts the settings screen as four swipeable pages behind an icon-only tab bar. onCreate reads
 * the MENU_AVAILABLE extra, runs the base setup, marks the settings menu entry, installs the
 * toolbar, clears member-settings HTTP cache entries and then calls setupView. setupView gives the
 * ViewPager a SettingsPagerAdapter, links the TabLayout to it and only then calls setupTabs, which
 * decorates the tabs that this linking creates. setupTabs swaps each tab's content for an icon,
 * optionally jumps to a tab named by an intent extra, and marks the selected icon view. The
 * companion lets callers build that extra and target the notifications tab.
 */
package com.ixbeto.teamstuff.settings;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.ProfileListAdapter;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.util.AnalyticsTracker;

/**
 * An activity for editing all of the settings
 *
 * @see com.ixbeto.teamstuff.R.layout#activity_settings
 */
public final class SettingsActivity extends TeamstuffMenuActivity {

    /**
     * Gives other classes read access to the intent extra key and the notifications tab index, so
     * they can open this activity on a chosen tab.
     */
    public static final class SettingsCompanion {

        private SettingsCompanion() {
        }

        /**
         * The marker argument is ignored; this only delegates to the private constructor.
         */
        public SettingsCompanion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getInitialTabPositionExtra() {
            return EXTRA_INITIAL_TAB_POSITION;
        }

        public final int getNotificationTabPosition() {
            return NOTIFICATION_TAB_POSITION;
        }
    }

    private static String EXTRA_INITIAL_TAB_POSITION = "INITIAL_TAB_POSITION";

    /**
     * Matches position 1 in SettingsPagerAdapter.getItem, which returns
     * NotificationSettingsFragment.
     */
    private static int NOTIFICATION_TAB_POSITION = 1;

    public static final SettingsCompanion Companion = new SettingsCompanion(null);

    /**
     * Setup the view according to the {@see R.layout#activity_settings} layout
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so the flag is already set while the base class runs its
        // setup; it defaults to true when the extra is absent.
        menuAvailable = getIntent().getBooleanExtra("MENU_AVAILABLE", true);

        super.onCreate(savedInstanceState);

        setMenuItemSelected(ProfileListAdapter.Companion.getTypeSettings());

        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(actionBarToolbar);

        // Runs on every creation of the activity, removing HTTP cache entries stored under the
        // member-settings tag.
        HttpCacheService.clearByTag(this, HttpCacheService.CACHE_TAG_MEMBER_SETTINGS);

        setupView();

        setTitle(lang.getString(R.string.settings));
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.INSTANCE.trackScreen("Settings", this);
    }

    @Override
    protected int getMenuContainer() {
        return R.layout.activity_settings;
    }

    /**
     * Indexed by tab position in setupTabs, so the order must follow getItem (user, notifications,
     * schedule, privacy); a tab count above four would index past the end of this array.
     */
    private final int[] tabIcons = new int[]{
            R.drawable.ic_nav_settings_user,
            R.drawable.ic_nav_settings_notifications,
            R.drawable.ic_nav_settings_schedule,
            R.drawable.ic_nav_settings_privacy,
    };

    public final void setupTabs() {
        // Covers every tab from 0 to tabCount - 1 inclusive and gives each one a square
        // touchable_med ImageView with vertical padding in place of the default tab content.
        for (int i = 0, l = (((TabLayout)findViewById(R.id.tabLayout)).getTabCount() - 1); i <= l; ++i) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(tabIcons[i]);
            imageView.setLayoutParams(new ViewGroup.MarginLayoutParams(
                    getResources().getDimensionPixelSize(R.dimen.touchable_med),
                    getResources().getDimensionPixelSize(R.dimen.touchable_med)
            ));
            imageView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding),
                    0, getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding));

            TabLayout.Tab tab = ((TabLayout) findViewById(R.id.tabLayout)).getTabAt(i);
            if (tab != null) {
                tab.setCustomView((View)imageView);
            }
        }

        // An absent extra yields -1, so nothing is selected; out-of-range values are ignored. For
        // example, 1 opens the notifications tab, while 4 or -5 leave the default tab.
        int initialTabPosition = getIntent().getIntExtra(EXTRA_INITIAL_TAB_POSITION, -1);
        if (initialTabPosition > -1) {
            if (initialTabPosition < ((TabLayout) findViewById(R.id.tabLayout)).getTabCount()) {
                TabLayout.Tab tab = ((TabLayout) findViewById(R.id.tabLayout)).getTabAt(initialTabPosition);
                if (tab != null) {
                    tab.select();
                }
            }
        }

        // A selected position of -1 falls back to tab 0; the icon view was only just attached, so
        // its selected state is set here explicitly.
        TabLayout.Tab selectedTab = ((TabLayout) findViewById(R.id.tabLayout)).getTabAt(((TabLayout) findViewById(R.id.tabLayout)).getSelectedTabPosition() != -1 ? ((TabLayout)findViewById(R.id.tabLayout)).getSelectedTabPosition() : 0);
        if (selectedTab != null) {
            View view = selectedTab.getCustomView();
            if (view != null) {
                view.setSelected(true);
            }
        }
    }

    /**
     * Create the {@link TabLayout} for the activity and use the {@link SettingsPagerAdapter} in {@link ViewPager} (attached to the {@link TabLayout})
     */
    public final void setupView() {
        FragmentManager fm = getSupportFragmentManager();
        // The adapter must be set before setupWithViewPager, which builds one tab per adapter
        // page; setupTabs runs last because it needs those tabs. Tab gravity 1 is
        // TabLayout.GRAVITY_CENTER.
        SettingsPagerAdapter pagerAdapter = new SettingsPagerAdapter(fm);

        ((ViewPager)findViewById(R.id.contentView)).setAdapter(pagerAdapter);

        ((TabLayout)findViewById(R.id.tabLayout)).setupWithViewPager((ViewPager)findViewById(R.id.contentView));
        ((TabLayout)findViewById(R.id.tabLayout)).setTabGravity(1);
        setupTabs();
    }

    public final class SettingsPagerAdapter extends FragmentPagerAdapter {

        /**
         * Constructor
         */
        public SettingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Get the fragment for the given tab position
         */
        @Override
        public Fragment getItem(int position) {
            // Only positions 0 to 3 return a fragment, and any other position gives null; getCount
            // returning 4 keeps the pager within this range.
            switch (position) {
                case 0:
                    return UserSettingsFragmentFactory.factory.create();
                case 1:
                    return new NotificationSettingsFragment();
                case 2:
                    return new ScheduleSettingsFragment();
                case 3:
                    return new PrivacySettingsFragment();
            }

            return null;
        }

        /**
         * Get the title for the given tab position
         * Currently no titles, only icons
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Tabs show no text; setupTabs supplies an icon for each one instead.
            return null;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
