/*
 * Dialog that offers to remind a team's unconfirmed invitees. Factory.newInstance packs the team
 * id and invitation list into the fragment arguments, and lazy properties read them back under the
 * same keys on first use. The inflated layout wires a cancel button that only dismisses and a
 * remind button that disables itself, asks TeamService to remind the team's players for the stored
 * team id, and dismisses once the callback's onResponse runs. View lookups through findCachedView
 * are memoised until onDestroyView clears the cache.
 */
package com.ixbeto.teamstuff.teams.members;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment;
import com.ixbeto.teamstuff.model.TeamInvitation;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.TRTextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class TeamInviteReminderDialog extends BaseDialogFragment {

    /**
     * Single shared factory; the null argument selects the public marker constructor, which just
     * delegates to the private one.
     */
    public static final Factory FACTORY = new Factory(null);

    public static final class Factory {

        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final String getTeamIdExtra() {
            return TeamInviteReminderDialog.TEAM_ID_EXTRA;
        }

        public final String getInvitedMembersExtra() {
            return TeamInviteReminderDialog.INVITED_MEMBERS_EXTRA;
        }

        /**
         * Both arguments must be non-null or the Kotlin parameter checks throw before any fragment
         * is built; the keys come from the factory getters so the lazy readers below find the same
         * entries.
         */
        public final TeamInviteReminderDialog newInstance(String teamId, ArrayList<TeamInvitation> teamInvitations) {
            Intrinsics.checkParameterIsNotNull(teamId, "teamId");
            Intrinsics.checkParameterIsNotNull(teamInvitations, "teamInvitations");
            TeamInviteReminderDialog dialog = new TeamInviteReminderDialog();
            Bundle args = new Bundle(1);
            args.putString(TeamInviteReminderDialog.FACTORY.getTeamIdExtra(), teamId);
            args.putParcelableArrayList(TeamInviteReminderDialog.FACTORY.getInvitedMembersExtra(), teamInvitations);
            dialog.setArguments(args);
            return dialog;
        }
    }

    /**
     * Argument keys for the team id and invitation list, read only through the factory getters.
     */
    private static String TEAM_ID_EXTRA = "EXTRA_TEAM_ID";
    private static String INVITED_MEMBERS_EXTRA = "EXTRA_INVITED_MEMBERS";

    @Override
    public CharSequence getTitle(TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        return lang.getString(R.string.remind_unconfirmed, new Object[0]);
    }

    @Override
    public CharSequence getSubtitle(TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        // With a null inflater the layout is null, no listeners are attached and null is returned.
        final View layout = inflater != null ? inflater.inflate(R.layout.dialog_team_invite_reminder, container, false) : null;
        if (layout != null) {
            TRTextView trTextView = (TRTextView) layout.findViewById(R.id.cancel);
            if (trTextView != null) {
                trTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        TeamInviteReminderDialog.this.dismiss();
                    }
                });
            }
        }
        if (layout != null) {
            TRTextView trTextView = (TRTextView) layout.findViewById(R.id.remind);
            if (trTextView != null) {
                trTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The remind view is disabled before the request so further taps cannot
                        // send another reminder; it is not re-enabled here, since onResponse
                        // closes the dialog.
                        TRTextView remindView = (TRTextView) layout.findViewById(R.id.remind);
                        Intrinsics.checkExpressionValueIsNotNull(remindView, "layout.remind");
                        remindView.setEnabled(false);
                        // The team id comes from teamIdLazy, so the arguments set by newInstance
                        // must exist at this point; the response is not inspected, so any response
                        // closes the dialog.
                        TeamService.remindTeamPlayers(TeamInviteReminderDialog.this.getContext(), TeamInviteReminderDialog.this.getTeamId(),
                                new TeamstuffCallback<Void>(false) {
                                    @Override
                                    public void onResponse(ServiceResponse<Void> response) {
                                        TeamInviteReminderDialog.this.dismiss();
                                    }
                                });
                    }
                });
            }
        }
        return layout;
    }

    /**
     * Read from the arguments on the first getTeamId call and cached afterwards; a null
     * getArguments() would throw here.
     */
    private final Lazy teamIdLazy = LazyKt.lazy(new Function0<String>() {
        @Override
        public String invoke() {
            return TeamInviteReminderDialog.this.getArguments().getString(TeamInviteReminderDialog.FACTORY.getTeamIdExtra());
        }
    });
    private final Lazy invitationsLazy = LazyKt.lazy(new Function0<ArrayList<TeamInvitation>>() {
        @Override
        public ArrayList<TeamInvitation> invoke() {
            return TeamInviteReminderDialog.this.getArguments().getParcelableArrayList(TeamInviteReminderDialog.FACTORY.getInvitedMembersExtra());
        }
    });

    private HashMap viewCache;

    @Override
    public View findCachedView(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                view = null;
            } else {
                view = view2.findViewById(viewId);
                viewCache.put(viewId, view);
            }
        }
        return view;
    }

    /**
     * Kotlin property metadata for the two lazy properties; getTeamId fetches entry 0 but takes
     * its value only from the Lazy.
     */
    static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TeamInviteReminderDialog.class), "teamId", "getTeamId()Ljava/lang/String;")), Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TeamInviteReminderDialog.class), "teamInvitations", "getTeamInvitations()Ljava/util/ArrayList;"))};

    public final String getTeamId() {
        Lazy lazy = this.teamIdLazy;
        KProperty property = delegatedProperties[0];
        return (String) lazy.getValue();
    }

    @Override
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * The cache is emptied with the view so lookups after a new onCreateView never return views
     * from the destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
