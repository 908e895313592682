/*
 * A screen that shows the members of one team as a sideways-scrolling row of tabs, with a
 * PlayerCardFragment for the selected member below it; it closes itself when the display rotation
 * is 0 or 180 degrees. onCreate starts loader 1 for the teams and, when no team id was passed in,
 * loader 5 for the schedule, whose result picks the team with the event nearest to now. Both
 * results travel through dataLoader to listeners that post their work to the main thread and call
 * the team-selection methods, which end in refreshTeam rebuilding every tab for the current team
 * and filter. The fragment reports back through the Listener methods: setEditing slides the
 * content under the edit toolbar, onSaveProfile sends a changed player number to the server, and
 * onImageStateReady hands an image to BackgroundSaveService through a one-shot binding.
 */
package com.ixbeto.teamstuff.playercard;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.event.LoadingStateManager;
import com.ixbeto.teamstuff.event.GamesWithProfilesLoader;
import com.ixbeto.teamstuff.event.TeamsLoader;
import com.ixbeto.teamstuff.model.ImageState;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.TeamMembership;
import com.ixbeto.teamstuff.model.schedule.ScheduleEvent;
import com.ixbeto.teamstuff.model.ui.EventKt;
import com.ixbeto.teamstuff.model.ui.TeamMemberProfile;
import com.ixbeto.teamstuff.service.BackgroundSaveService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.TeamMemberUpdateRequest;
import com.ixbeto.teamstuff.service.resources.TeamMemberService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ScheduleResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse;
import com.ixbeto.teamstuff.ui.FilterPlayerCardPopup;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.ui.image.ProfileDrawee;
import com.ixbeto.teamstuff.ui.toolbar.ContextualActionToolbar;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.AppCleanup;
import com.ixbeto.teamstuff.util.NetworkErrorHandler;
import com.ixbeto.teamstuff.util.NumberUtils;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

public class PlayerCardActivity extends AppCompatActivity implements PlayerCardFragment.Listener, FilterPlayerCardPopup.OnFilterSelectedListener {
    /**
     * Holds a listener and the progress dialog for each loader id; the loader callbacks mark a
     * loader as loading here and pass finished results here instead of calling the listeners
     * directly.
     */
    protected LoadingStateManager dataLoader;
    private AsyncProgressDialog progressDialog;
    private ContextualActionToolbar actionToolbar;
    private TRTextView emptyText;
    private FrameLayout fragmentContainer;
    /**
     * The card now in the fragment container; it is replaced on tab selection and carried across
     * recreation through the saved state.
     */
    private PlayerCardFragment playerCardFragment;
    private TabLayout tabLayout;
    /**
     * Team to show. It comes from saved state or the intent and may be empty at start; selectTeam
     * and selectTeamById keep it in step with teamIndex.
     */
    private String teamId;
    /**
     * Null until a teams result with at least one team arrives; the arrow and filter handlers
     * return early while it is null.
     */
    private List<Team> teams;
    private ImageView filterIcon;
    private TextView titleText;
    /**
     * Edit mode as reported by the fragment through setEditing; the save and cancel buttons also
     * clear it directly.
     */
    private boolean editing;
    private TranslationManager resourceFormatter;
    /**
     * Profiles behind the current tabs, in tab order, so a tab's position indexes straight into
     * this list.
     */
    private List<TeamMemberProfile> memberProfiles;
    /**
     * Position of the shown team in teams; starts at 0, and wrapIndex loops it when the arrows
     * step past either end.
     */
    private int teamIndex;
    private View topFader;
    /**
     * Last selected tab position; written by every tab selection, saved with the instance state
     * and reselected after tab rebuilds.
     */
    private int tabPosition;
    /**
     * True from a recreation out of saved state until the first refreshTeam; while it is set, tab
     * selection keeps the restored fragment instead of building a new one.
     */
    private boolean restoring = false;
    /**
     * Image waiting for the save service; it is read when the bind started in onImageStateReady
     * connects.
     */
    private ImageState pendingImageState;
    private FilterPlayerCardPopup.FilterType filterType = FilterPlayerCardPopup.FilterType.FILTER_TYPE_PLAYERS;

    /**
     * One-shot connection: as soon as it connects it passes pendingImageState to the service and
     * unbinds, so the binding lasts only for that hand-off.
     */
    private final ServiceConnection saveServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d("PlayerCardActivity", "Background save service bound for image saving.");
            ((BackgroundSaveService.BackgroundSaveBinder)service).getService().saveImage(pendingImageState);
            unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    /**
     * Case-insensitive nickname order, used for every filter except player numbers.
     */
    private Comparator<TeamMemberProfile> nicknameComparator = new Comparator<TeamMemberProfile>() {
        @Override
        public int compare(TeamMemberProfile lhs, TeamMemberProfile rhs) {
            return lhs.getNickname().compareToIgnoreCase(rhs.getNickname());
        }
    };

