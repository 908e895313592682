/*
 * Team-members screen: lists the loaded team's members in a RecyclerView with pull-to-refresh and
 * offers coaches or managers a floating action menu. The factory stores the team id in the
 * arguments and sets the menu binder on the instance. When the base class reports a loaded team,
 * onTeamLoaded builds the adapter once and afterwards only hands it new details. Menu choices open
 * the reminder dialog, the share or transfer activity, or the add-or-edit activity; results from
 * the edit activity patch the in-memory team, refresh and clear cached team responses, while
 * member taps open a profile dialog.
 */
package com.ixbeto.teamstuff.teams.members;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.event.TeamDetails;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.TeamInvitation;
import com.ixbeto.teamstuff.model.TeamMember;
import com.ixbeto.teamstuff.model.TeamMembership;
import com.ixbeto.teamstuff.profiles.invitations.MemberHelper;
import com.ixbeto.teamstuff.profiles.invitations.ProfileDialog;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.teams.BaseTeamFragment;
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class TeamMembersFragment extends BaseTeamFragment
        implements TeamMembersAdapter.MemberClickListener {

    public static final Factory FACTORY = new Factory(null);

    public static final class Factory {

        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Both arguments must be non-null; the team id goes under the base class's key, while the
         * menu binder is attached directly to the new instance rather than to the arguments.
         */
        public final TeamMembersFragment newInstance(String teamId, FabMenuCoordinator.MenuBinder fabMenuDelegate) {
            Intrinsics.checkParameterIsNotNull(teamId, "teamId");
            Intrinsics.checkParameterIsNotNull(fabMenuDelegate, "fabMenuDelegate");
            TeamMembersFragment fragment = new TeamMembersFragment();
            Bundle arguments = new Bundle(1);
            arguments.putString(BaseTeamFragment.Keys.getTeamIdKey(), teamId);
            fragment.setArguments(arguments);
            TeamMembersFragment.attachFabMenu(fragment, fabMenuDelegate);
            return fragment;
        }

    }

    /**
     * Set only when onTeamLoaded creates a fresh adapter, so it stays null until the first team
     * load; onActivityResult checks for that.
     */
    private TeamMembersAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null inflater leaves layout null, in which case no layout manager or refresh listener
        // is set and the loading state manager receives a null target.
        View layout = inflater != null ? inflater.inflate(R.layout.fragment_team_members, container, false) : null;
        if (layout != null) {
            RecyclerView recycler = (RecyclerView) layout.findViewById(R.id.recycler);
            if (recycler != null) {
                recycler.setLayoutManager(new LinearLayoutManager(getContext()));
            }
        }
        loadingStateManager().addTarget(25, layout != null ? (SwipeRefreshLayout) layout.findViewById(R.id.ptrLayout) : null);
        if (layout != null) {
            SwipeRefreshLayout ptrLayout = (SwipeRefreshLayout) layout.findViewById(R.id.ptrLayout);
            if (ptrLayout != null) {
                // Pull-down gestures call this fragment's onRefresh.
                ptrLayout.setOnRefreshListener(this);
            }
        }
        return layout;
    }

    /**
     * Menu positions: each constant is the index of its entry in MENU_ITEMS and is compared
     * against the position passed to onFabMenuItemClicked, e.g. REMIND_UNCONFIRMED = 4 is the
     * fifth pair.
     */
    private static final int EDIT_PLAYERS = 0;
    private static int EDIT_ADMINS = 1;
    private static int SHARE_PLAYERS = 2;
    private static int TRANSFER_PLAYERS = 3;
    private static int REMIND_UNCONFIRMED = 4;

    /**
     * Each pair holds a label string resource and an icon string resource, in the order the
     * constants above number them.
     */
    private static List<Pair<Integer, Integer>> MENU_ITEMS = CollectionsKt.listOf(new Pair<Integer, Integer>(Integer.valueOf(R.string.edit_players), Integer.valueOf(R.string.ic_member)),
            new Pair<Integer, Integer>(Integer.valueOf(R.string.edit_admins), Integer.valueOf(R.string.ic_admin)),
            new Pair<Integer, Integer>(Integer.valueOf(R.string.share_players), Integer.valueOf(R.string.ic_share)),
            new Pair<Integer, Integer>(Integer.valueOf(R.string.transfer_players), Integer.valueOf(R.string.ic_transfer)),
            new Pair<Integer, Integer>(Integer.valueOf(R.string.remind_unconfirmed), Integer.valueOf(R.string.ic_reminder)));

    @Override
    public List<Pair<Integer, Integer>> getFabMenuItems() {
        List<Pair<Integer, Integer>> toReturn;
        // Users who are not coach or manager get an empty menu.
        if (getTeamDetails().getTeam().isCoachOrManager(getCurrentUser())) {
            if (getTeamDetails().getTeam().hasInactiveMembers()) {
                toReturn = MENU_ITEMS;
            } else {
                // Without inactive members the reminder entry is left out
                List<Pair<Integer, Integer>> withoutReminder = new ArrayList<>();
                // Skips the entry at position REMIND_UNCONFIRMED; since it is the last of five,
                // the four kept items stay at positions 0 to 3 and still match their constants.
                int index = 0;
                for (Pair<Integer, Integer> item : MENU_ITEMS) {
                    if (index != REMIND_UNCONFIRMED) {
                        withoutReminder.add(item);
                    }
                    index++;
                }
                toReturn = withoutReminder;
            }
        } else {
            toReturn = CollectionsKt.emptyList();
        }
        return toReturn;
    }

    @Override
    public void onFabMenuItemClicked(int menuItem) {
        // Compares the clicked position with the constants; a value outside 0 to 4 matches no
        // branch and does nothing.
        if (menuItem == REMIND_UNCONFIRMED) {
            TeamInviteReminderDialog.Factory factory = TeamInviteReminderDialog.FACTORY;
            String teamId = getTeamId();
            Intrinsics.checkExpressionValueIsNotNull((Object) teamId, "teamId");
            // The invitation list is copied into a new ArrayList because the arguments bundle
            // stores a parcelable ArrayList; it must be non-null for the ArrayList constructor.
            TeamInviteReminderDialog dialog = factory.newInstance(teamId, new ArrayList<TeamInvitation>(getTeamDetails().getTeam().teamInvitations));
            dialog.show(getFragmentManager(), TeamstuffUtilsKt.getClassName(TeamInviteReminderDialog.FACTORY));
        } else if (menuItem == TRANSFER_PLAYERS) {
            Fragment fragment = this;
            TeamMemberShareActivity.Companion companion = TeamMemberShareActivity.Companion;
            Context context = getContext();
            Intrinsics.checkExpressionValueIsNotNull((Object) context, "context");
            // Transfer opens the share activity with share=false under request code 6032; share
            // below uses share=true and 6033. Neither code is handled in onActivityResult here, so
            // their results go to the superclass.
            ActivityNavigator.startForResult(fragment, companion.createIntent(context, getTeamDetails().getTeam(), false), false, false,
                    R.anim.abc_slide_in_bottom, R.anim.abc_fade_out, 6032);
        } else if (menuItem == SHARE_PLAYERS) {
            Fragment fragment = this;
            TeamMemberShareActivity.Companion companion = TeamMemberShareActivity.Companion;
            Context context = getContext();
            Intrinsics.checkExpressionValueIsNotNull((Object) context, "context");
            ActivityNavigator.startForResult(fragment, companion.createIntent(context, getTeamDetails().getTeam(), true), false, false,
                    R.anim.abc_slide_in_bottom, R.anim.abc_fade_out, 6033);
        } else if (menuItem == EDIT_ADMINS) {
            AnalyticsTracker companion = AnalyticsTracker.INSTANCE;
            // Logs an analytics event in the Teams category before launching the add-or-edit
            // activity.
            HitBuilders.EventBuilder eventBuilder = companion.newEventBuilder().setCategory("Teams").setAction("Edit Team Admins");
            Intrinsics.checkExpressionValueIsNotNull((Object) eventBuilder, "AnalyticsService.buildEv\u2026Actions.EDIT_TEAM_ADMINS)");
            Context context = getContext();
            Intrinsics.checkExpressionValueIsNotNull((Object) context, "context");
            AnalyticsExtensionsKt.sendHitInContext(eventBuilder, context);
            Fragment fragment = this;
            Intent data = new Intent(getContext(), TeamMemberAddOrEditActivity.class);
            // An empty list is put under the team data key first; the team put under the same key
            // a few lines below replaces it in the extras.
            data.putParcelableArrayListExtra(TeamMemberAddOrEditActivity.companion.getTeamDataKey(),
                    TeamstuffUtilsKt.toArrayList(CollectionsKt.emptyList()));
            // The fragment-state flag is true for editing admins and false for editing players;
            // both launches use request code 6021.
            data.putExtra(TeamMemberAddOrEditActivity.companion.getFragmentStateKey(), true);
            data.putExtra(TeamMemberAddOrEditActivity.companion.getTeamDataKey(), (Parcelable) getTeamDetails().getTeam());
            ActivityNavigator.startForResult(fragment, data, false, false, R.anim.abc_slide_in_bottom,
                    R.anim.abc_fade_out, 6021);
        } else if (menuItem == EDIT_PLAYERS) {
            AnalyticsTracker companion = AnalyticsTracker.INSTANCE;
            HitBuilders.EventBuilder eventBuilder = companion.newEventBuilder().setCategory("Teams").setAction("Edit Team Players");
            Intrinsics.checkExpressionValueIsNotNull((Object) eventBuilder, "AnalyticsService.buildEv\u2026ctions.EDIT_TEAM_PLAYERS)");
            Context context = getContext();
            Intrinsics.checkExpressionValueIsNotNull((Object) context, "context");
            AnalyticsExtensionsKt.sendHitInContext(eventBuilder, context);
            Fragment fragment = this;
            Intent data = new Intent(getContext(), TeamMemberAddOrEditActivity.class);
            data.putParcelableArrayListExtra(TeamMemberAddOrEditActivity.companion.getTeamDataKey(),
                    TeamstuffUtilsKt.toArrayList(CollectionsKt.emptyList()));
            data.putExtra(TeamMemberAddOrEditActivity.companion.getFragmentStateKey(), false);
            data.putExtra(TeamMemberAddOrEditActivity.companion.getTeamDataKey(), (Parcelable) getTeamDetails().getTeam());
            ActivityNavigator.startForResult(fragment, data, false, false, R.anim.abc_slide_in_bottom,
                    R.anim.abc_fade_out, 6021);
        }
    }

    @Override
    public void onMemberClick(TeamMember teamMember) {
        Intrinsics.checkParameterIsNotNull(teamMember, "teamMember");
        // Only TeamMembership taps open a profile; other TeamMember kinds are ignored.
        if (teamMember instanceof TeamMembership) {
            MemberHelper memberHelper = MemberHelper.INSTANCE;
            TeamMembership teamMembership = (TeamMembership) teamMember;
            List teamMemberships = getTeamDetails().getTeam().teamMemberships;
            Intrinsics.checkExpressionValueIsNotNull((Object) teamMemberships, "team.team.teamMemberships");
            // The related memberships from MemberHelper are what the profile dialog receives for
            // this member.
            List participantsList = memberHelper.getRelatedMemberships(teamMembership, teamMemberships);
            ProfileDialog profileDialog = new ProfileDialog();
            Bundle args = new Bundle();
            args.putString(ProfileDialog.ARG_MEMBER_ID, ((TeamMembership) teamMember).member.id);
            args.putParcelableArrayList(ProfileDialog.ARG_TEAM_MEMBERSHIPS, TeamstuffUtilsKt.toArrayList((List) participantsList));
            // Editing in the profile is allowed only when the current user is coach or manager of
            // this team.
            args.putBoolean(ProfileDialog.ARG_ALLOW_EDIT, getTeamDetails().getTeam().isCoachOrManager(getCurrentUser()));
            profileDialog.setArguments(args);
            profileDialog.show(getFragmentManager(), TeamstuffUtilsKt.getClassName(ProfileDialog.Keys));
            AnalyticsTracker companion = AnalyticsTracker.INSTANCE;
            HitBuilders.EventBuilder eventBuilder = companion.newEventBuilder().setCategory("Teams").setAction("Teammember Profile Tapped");
            Intrinsics.checkExpressionValueIsNotNull((Object) eventBuilder, "AnalyticsService.buildEv\u2026EAMMEMBER_PROFILE_TAPPED)");
            Context context = getContext();
            Intrinsics.checkExpressionValueIsNotNull((Object) context, "context");
            AnalyticsExtensionsKt.sendHitInContext(eventBuilder, context);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 6021 from the add-or-edit activity is handled here; every other code
        // goes to the superclass.
        switch (requestCode) {
            case 6021:
                // A refresh is started first, and the local team is then
                // patched from the returned team so the list updates straight away.
                if (resultCode == Activity.RESULT_OK) {
                    onRefresh();
                    // With no result data or no edited-team extra, only the refresh happens.
                    Team editedTeam = data != null ? (Team) data.getParcelableExtra(TeamMemberAddOrEditActivity.companion.getTeamEditedExtraKey()) : null;
                    if (editedTeam != null) {
                        Team team = getTeamDetails().getTeam();
                        List list = editedTeam.teamMemberships;
                        // A list the edited team leaves null keeps the current one, e.g. edited
                        // memberships with null invitations replace only the memberships.
                        if (list == null) {
                            list = getTeamDetails().getTeam().teamMemberships;
                        }
                        team.teamMemberships = list;
                        Team team2 = getTeamDetails().getTeam();
                        List list2 = editedTeam.teamInvitations;
                        if (list2 == null) {
                            list2 = getTeamDetails().getTeam().teamInvitations;
                        }
                        team2.teamInvitations = list2;
                        // Called after both lists are replaced and before the adapter is given the
                        // patched details.
                        getTeamDetails().getTeam().invalidateTeamMembers();
                        TeamMembersAdapter teamMembersAdapter = adapter;
                        // The adapter is null if no team had loaded yet; then only the in-memory
                        // team and the cache are updated.
                        if (teamMembersAdapter != null) {
                            teamMembersAdapter.setTeamDetails(getTeamDetails());
                        }
                        Context context = getContext();
                        Intrinsics.checkExpressionValueIsNotNull((Object) context, "context");
                        // Drops HTTP responses cached under the teams tag, so later team requests
                        // are not answered from those entries.
                        HttpCacheService.clearByTag(context, HttpCacheService.CACHE_TAG_TEAMS);
                        return;
                    }
                    return;
                }
                return;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onTeamLoaded(View view, TeamDetails team) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(team, "team");
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // An existing adapter on the recycler only receives the new details; an adapter of another
        // type is left unchanged.
        if ((recyclerView != null ? recyclerView.getAdapter() : null) != null) {
            Object currentAdapter;
            RecyclerView boundRecycler = (RecyclerView) view.findViewById(R.id.recycler);
            if (boundRecycler != null) {
                currentAdapter = boundRecycler.getAdapter();
            } else {
                currentAdapter = null;
            }
            TeamMembersAdapter membersAdapter = (TeamMembersAdapter) (currentAdapter instanceof TeamMembersAdapter ? currentAdapter : null);
            if (membersAdapter != null) {
                membersAdapter.setTeamDetails(team);
            }
        } else {
            // First load: the fragment is the click listener, and change animations are turned off
            // so rows updated in place are rebound without the default cross-fade.
            adapter = new TeamMembersAdapter(team, (TeamMembersAdapter.MemberClickListener) this);
            RecyclerView newRecycler = (RecyclerView) view.findViewById(R.id.recycler);
            Intrinsics.checkExpressionValueIsNotNull((Object) newRecycler, "view.recycler");
            newRecycler.setAdapter(adapter);
            RecyclerView animatedRecycler = (RecyclerView) view.findViewById(R.id.recycler);
            Intrinsics.checkExpressionValueIsNotNull((Object) animatedRecycler, "view.recycler");
            RecyclerView.ItemAnimator itemAnimator = animatedRecycler.getItemAnimator();
            SimpleItemAnimator simpleItemAnimator;
            if (itemAnimator instanceof SimpleItemAnimator) {
                simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
            } else {
                simpleItemAnimator = null;
            }
            if (simpleItemAnimator != null) {
                simpleItemAnimator.setSupportsChangeAnimations(false);
            }
        }
    }

    private HashMap viewCache;

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * The cache is emptied so no lookups outlive the destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * Sets the menu binder through the base class; newInstance calls this before returning the
     * fragment.
     */
    public static final void attachFabMenu(TeamMembersFragment teamMembersFragment,
                                           FabMenuCoordinator.MenuBinder menuBinder) {
        teamMembersFragment.setFabMenuDelegate(menuBinder);
    }
}
