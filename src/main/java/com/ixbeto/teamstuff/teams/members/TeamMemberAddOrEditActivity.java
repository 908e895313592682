/*
 * Screen that hosts `TeamMemberAddOrEditFragment` for editing a team's players or its admins. The
 * team and the admin-only flag come from the launching intent and are read lazily on first use. On
 * a fresh start `onCreate` adds the fragment under its tag. `onSaveInstanceState` stores that
 * fragment's reference in the bundle under the same tag, and a recreated activity looks it up from
 * there. `Keys` exposes the extra names that callers use to build the intent.
 */
package com.ixbeto.teamstuff.teams.members;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.util.AnalyticsTracker;

public final class TeamMemberAddOrEditActivity extends TeamstuffMenuActivity {

    /**
     * Property references for the two lazy delegates, in order: index 0 for team and index 1 for
     * isAdminOnly. The getters load them, but the value always comes from the `Lazy` itself.
     */
    static final /* synthetic */ KProperty[] $$delegatedProperties;
    /**
     * All three key strings are assigned in the static initializer and read only through `Keys`.
     */
    private static String teamEditedExtraKey;

    private static String teamDataKey;

    private static String fragmentStateKey;

    /**
     * Created in the static block, so it is ready before any instance reads a key through it.
     */
    public static final Keys companion;

    /**
     * Each delegate runs its provider once, on first access, and caches the result. Because of
     * this, `getIntent` is only called after the activity has its intent, not while the
     * constructor runs.
     */
    private final Lazy team$delegate;
    private final Lazy isAdminOnly$delegate;


    static {
        $$delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TeamMemberAddOrEditActivity.class), "team", "getTeam()Lcom/ixbeto/teamstuff/model/Team;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TeamMemberAddOrEditActivity.class), "isAdminOnly", "isAdminOnly()Z"))};
        companion = new TeamMemberAddOrEditActivity.Keys();
        teamEditedExtraKey = "EXTRA_TEAM_EDITED";
        teamDataKey = "TEAM_DATA";
        fragmentStateKey = "FRAGMENT_STATE";
    }

    public TeamMemberAddOrEditActivity() {
        final class TeamMemberProvider extends Lambda implements Function0 {

            public final Team getTeam() {

                final Intent intent = TeamMemberAddOrEditActivity.this.getIntent();
                // Yields null if the intent carries no team under the team data key. `onCreate`
                // rejects that case before building the fragment.
                return (Team)intent.getParcelableExtra(TeamMemberAddOrEditActivity.companion.getTeamDataKey());
            }

            @Override
            public Object invoke() {

                return getTeam();
            }

            TeamMemberProvider() {

                super(0);
            }
        }
        team$delegate = LazyKt.lazy((Function0)(new TeamMemberProvider()));
        final class AdminOnlyProvider extends Lambda implements Function0 {

            public final boolean isAdminOnly() {

                final Intent intent = TeamMemberAddOrEditActivity.this.getIntent();
                // The admin-only flag is read from the boolean extra under the fragment state key.
                // It defaults to false, so a missing extra means editing players.
                return intent.getBooleanExtra(TeamMemberAddOrEditActivity.companion.getFragmentStateKey(), false);
            }

            @Override
            public Object invoke() {

                return isAdminOnly();
            }

            AdminOnlyProvider() {

                super(0);
            }
        }
        isAdminOnly$delegate = LazyKt.lazy((Function0)(new AdminOnlyProvider()));
    }

    private final Team getTeam() {

        Lazy lazy = this.team$delegate;
        KProperty property = $$delegatedProperties[0];
        return (Team)lazy.getValue();
    }

    private final boolean isAdminOnly() {

        Lazy lazy = this.isAdminOnly$delegate;
        KProperty property = $$delegatedProperties[1];
        // Unboxes the cached Boolean; it is never null, because the provider returns a primitive.
        return (Boolean)lazy.getValue();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        Intrinsics.checkParameterIsNotNull(outState, "outState");
        super.onSaveInstanceState(outState);
        // Saves a reference to the hosted fragment under its own tag. On restore, `onCreate` reads
        // it back with the same tag.
        Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(TeamMemberAddOrEditFragment.Companion.getTag());
        this.getSupportFragmentManager().putFragment(outState, TeamMemberAddOrEditFragment.Companion.getTag(), fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before `super.onCreate`, so anything the base class does during creation already
        // sees it as false.
        this.menuAvailable = false;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fragment_holder);
        // For example, an intent with the flag true gives the edit-admins title, and false or
        // absent gives the edit-players title.
        this.setTitle((CharSequence)(this.isAdminOnly() ? lang.getString(R.string.edit_admins, new Object[0]) : lang.getString(R.string.edit_players, new Object[0])));
        // Only a fresh start adds a fragment. After recreation the fragment manager restores the
        // existing one, and adding another here would stack a second copy in the container.
        if (savedInstanceState == null) {
            TeamMemberAddOrEditFragment.Companion fragmentCompanion = TeamMemberAddOrEditFragment.Companion;
            Team team = this.getTeam();
            // Throws if the team extra was missing, so the fragment is never built without a team.
            Intrinsics.checkExpressionValueIsNotNull(team, "team");
            Fragment fragment = (Fragment)fragmentCompanion.newInstance(team, this.isAdminOnly());
            FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            // The tag is what `onSaveInstanceState` later uses to find this fragment.
            transaction.add(R.id.container, fragment, TeamMemberAddOrEditFragment.Companion.getTag());
            transaction.commit();
        } else {
            this.getSupportFragmentManager().getFragment(savedInstanceState, TeamMemberAddOrEditFragment.Companion.getTag());
        }

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Logs the screen view on every resume, including returns from other screens.
        AnalyticsTracker.INSTANCE.trackScreen("Team Edit Membership", (Context)this);
    }

    @Override
    public void finish() {

        super.finish();
        // Runs after `super.finish()` so the fade-out-to-bottom exit animation replaces the
        // default transition for this close.
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out_to_bottom);
    }

    /**
     * Accessor object for the intent extra and state key names; its only instance is `companion`.
     */
    public static final class Keys {

        public final String getTeamEditedExtraKey() {

            return TeamMemberAddOrEditActivity.teamEditedExtraKey;
        }

        public final String getTeamDataKey() {

            return TeamMemberAddOrEditActivity.teamDataKey;
        }

        public final String getFragmentStateKey() {

            return TeamMemberAddOrEditActivity.fragmentStateKey;
        }

        /**
         * Private, so `companion` in the outer class is the only instance.
         */
        private Keys() {}

    }
}