    /**
     * Player-number order: empty numbers go last, numeric numbers come before non-numeric ones,
     * numeric numbers compare by value and other numbers compare as case-insensitive text.
     * Example: numbers "10", "9", "A" and "" sort as 9, 10, A, then the empty one.
     */
    private Comparator<TeamMemberProfile> numberComparator = new Comparator<TeamMemberProfile>() {
        @Override
        public int compare(TeamMemberProfile lhs, TeamMemberProfile rhs) {
            // Equal numbers, two empty ones included, fall back to the nickname so ties still get
            // a readable order.
            if (TextUtils.equals(lhs.getTrimmedPlayerNumber(), rhs.getTrimmedPlayerNumber())) {
                return lhs.getNickname().compareToIgnoreCase(rhs.getNickname());
            } else if (TextUtils.isEmpty(lhs.getTrimmedPlayerNumber())) {
                return 1;
            } else if (TextUtils.isEmpty(rhs.getTrimmedPlayerNumber())) {
                return -1;
            } else if (NumberUtils.isNumeric(lhs.getTrimmedPlayerNumber())
                    && NumberUtils.isNumeric(rhs.getTrimmedPlayerNumber())) {
                // Parsed as integers rather than compared as text, so "9" comes before "10".
                int leftVal = Integer.parseInt(lhs.getTrimmedPlayerNumber());
                int rightVal = Integer.parseInt(rhs.getTrimmedPlayerNumber());
                return leftVal < rightVal ? -1 : leftVal == rightVal ? 0 : 1;
            } else if (NumberUtils.isNumeric(lhs.getTrimmedPlayerNumber())) {
                return -1;
            } else if (NumberUtils.isNumeric(rhs.getTrimmedPlayerNumber())) {
                return 1;
            } else {
                return lhs.getTrimmedPlayerNumber().compareToIgnoreCase(rhs.getTrimmedPlayerNumber());
            }
        }
    };

    /**
     * Closes the screen when the display rotation becomes 0 or 180 degrees, the same check that
     * onResume makes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0 || getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_180) {
            finish();
        }
    }

    /**
     * Repeats the rotation check on resume, so the screen also closes if it comes back at rotation
     * 0 or 180; the screen is only tracked when it stays open.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_0 || getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_180) {
            finish();
        }else {
            AnalyticsTracker.INSTANCE.trackScreen("Player Card", getApplicationContext());
        }
    }

    /**
     * The fragment is stored through the fragment manager, so onCreate gets the same instance back
     * instead of building a new card.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("EXTRA_TEAM_ID", teamId);
        outState.putInt("EXTRA_TAB_POS", tabPosition);
        if (playerCardFragment != null) {
            getSupportFragmentManager().putFragment(outState, "EXTRA_FRAGMENT", playerCardFragment);
        }
    }

    /**
     * Restores state or reads the intent, wires the toolbar buttons and tabs, then starts the
     * loaders; every later update of the tabs comes from the loader results.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resourceFormatter = TranslationManager.getInstance(this);

        Bundle extras = getIntent().getExtras();
        // Saved state takes precedence over the intent extras; setting restoring makes the first
        // tab rebuild keep the fragment that the fragment manager returned.
        if (savedInstanceState != null) {
            teamId = savedInstanceState.getString("EXTRA_TEAM_ID");
            tabPosition = savedInstanceState.getInt("EXTRA_TAB_POS", tabPosition);
            playerCardFragment = (PlayerCardFragment)getSupportFragmentManager().getFragment(savedInstanceState, "EXTRA_FRAGMENT");
            restoring = true;
        } else if (extras != null) {
            teamId = extras.getString("EXTRA_TEAM_ID");
        }

        setContentView(R.layout.activity_player_card);

        progressDialog = new AsyncProgressDialog(this);
        progressDialog.setMessage(resourceFormatter.getString(R.string.loading));

        actionToolbar = (ContextualActionToolbar)findViewById(R.id.contextual_toolbar);
        actionToolbar.getToolbar().findViewById(R.id.toolbar_left).setOnClickListener(previousTeamListener);
        actionToolbar.getToolbar().findViewById(R.id.toolbar_right).setOnClickListener(nextTeamListener);
        filterIcon = (ImageView)actionToolbar.getToolbar().findViewById(R.id.toolbar_icon);
        filterIcon.setOnClickListener(filterClickListener);
        // Save asks the fragment to commit its edits and cancel asks it to drop them; in both
        // cases the local flag is cleared at once.
        actionToolbar.getActionToolbar().findViewById(R.id.save_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playerCardFragment != null) {
                    playerCardFragment.saveEditing();
                }
                editing = false;
            }
        });
        actionToolbar.getActionToolbar().findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerCardFragment != null) {
                    playerCardFragment.cancelEditing();
                }
                editing = false;
            }
        });
        titleText = (TextView)actionToolbar.getToolbar().findViewById(R.id.toolbar_title);

        setSupportActionBar(actionToolbar.getToolbar());

        fragmentContainer = (FrameLayout)findViewById(R.id.fragment_container);

        emptyText = (TRTextView)findViewById(R.id.empty_text);

        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        // Scrollable mode lets a long member list scroll sideways instead of squeezing every tab
        // into the width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setOnTabSelectedListener(tabSelectedListener);

        topFader = findViewById(R.id.top_fader);

        // Each loader's listener and progress target are registered before initLoader, because
        // initLoader can hand back an already loaded result at once through the callbacks into
        // dataLoader.
        dataLoader = new LoadingStateManager();

        // Without a team id the schedule loader runs as well, and its listener picks the team
        // whose event is nearest to now.
        if (TextUtils.isEmpty(teamId)) {
            dataLoader.addListener(5, scheduleLoadListener);
            dataLoader.addTarget(5, progressDialog);
            getSupportLoaderManager().initLoader(5, null, scheduleLoaderCallbacks);
        }

        dataLoader.addListener(1, teamsLoadListener);
        dataLoader.addTarget(1, progressDialog);
        getSupportLoaderManager().initLoader(1, null, teamsLoaderCallbacks);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppCleanup.clear();
    }

    @Override
    public void onBackPressed() {
        Log.d("PlayerCardActivity", "onBackPressed Called");
        // Back only cancels editing; it never leaves this screen.
        if (editing && playerCardFragment != null) {
            playerCardFragment.cancelEditing();
        }
    }

    /**
     * Builds the profile list for one filter: players (also for the number filter), coaches
     * together with managers, or parents. It then sorts by number for the number filter and by
     * nickname otherwise. Example: under the number filter, players numbered 10, 9 and none come
     * back as 9, 10, then the one without a number.
     */
    private List<TeamMemberProfile> filterMembers(Team team, FilterPlayerCardPopup.FilterType filterType) {
        List<TeamMemberProfile> groups = null;

        if (FilterPlayerCardPopup.FilterType.FILTER_TYPE_PLAYERS == filterType
                || FilterPlayerCardPopup.FilterType.FILTER_TYPE_PLAYER_NUMBERS == filterType) {
            groups = TeamMemberProfile.teamMembersToTeamMemberProfiles(team.teamMemberships, TeamMemberProfile.MemberType.PLAYER);
        } else if (FilterPlayerCardPopup.FilterType.FILTER_TYPE_ADMINS == filterType) {
            groups = TeamMemberProfile.teamMembersToTeamMemberProfiles(team.teamMemberships, TeamMemberProfile.MemberType.COACH, TeamMemberProfile.MemberType.MANAGER);
        }  else if (FilterPlayerCardPopup.FilterType.FILTER_TYPE_PARENTS == filterType) {
            groups = TeamMemberProfile.teamMembersToTeamMemberProfiles(team.teamMemberships, TeamMemberProfile.MemberType.PARENT);
        }

        if (FilterPlayerCardPopup.FilterType.FILTER_TYPE_PLAYER_NUMBERS == filterType) {
            Collections.sort(groups, numberComparator);
        } else {
            Collections.sort(groups, nicknameComparator);
        }
        return groups;
    }

    /**
     * Rebuilds the screen for one team: member list, empty state, every tab, title and arrows.
     * Adding the first tab to the emptied TabLayout selects it, and tabSelectedListener then
     * builds that member's card.
     */
    private void refreshTeam(Team team, FilterPlayerCardPopup.FilterType filterType) {
        memberProfiles = filterMembers(team, filterType);

        setEmptyState(memberProfiles == null || memberProfiles.isEmpty());

        // Captured before removeAllTabs, because the selection that fires when the first tab is
        // added resets tabPosition to 0.
        int currentPosition = tabPosition;
        tabLayout.removeAllTabs();
        for (TeamMemberProfile players : memberProfiles) {
            View itemView = createTabView(players, filterType);
            TabLayout.Tab tab = tabLayout.newTab().setCustomView(itemView).setTag(itemView.getTag());
            tabLayout.addTab(tab);
        }

        // Only a recreation reselects the saved tab here; onSaveProfile and onImageStateReady
        // reselect their tab themselves after calling selectTeam.
        if (restoring) {
            // The bounds check covers a team that now has fewer members than the saved position;
            // the first tab then stays selected.
            if (currentPosition < tabLayout.getTabCount() && tabLayout.getTabAt(currentPosition) != null) {
                tabLayout.getTabAt(currentPosition).select();
            }
            restoring = false;
        }

        titleText.setText(team.getName());

        // With one team both arrows hide. With two teams only the arrow toward the other team
        // shows: index 0 shows only right and index 1 shows only left. With three or more teams
        // both arrows show and wrapIndex loops around.
        if (teams.size() <= 1) {
            actionToolbar.getToolbar().findViewById(R.id.toolbar_left).setVisibility(View.INVISIBLE);
            actionToolbar.getToolbar().findViewById(R.id.toolbar_right).setVisibility(View.INVISIBLE);
        } else if (teams.size() == 2) {
            actionToolbar.getToolbar().findViewById(R.id.toolbar_left).setVisibility(teamIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            actionToolbar.getToolbar().findViewById(R.id.toolbar_right).setVisibility(teamIndex == 1 ? View.INVISIBLE : View.VISIBLE);
        } else {
            actionToolbar.getToolbar().findViewById(R.id.toolbar_left).setVisibility(View.VISIBLE);
            actionToolbar.getToolbar().findViewById(R.id.toolbar_right).setVisibility(View.VISIBLE);
        }
    }

    private void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            fragmentContainer.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        } else {
            fragmentContainer.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Switcher child 1 shows when loading is true and child 0 otherwise; the teams listener passes
     * true when a result brings no teams.
     */
    private void setLoadingState(boolean loading) {
        ViewSwitcher vs = (ViewSwitcher)findViewById(R.id.switcher);
        vs.setDisplayedChild(loading ? 1 : 0);
    }

    /**
     * Picking the filter that is already active returns early, so the tabs are not rebuilt for
     * nothing.
     */
    private void setFilterType(FilterPlayerCardPopup.FilterType filterType) {
        if (filterType == this.filterType) {
            return;
        }

        this.filterType = filterType;

        filterIcon.setImageResource(filterType.getIconResource());

        refreshTeam(teams.get(teamIndex), filterType);
    }

    /**
     * Any index at or beyond the size becomes 0 and any negative index becomes the last one.
     * Example: with 3 teams, 3 becomes 0 and -1 becomes 2; this covers single steps, not arbitrary
     * offsets.
     */
    private int wrapIndex(int index) {
        if (index >= teams.size()) {
            index = 0;
        } else if (index < 0) {
            index = teams.size() - 1;
        }
        return index;
    }

    /**
     * teamIndex and teamId are updated before the rebuild, so saved state and later lookups refer
     * to the team now shown.
     */
    private void selectTeam(int newIndex) {
        int index = wrapIndex(newIndex);
        Team t = teams.get(index);
        teamIndex = index;
        teamId = teams.get(index).id;
        refreshTeam(t, filterType);
    }

    /**
     * Records the id even while teams is still null, so whichever of the teams and schedule
     * results arrives first, the screen ends on the event's team.
     */
    private void selectTeamById(String newId) {
        teamId = newId;
        if (teams != null) {
            teamIndex = indexOfTeam(newId);
            refreshTeam(teams.get(teamIndex), filterType);
        }
    }

    /**
     * Linear search by id. It returns 0, not -1, when teams is null, the id is empty or no team
     * matches, so callers can index directly.
     */
    private int indexOfTeam(String id) {
        if (teams != null && !TextUtils.isEmpty(id)) {
            for (int i = 0; i < teams.size(); i++) {
                if (TextUtils.equals(teams.get(i).id, id)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Steps forward one team and wraps from the last to the first; it does nothing until the teams
     * have loaded.
     */
    private View.OnClickListener nextTeamListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (teams == null) {
                return;
            }

            int nextIndex = teamIndex + 1;
            selectTeam(nextIndex);
        }
    };

    /**
     * Steps back one team and wraps from the first to the last; it does nothing until the teams
     * have loaded.
     */
    private View.OnClickListener previousTeamListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (teams == null) {
                return;
            }

            int prevIndex = teamIndex - 1;
            selectTeam(prevIndex);
        }
    };

    /**
     * Highlights the chosen tab and swaps in a new card for that member. Any edit still open on
     * the old card is cancelled first.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            tabPosition = tab.getPosition();
            ((TabHolder)tab.getTag()).setHighlighted(true);
            // During a restore with a returned fragment, that fragment is kept so its state
            // survives; in every other case a new card is built.
            if (!restoring || playerCardFragment == null) {
                if (playerCardFragment != null && editing) {
                    playerCardFragment.cancelEditing();
                }
                // The flag passed along with the profile combines two checks against the stored
                // credentials id: the team's isCoachOrManager and the profile's isParent.
                playerCardFragment = PlayerCardFragment.newInstance(memberProfiles.get(tab.getPosition()), teams.get(teamIndex).isCoachOrManager(Preferences.getInstance(PlayerCardActivity.this).getCredentials().id) || memberProfiles.get(tab.getPosition()).isParent(Preferences.getInstance(PlayerCardActivity.this).getCredentials().id));
                // commitAllowingStateLoss lets the swap go through even when a tab is selected
                // after state has been saved; a swap made then is not part of the saved state.
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, playerCardFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Removes the border that setHighlighted(true) drew on the tab that lost the
            // selection.
            if (tab != null) {
                ((TabHolder)tab.getTag()).setHighlighted(false);
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Offers only the filters the current team can fill: players when it has any, player numbers
     * when at least one player has a number, and parents when it has any. If none applies, no
     * popup opens.
     */
    private View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (teams == null || teams.isEmpty() || teamIndex < 0) {
                return;
            }

            Team team = teams.get(teamIndex);
            EnumSet<FilterPlayerCardPopup.FilterType> filterTypes = EnumSet.noneOf(FilterPlayerCardPopup.FilterType.class);
            if (hasPlayers(team)) {
                filterTypes.add(FilterPlayerCardPopup.FilterType.FILTER_TYPE_PLAYERS);
            }
            if (hasPlayerNumbers(team)) {
                filterTypes.add(FilterPlayerCardPopup.FilterType.FILTER_TYPE_PLAYER_NUMBERS);
            }
            if (hasParents(team)) {
                filterTypes.add(FilterPlayerCardPopup.FilterType.FILTER_TYPE_PARENTS);
            }

            if (!filterTypes.isEmpty()) {
                FilterPlayerCardPopup popup = new FilterPlayerCardPopup(PlayerCardActivity.this, filterTypes, PlayerCardActivity.this);
                // Anchored under the filter icon and lifted by its bottom padding; the height
                // argument is the toolbar's bottom minus the icon's bottom and bottom padding.
                popup.showAsDropDownWithHeight(v, 0, -v.getPaddingBottom(), actionToolbar.getBottom() - (v.getBottom() + v.getPaddingBottom()), true);
            }
        }

        private boolean hasPlayers(Team team) {
            List<TeamMemberProfile> profiles = TeamMemberProfile.teamMembersToTeamMemberProfiles(team.teamMemberships, TeamMemberProfile.MemberType.PLAYER);
            return profiles != null && !profiles.isEmpty();
        }

        // Stops at the first player whose number is not empty.
        private boolean hasPlayerNumbers(Team team) {
            List<TeamMemberProfile> profiles = TeamMemberProfile.teamMembersToTeamMemberProfiles(team.teamMemberships, TeamMemberProfile.MemberType.PLAYER);
            for (TeamMemberProfile profile : profiles) {
                if (!TextUtils.isEmpty(profile.getPlayerNumber())) {
                    return true;
                }
            }
            return false;
        }

        private boolean hasParents(Team team) {
            List<TeamMemberProfile> profiles = TeamMemberProfile.teamMembersToTeamMemberProfiles(team.teamMemberships, TeamMemberProfile.MemberType.PARENT);
            return profiles != null && !profiles.isEmpty();
        }
    };

    /**
     * Stores the holder as the view tag; refreshTeam copies that tag onto the tab so the selection
     * listener can reach the holder.
     */
    private View createTabView(TeamMemberProfile profile, FilterPlayerCardPopup.FilterType filterType) {
        View view = getLayoutInflater().inflate(R.layout.player_card_item, null);
        TabHolder holder = new TabHolder(view);
        holder.bindProfile(profile, filterType);
        view.setTag(holder);
        return view;
    }

    /**
     * Popup callback; choosing the active filter again is ignored inside setFilterType.
     */
    @Override
    public void onFilterSelected(FilterPlayerCardPopup.FilterType filterType) {
        setFilterType(filterType);
    }

    /**
     * startService comes first because bindService is called without BIND_AUTO_CREATE and would
     * not create the service itself. The tabs for the current team are then rebuilt and the
     * previous tab is reselected.
     */
    @Override
    public void onImageStateReady(ImageState imageState) {
        pendingImageState = imageState;

        Intent saveIntent = new Intent(this, BackgroundSaveService.class);
        startService(saveIntent);
        bindService(saveIntent, saveServiceConnection, 0);

        // Read before selectTeam, because the rebuild of the tabs resets tabPosition to 0.
        int currentTab = tabPosition;
        if (teams != null) {
            selectTeam(teamIndex);
        }
        if (tabLayout.getTabCount() > 0 && currentTab < tabLayout.getTabCount()) {
            tabLayout.getTabAt(currentTab).select();
        }
    }

    /**
     * Repeated reports are ignored, so actionToolbar.toggle runs once for each real change of the
     * flag.
     */
    @Override
    public void setEditing(boolean editing) {
        if (editing == this.editing) {
            // no change
            return;
        }
        this.editing = editing;
        actionToolbar.toggle();

        // Status bar colour can only be set on Lollipop and later; older devices keep their
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.editing) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.status_bar_color));
            } else {
                getWindow().setStatusBarColor(getResources().getColor(R.color.background_grey_charcoal));
            }
        }

        // View property animations need API 12, so older devices skip the slide and the fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            int[] coordinates = new int[2];
            fragmentContainer.getLocationOnScreen(coordinates);
            int[] toolbarLocation = new int[2];
            actionToolbar.getLocationOnScreen(toolbarLocation);
            // Slides the container down by the gap between its top and the action toolbar's
            // bottom, both measured on screen. Example: a container top of 200px and a toolbar at
            // 150px with height 120px give a 70px slide; leaving edit mode slides it back to 0.
            fragmentContainer.animate().translationY(this.editing ? (toolbarLocation[1] + actionToolbar.getHeight()) - coordinates[1] : 0);

            // The fader is made visible when the fade starts, so the fade-in can be seen. At the
            // end it reads the field again, so a change during the fade decides the final
            // visibility.
            topFader.animate().alpha(this.editing ? 1.0F : 0.0F).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    topFader.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    topFader.setVisibility(PlayerCardActivity.this.editing ? View.VISIBLE : View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    /**
     * Rebuilds the current team's tabs at the same position, then for a profile with a player
     * membership sends its player number to the server. The progress dialog stays up until the
     * reply; profiles without a player membership are only redrawn.
     */
    @Override
    public void onSaveProfile(TeamMemberProfile profile) {
        if (teams != null) {
            int currentTab = tabPosition;
            selectTeam(teamIndex);
            if (tabLayout.getTabCount() > 0 && currentTab < tabLayout.getTabCount()) {
                tabLayout.getTabAt(currentTab).select();
            }
        }

        TeamMembership tm = profile.getMembership(TeamMemberProfile.MemberType.PLAYER);
        if (tm != null) {
            progressDialog.show();

            TeamMemberUpdateRequest request = new TeamMemberUpdateRequest(tm.memberId, teamId);
            request.__destroy = false;
            request.playerNumber = profile.getPlayerNumber();

            // Both outcomes dismiss the dialog, and a failure also shows a short save-failed
            // toast.
            TeamMemberService.updateTeamPlayer(this, tm.id, request, new TeamstuffCallback<TeamMembership>() {
                @Override
                public void onSuccess(ServiceResponse<TeamMembership> serviceResponse) {
                    super.onSuccess(serviceResponse);
                    progressDialog.dismiss();
                }

                @Override
                public void onFailure(ServiceResponse<TeamMembership> serviceResponse) {
                    super.onFailure(serviceResponse);
                    progressDialog.dismiss();
                    ToastHelper.showShortToast(PlayerCardActivity.this, R.string.save_failed);
                }
            });
        }
    }

    /**
     * Holds one tab's views and decides for each filter what the tab shows: photo or number,
     * bubble, subtext and overlay. The fields are filled by the view binding in the constructor.
     */
    protected final static class TabHolder {
        @BindView(R.id.profile_photo)
        ProfileDrawee photoView;
        @BindView(R.id.profile_name)
        TextView photoSubtext;
        @BindView(R.id.profile_bubble)
        TextView photoBubble;
        @BindView(R.id.memberNumber)
        TextView memberNumber;

        public TabHolder(View item) {
            ButterKnife.bind(this, item);
        }

        /**
         * The border starts at width 0, so only setHighlighted makes it visible. Under the number
         * filter a member with a number shows the number view in place of the photo.
         */
        public void bindProfile(TeamMemberProfile profile, FilterPlayerCardPopup.FilterType filterType) {
            photoView.setImageItem(profile.member);
            photoView.setBorderColorResource(R.color.dodger_blue);
            photoView.setBorderWidth(ViewHelpers.dpToPx(0));

            photoView.setOverlayText(getOverlayText(profile, filterType));

            String bubbleText = getBubbleText(profile, filterType);
            photoBubble.setVisibility(bubbleText != null ? View.VISIBLE : View.GONE);
            photoBubble.setText(bubbleText);

            String subtext = getSubtext(profile, filterType);
            photoSubtext.setText(subtext);

            if (FilterPlayerCardPopup.FilterType.FILTER_TYPE_PLAYER_NUMBERS == filterType && !TextUtils.isEmpty(profile.getTrimmedPlayerNumber())) {
                memberNumber.setText(profile.getTrimmedPlayerNumber());
                photoView.setVisibility(View.GONE);
                memberNumber.setVisibility(View.VISIBLE);
            } else {
                photoView.setVisibility(View.VISIBLE);
                memberNumber.setVisibility(View.GONE);
            }
        }

        /**
         * The bubble appears only under the players filter and only for a numeric number: "7"
         * shows it, while "7a" or an empty number hides it.
         */
        private String getBubbleText(TeamMemberProfile profile, FilterPlayerCardPopup.FilterType filterType) {
            return FilterPlayerCardPopup.FilterType.FILTER_TYPE_PLAYERS == filterType && !TextUtils.isEmpty(profile.getTrimmedPlayerNumber())
                    && NumberUtils.isNumeric(profile.getTrimmedPlayerNumber()) ? profile.getTrimmedPlayerNumber() : null;
        }

        /**
         * The subtext is the nickname, except under the number filter, where a non-numeric number
         * takes its place. Example: number "GK" shows "GK", while number "7" shows the nickname,
         * because 7 is already in the number view.
         */
        private String getSubtext(TeamMemberProfile profile, FilterPlayerCardPopup.FilterType filterType) {
            if (FilterPlayerCardPopup.FilterType.FILTER_TYPE_PLAYERS == filterType
                    || FilterPlayerCardPopup.FilterType.FILTER_TYPE_PARENTS == filterType
                    || FilterPlayerCardPopup.FilterType.FILTER_TYPE_ADMINS == filterType) {
                return profile.getNickname();
            } else if (FilterPlayerCardPopup.FilterType.FILTER_TYPE_PLAYER_NUMBERS == filterType) {
                return !TextUtils.isEmpty(profile.getTrimmedPlayerNumber()) && !NumberUtils.isNumeric(profile.getTrimmedPlayerNumber()) ? profile.getPlayerNumber() : profile.getNickname();
            }
            return null;
        }

        /**
         * Without a photo URL the overlay is the nickname's first character, and with one it is
         * null. Under the number filter it is the trimmed number when one exists, otherwise that
         * first character.
         */
        private String getOverlayText(TeamMemberProfile profile, FilterPlayerCardPopup.FilterType filterType) {
            if (FilterPlayerCardPopup.FilterType.FILTER_TYPE_PLAYERS == filterType
                    || FilterPlayerCardPopup.FilterType.FILTER_TYPE_PARENTS == filterType
                    || FilterPlayerCardPopup.FilterType.FILTER_TYPE_ADMINS == filterType) {
                return TextUtils.isEmpty(profile.getPhotoUrl()) ? profile.getNickname().substring(0, 1) : null;
            } else if (FilterPlayerCardPopup.FilterType.FILTER_TYPE_PLAYER_NUMBERS == filterType) {
                return !TextUtils.isEmpty(profile.getTrimmedPlayerNumber()) ? profile.getTrimmedPlayerNumber() : profile.getNickname().substring(0, 1);
            }
            return null;
        }

        /**
         * Marks the selected tab with a 4dp border and removes it with 0dp; bindProfile sets the
         * border colour.
         */
        public void setHighlighted(boolean highlight) {
            photoView.setBorderWidth(ViewHelpers.dpToPx(highlight ? 4 : 0));
        }
    }

    /**
     * Receives the teams results for loader 1 from dataLoader. Errors go to NetworkErrorHandler
     * with a runnable that calls retryLoad. A successful result is handled on the main thread: a
     * non-empty team list replaces teams and shows the team for teamId, anything else keeps the
     * switcher on child 1.
     */
    private Loader.OnLoadCompleteListener teamsLoadListener = new Loader.OnLoadCompleteListener<ServiceResponse<TeamsResponse>>() {
        @Override
        public void onLoadComplete(Loader<ServiceResponse<TeamsResponse>> loader, ServiceResponse<TeamsResponse> data) {
            handleResponse(loader, data);
        }

        public void handleResponse(Loader<ServiceResponse<TeamsResponse>> loader, final ServiceResponse<TeamsResponse> response) {
            if (response.error != null) {
                NetworkErrorHandler.INSTANCE.handleError(PlayerCardActivity.this, response.error, new Runnable() {
                    @Override
                    public void run() {
                        retryLoad(1, teamsLoaderCallbacks, response.error);
                    }
                });
            } else {
                // Posting to the main looper keeps the field and view updates on the UI thread,
                // whichever thread delivered the result.
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.result != null && response.isOkWithResult() && response.result.teams != null && !response.result.teams.isEmpty()) {
                            teams = response.result.teams;
                            setLoadingState(false);
                            // Uses teamId as it stands, which the schedule result may already have
                            // set.
                            selectTeamById(teamId);
                        } else {
                            setLoadingState(true);
                        }
                    }
                });
            }
        }
    };

    /**
     * Callbacks for loader 1. The TeamsLoader gets true only when the args carry refresh_cache;
     * both initLoader and retryLoad pass null args, so here it is always false.
     */
    protected LoaderManager.LoaderCallbacks<ServiceResponse<TeamsResponse>> teamsLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceResponse<TeamsResponse>>() {
        @Override
        public Loader<ServiceResponse<TeamsResponse>> onCreateLoader(int id, Bundle args) {
            dataLoader.setLoadingState(id, true);
            return new TeamsLoader(PlayerCardActivity.this, args != null && args.getBoolean("refresh_cache"));
        }

        @Override
        public void onLoadFinished(Loader<ServiceResponse<TeamsResponse>> loader, ServiceResponse<TeamsResponse> data) {
            handleResponse(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServiceResponse<TeamsResponse>> loader) {

        }

        public void handleResponse(Loader<ServiceResponse<TeamsResponse>> loader, final ServiceResponse<TeamsResponse> response) {
            dataLoader.notifyLoadComplete(loader, response);
        }
    };

    /**
     * Receives the schedule results for loader 5; errors go straight to retryLoad. On success,
     * games and trainings are merged and the team of the event nearest to now is selected. When
     * there are no events, the team chosen from the teams result stays.
     */
    private Loader.OnLoadCompleteListener scheduleLoadListener = new Loader.OnLoadCompleteListener<ServiceResponse<ScheduleResponse>>() {
        @Override
        public void onLoadComplete(Loader<ServiceResponse<ScheduleResponse>> loader, ServiceResponse<ScheduleResponse> data) {
            handleResponse(loader, data);
        }

        public void handleResponse(Loader<ServiceResponse<ScheduleResponse>> loader, final ServiceResponse<ScheduleResponse> response) {
            if (response.error != null) {
                retryLoad(5, scheduleLoaderCallbacks, response.error);
            } else {
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.result != null && response.isOkWithResult()) {

                            List<ScheduleEvent> events = new ArrayList<ScheduleEvent>();

                            if (response.result.games != null) {
                                events.addAll(response.result.games);
                            }
                            if (response.result.trainings != null) {
                                events.addAll(response.result.trainings);
                            }

                            ScheduleEvent nextEvent = findClosestEvent(events);

                            if (nextEvent != null) {
                                selectTeamById(nextEvent.getTeam().getId());
                            }
                        }
                    }
                });
            }
        }

        // Returns the first event, in list order, that is running now. Otherwise it returns the
        // event whose start or end lies closest to now, and null for an empty list. Example: at
        // 18:00, an event from 15:00 to 17:00 (end 1h away) wins over one starting at 20:00 (2h
        // away).
        private ScheduleEvent findClosestEvent(List<ScheduleEvent> events) {
            ScheduleEvent closestEvent = null;
            long delta = 12 * DateUtils.HOUR_IN_MILLIS;
            Date now = new Date();

            for (ScheduleEvent event : events) {
                if (closestEvent == null) {
                    delta = Math.abs(now.getTime() - event.getDateAndTime().getTime());
                    closestEvent = event;
                }

                // A running event wins at once, without comparing the events that come after it.
                if (now.getTime() >= event.getDateAndTime().getTime() && now.getTime() <= EventKt.internationalEndTime(event).getTime()) {
                    return event;
                }

                long start = Math.abs(now.getTime() - event.getDateAndTime().getTime());
                if (start < delta) {
                    delta = start;
                    closestEvent = event;
                }
                long end = Math.abs(now.getTime() - EventKt.internationalEndTime(event).getTime());
                if (end < delta) {
                    delta = end;
                    closestEvent = event;
                }
            }

            return closestEvent;
        }
    };

    /**
     * Requests the range from local midnight yesterday to local midnight tomorrow, formatted in
     * UTC. Example: on the 10th at UTC+2 the range is 8th 22:00:00Z to 10th 22:00:00Z.
     */
    protected LoaderManager.LoaderCallbacks<ServiceResponse<ScheduleResponse>> scheduleLoaderCallbacks = new LoaderManager.LoaderCallbacks<ServiceResponse<ScheduleResponse>>() {
        @Override
        public Loader<ServiceResponse<ScheduleResponse>> onCreateLoader(int id, Bundle args) {
            Calendar rightNow = Calendar.getInstance();
            rightNow.set(Calendar.HOUR_OF_DAY, 0);
            rightNow.set(Calendar.MINUTE, 0);
            rightNow.set(Calendar.SECOND, 0);
            rightNow.set(Calendar.MILLISECOND, 0);
            rightNow.add(Calendar.DAY_OF_MONTH, -1);

            Calendar nextMonth = Calendar.getInstance();
            nextMonth.set(Calendar.HOUR_OF_DAY, 0);
            nextMonth.set(Calendar.MINUTE, 0);
            nextMonth.set(Calendar.SECOND, 0);
            nextMonth.set(Calendar.MILLISECOND, 0);
            nextMonth.add(Calendar.DAY_OF_MONTH, 1);

            // The literal Z in the pattern matches the output only because the formatter is set to
            // UTC on the next line.
            SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            dataLoader.setLoadingState(id, true);
            return new GamesWithProfilesLoader(PlayerCardActivity.this, sdf.format(rightNow.getTime()), sdf.format(nextMonth.getTime()));
        }

        @Override
        public void onLoadFinished(Loader<ServiceResponse<ScheduleResponse>> loader, ServiceResponse<ScheduleResponse> data) {
            handleResponse(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServiceResponse<ScheduleResponse>> loader) {

        }

        public void handleResponse(Loader<ServiceResponse<ScheduleResponse>> loader, final ServiceResponse<ScheduleResponse> response) {
            dataLoader.notifyLoadComplete(loader, response);
        }
    };

    /**
     * Shows the error through NetworkErrorHandler. Its runnable destroys the loader, marks the id
     * as loading in dataLoader and restarts the loader with null args. The old loader is destroyed
     * first, so its stale result is dropped before the new one starts.
     */
    public <T> void retryLoad(final int loaderId, final LoaderManager.LoaderCallbacks<T> callbacks, ServiceResponse.ServiceError error) {
        NetworkErrorHandler.INSTANCE.handleError(this, error, new Runnable() {
            @Override
            public void run() {
                getSupportLoaderManager().destroyLoader(loaderId);
                dataLoader.setLoadingState(loaderId, true);
                getSupportLoaderManager().restartLoader(loaderId, null, callbacks);
            }
        });
    }
}
