/*
 * Shows a dialog listing the coaches and managers of one team in a club, and lets the current user
 * contact other admins, drop their own manager role, open the team screen, or add themselves as
 * manager. newInstance stores the club, the team and the user's id in the arguments, and lazy
 * delegates read them back on first use. onCreateView starts a loader whose result flows through
 * onLoadFinished, onTeamLoaded and toMemberProfiles into showTeamAdmins, which recomputes the role
 * flags, installs a MemberAdapter, sets which buttons are visible and flips the ViewSwitcher to
 * its content child. Add and remove actions show the loading child, send a membership update
 * through sendMembershipUpdate and redraw from the returned team on success. View lookups go
 * through findViewCached, whose cache is cleared in onDestroyView.
 */
package com.ixbeto.teamstuff.clubs.search;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.actions.EmailClickListener;
import com.ixbeto.teamstuff.actions.PhoneClickListener;
import com.ixbeto.teamstuff.dialogs.BaseDialogFragment;
import com.ixbeto.teamstuff.event.TeamForClubLoader;
import com.ixbeto.teamstuff.model.Club;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.ui.TeamMemberProfile;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.TeamMembershipUpdateRequest;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.teams.TeamActivity;
import com.ixbeto.teamstuff.ui.FontIconView;
import com.ixbeto.teamstuff.ui.RevealLayoutView;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.image.PhotoView;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;
import com.ixbeto.teamstuff.util.ViewHelpers;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The LoaderCallbacks interface is used without type arguments, so onLoadFinished receives an
 * Object and casts it before passing it on to the typed onTeamLoaded.
 */
public final class ClubTeamDialog extends BaseDialogFragment implements LoaderManager.LoaderCallbacks {
    private static String TAG = "ClubTeamDialog";
    private static String EXTRA_CLUB_KEY = "EXTRA_CLUB";
    private static String EXTRA_TEAM_KEY = "EXTRA_TEAM";
    private static String EXTRA_MY_ID_KEY = "EXTRA_MY_ID";
    /**
     * Indices of the ViewSwitcher children: 0 is shown while a membership request runs, and 1
     * holds the list and the buttons. Every setDisplayedChild call in this class depends on that
     * child order in the layout.
     */
    private static final int LOADING_CHILD = 0;
    private static int CONTENT_CHILD = 1;
    /**
     * Holds three entries in a fixed order, 0 for club, 1 for team and 2 for myId, matching the
     * indices read in getClub, getTeam and getMyId. The static block fills it.
     */
    static final KProperty[] delegatedProperties;
    public static final Companion Companion = new Companion(null);

    /**
     * Each Lazy runs its lambda at most once and then returns the cached value, so the arguments
     * Bundle is read only on the first getter call.
     */
    private final Lazy clubDelegate;
    private final Lazy teamDelegate;
    private final Lazy myIdDelegate;
    /**
     * These flags are overwritten every time showTeamAdmins runs, so they reflect the last list
     * that was shown: the initial load or the team returned by an update.
     */
    private boolean currentUserIsManager;
    private boolean currentUserIsCoach;
    private boolean canAddManager;
    /**
     * Maps a view id to the View found under getView(). findViewCached creates the map on first
     * use, and clearViewCache empties it when the view hierarchy is destroyed.
     */
    private HashMap viewCache;

    /**
     * getArguments() must already have been set, as newInstance does, before any of the three
     * getters is first called. Otherwise getArguments() returns null and the lambda throws when it
     * dereferences it.
     */
    public ClubTeamDialog() {
        // The dialog arguments are read on first access
        this.clubDelegate = LazyKt.lazy(new Function0<Club>() {
            @Override
            public Club invoke() {
                return (Club) ClubTeamDialog.this.getArguments().getParcelable(ClubTeamDialog.Companion.getExtraClubKey());
            }
        });
        this.teamDelegate = LazyKt.lazy(new Function0<Team>() {
            @Override
            public Team invoke() {
                return (Team) ClubTeamDialog.this.getArguments().getParcelable(ClubTeamDialog.Companion.getExtraTeamKey());
            }
        });
        this.myIdDelegate = LazyKt.lazy(new Function0<String>() {
            @Override
            public String invoke() {
                return ClubTeamDialog.this.getArguments().getString(ClubTeamDialog.Companion.getExtraMyIdKey());
            }
        });
    }

    /**
     * Adapter over the admin profiles. Each row binds a photo, a name, a role line, contact icons
     * and a remove-me button. The adapter also serves as the reveal click listener for every row,
     * so it can track which single row is open.
     */
    public final class MemberAdapter extends BaseAdapter implements RevealLayoutView.OnRevealClickListener {
        /**
         * List positions index straight into this list in getView, getItem and every click
         * listener.
         */
        private final List<TeamMemberProfile> admins;
        /**
         * The row whose reveal layout is currently open, or null when no row is open.
         */
        private RevealLayoutView openRevealLayout;

        @Override
        public Object getItem(int position) {
            return this.getProfile(position);
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            View convertView = view;
            Context context;
            if(convertView == null) {
                if(parent != null) {
                    context = parent.getContext();
                } else {
                    context = null;
                }

                // attachToRoot is false because ListView adds the returned row to itself.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_club_team, parent, false);
            }

            if(convertView != null) {
                final ProfilePhotoView photoView = (ProfilePhotoView)convertView.findViewById(R.id.profilePhoto);
                if(photoView != null) {
                    // The profile's member object is cast directly to PhotoView.ImageSource and
                    // used as the photo source.
                    photoView.setImageSource((PhotoView.ImageSource)this.admins.get(position).member);
                }
            }

            if(convertView != null) {
                final TextView nameView = (TextView)convertView.findViewById(R.id.name);
                if(nameView != null) {
                    nameView.setText((CharSequence)this.admins.get(position).getNickname());
                }
            }

            if(convertView != null) {
                final TRTextView roleView = (TRTextView)convertView.findViewById(R.id.role);
                if(roleView != null) {
                    final TranslationManager lang = ClubTeamDialog.this.getLang();
                    // The role line keeps only COACH and MANAGER from the member types, in their
                    // original order. For example, [COACH, X, MANAGER] is shown as the display
                    // string for [COACH, MANAGER].
                    final ArrayList<TeamMemberProfile.MemberType> memberTypes = this.admins.get(position).getMemberTypes();
                    Intrinsics.checkExpressionValueIsNotNull(memberTypes, "admins[position].memberTypes");
                    final Collection<TeamMemberProfile.MemberType> adminTypes = new ArrayList<>();
                    for (TeamMemberProfile.MemberType type : memberTypes) {
                        if(type == TeamMemberProfile.MemberType.COACH || type == TeamMemberProfile.MemberType.MANAGER) {
                            adminTypes.add(type);
                        }
                    }

                    roleView.setText((CharSequence)TeamMemberProfile.getMemberTypeDisplayString(lang, (List)adminTypes));
                }
            }

            // Other admins can be contacted when they have a phone number or an e-mail address
            final boolean canContact = !Intrinsics.areEqual(this.admins.get(position).id, ClubTeamDialog.this.getMyId()) && (
                    (this.admins.get(position).member.phoneNumber != null
                            && !StringsKt.isBlank((CharSequence)this.admins.get(position).member.phoneNumber))
                    || (this.admins.get(position).member.email != null
                            && !StringsKt.isBlank((CharSequence)this.admins.get(position).member.email)));
            // canContact is false on the user's own row (id equal to getMyId), even when a phone
            // number is present. It is also false when the phone is null or whitespace-only and
            // the email is too, as with phone "  " and email null. In those cases the contact
            // label is hidden and reveal clicks are disabled.
            if(convertView != null) {
                final TRTextView contactView = (TRTextView)convertView.findViewById(R.id.contact);
                if(contactView != null) {
                    ViewExtensionsKt.setVisibleOrGone((View)contactView, canContact);
                }
            }

            if(convertView != null) {
                final RevealLayoutView revealLayout = (RevealLayoutView)convertView.findViewById(R.id.revealLayout);
                if(revealLayout != null) {
                    revealLayout.setRevealClickEnabled(canContact);
                }
            }

            if(convertView != null) {
                final RevealLayoutView revealLayout = (RevealLayoutView)convertView.findViewById(R.id.revealLayout);
                if(revealLayout != null) {
                    // A new MemberRevealListener is attached on each bind and tied to this row
                    // view, so the animation callbacks affect only this row's hidden part.
                    revealLayout.setAnimationListener((RevealLayoutView.AnimationListener)(new MemberRevealListener(convertView)));
                }
            }

            if(convertView != null) {
                // The email icon shows only for a non-blank email. The call and message icons
                // below both depend on the phone number alone.
                final FontIconView emailIcon = (FontIconView)convertView.findViewById(R.id.contactEmail);
                if(emailIcon != null) {
                    final CharSequence email = (CharSequence)this.admins.get(position).getEmail();
                    ViewExtensionsKt.setVisibleOrGone((View)emailIcon, email != null && !StringsKt.isBlank(email));
                }
            }

            if(convertView != null) {
                final FontIconView callIcon = (FontIconView)convertView.findViewById(R.id.contactCall);
                if(callIcon != null) {
                    final CharSequence phoneNumber = (CharSequence)this.admins.get(position).getPhoneNumber();
                    ViewExtensionsKt.setVisibleOrGone((View)callIcon, phoneNumber != null && !StringsKt.isBlank(phoneNumber));
                }
            }

            if(convertView != null) {
                final FontIconView messageIcon = (FontIconView)convertView.findViewById(R.id.contactMessage);
                if(messageIcon != null) {
                    final CharSequence phoneNumber = (CharSequence)this.admins.get(position).getPhoneNumber();
                    ViewExtensionsKt.setVisibleOrGone((View)messageIcon, phoneNumber != null && !StringsKt.isBlank(phoneNumber));
                }
            }

            if(convertView != null) {
                final FontIconView emailIcon = (FontIconView)convertView.findViewById(R.id.contactEmail);
                if(emailIcon != null) {
                    // The listener is replaced on every bind, so the captured position is always
                    // the one this row view was last bound to. The admin is looked up at click
                    // time from getAdmins().
                    emailIcon.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            (new EmailClickListener(ClubTeamDialog.this.getContext(), ((TeamMemberProfile)ClubTeamDialog.MemberAdapter.this.getAdmins().get(position)).getEmail())).onClick(it);
                            HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Clubs Admin Popups").setAction("Contact Administrator").setLabel("Email");
                            Intrinsics.checkExpressionValueIsNotNull(event, "AnalyticsService.buildEv…ervice.EventValues.EMAIL)");
                            Context context = ClubTeamDialog.this.getContext();
                            Intrinsics.checkExpressionValueIsNotNull(context, "context");
                            AnalyticsExtensionsKt.sendHitInContext(event, context);
                        }
                    }));
                }
            }

            if(convertView != null) {
                final FontIconView callIcon = (FontIconView)convertView.findViewById(R.id.contactCall);
                if(callIcon != null) {
                    callIcon.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            (new PhoneClickListener(ClubTeamDialog.this.getContext(), ((TeamMemberProfile)ClubTeamDialog.MemberAdapter.this.getAdmins().get(position)).getPhoneNumber(), true)).onClick(it);
                            HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Clubs Admin Popups").setAction("Contact Administrator").setLabel("Phone");
                            Intrinsics.checkExpressionValueIsNotNull(event, "AnalyticsService.buildEv…ervice.EventValues.PHONE)");
                            Context context = ClubTeamDialog.this.getContext();
                            Intrinsics.checkExpressionValueIsNotNull(context, "context");
                            AnalyticsExtensionsKt.sendHitInContext(event, context);
                        }
                    }));
                }
            }

            if(convertView != null) {
                final FontIconView messageIcon = (FontIconView)convertView.findViewById(R.id.contactMessage);
                if(messageIcon != null) {
                    messageIcon.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            (new PhoneClickListener(ClubTeamDialog.this.getContext(), ((TeamMemberProfile)ClubTeamDialog.MemberAdapter.this.getAdmins().get(position)).getPhoneNumber(), false)).onClick(it);
                            HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Clubs Admin Popups").setAction("Contact Administrator").setLabel("SMS");
                            Intrinsics.checkExpressionValueIsNotNull(event, "AnalyticsService.buildEv…sService.EventValues.SMS)");
                            Context context = ClubTeamDialog.this.getContext();
                            Intrinsics.checkExpressionValueIsNotNull(context, "context");
                            AnalyticsExtensionsKt.sendHitInContext(event, context);
                        }
                    }));
                }
            }

            if(convertView != null) {
                final RevealLayoutView revealLayout = (RevealLayoutView)convertView.findViewById(R.id.revealLayout);
                if(revealLayout != null) {
                    // Every row reports reveal clicks to this adapter, which is how onRevealClick
                    // can close the previously open row.
                    revealLayout.setOnRevealClickListener((RevealLayoutView.OnRevealClickListener)this);
                }
            }

            if(convertView != null) {
                final TRTextView removeMeButton = (TRTextView)convertView.findViewById(R.id.removeMeBtn);
                if(removeMeButton != null) {
                    // The remove-me button shows only on the user's own row, and only when
                    // showTeamAdmins found that profile to hold the MANAGER type.
                    ViewExtensionsKt.setVisibleOrGone((View)removeMeButton, Intrinsics.areEqual(this.admins.get(position).id, ClubTeamDialog.this.getMyId()) && ClubTeamDialog.this.isCurrentUserManager());
                }
            }

            if(convertView != null) {
                final TRTextView removeMeButton = (TRTextView)convertView.findViewById(R.id.removeMeBtn);
                if(removeMeButton != null) {
                    // The label depends on how many member types the row has. With two or more,
                    // for example COACH and MANAGER, it reads remove_me_as_manager. With exactly
                    // one it reads remove_me. The request still removes only the MANAGER
                    // membership.
                    removeMeButton.setFormattedText(this.admins.get(position).getMemberTypes().size() > 1?R.string.remove_me_as_manager:R.string.remove_me);
                }
            }

            if(convertView != null) {
                final TRTextView removeMeButton = (TRTextView)convertView.findViewById(R.id.removeMeBtn);
                if(removeMeButton != null) {
                    removeMeButton.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                        @Override
                        public final void onClick(View it) {
                            ClubTeamDialog dialog = ClubTeamDialog.this;
                            // The button is visible only when this row's profile is a manager, so
                            // getMembership(MANAGER) refers to that profile's manager membership
                            // here.
                            String membershipId = ((TeamMemberProfile)ClubTeamDialog.MemberAdapter.this.getAdmins().get(position)).getMembership(TeamMemberProfile.MemberType.MANAGER).id;
                            Intrinsics.checkExpressionValueIsNotNull(membershipId, "admins[position].getMemb…le.MemberType.MANAGER).id");
                            String myId = ClubTeamDialog.this.getMyId();
                            String teamId = ClubTeamDialog.this.getTeam().id;
                            Intrinsics.checkExpressionValueIsNotNull(teamId, "team.id");
                            Intrinsics.checkExpressionValueIsNotNull(it, "it");
                            // The clicked button is passed along so removeMeAsManager can disable
                            // it until the request gets a response.
                            dialog.removeMeAsManager(membershipId, myId, teamId, it);
                        }
                    }));
                }
            }

            return convertView;
        }

        public TeamMemberProfile getProfile(int position) {
            return (TeamMemberProfile)this.admins.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply positions, so they are not stable across a new adapter with a
            // different list.
            return (long)position;
        }

        @Override
        public int getCount() {
            return this.admins.size();
        }

        @Override
        public void onRevealClick(RevealLayoutView revealLayout, boolean opened) {
            if(opened) {
                // Only one row stays revealed at a time
                RevealLayoutView previous = this.openRevealLayout;
                if(previous != null) {
                    previous.toggle();
                }

                this.openRevealLayout = revealLayout;
            } else {
                this.openRevealLayout = (RevealLayoutView)null;
            }

        }

        public final List<TeamMemberProfile> getAdmins() {
            return this.admins;
        }

        /**
         * A null list fails the Kotlin parameter check and throws at construction.
         */
        public MemberAdapter(List<? extends TeamMemberProfile> admins) {
            super();
            Intrinsics.checkParameterIsNotNull(admins, "admins");
            this.admins = (List<TeamMemberProfile>)admins;
        }
    }

    /**
     * Exposes the argument keys and the content index to the rest of the class, and builds
     * configured instances.
     */
    public static final class Companion {
        public final String getTag() {
            return ClubTeamDialog.TAG;
        }

        public final String getExtraClubKey() {
            return ClubTeamDialog.EXTRA_CLUB_KEY;
        }

        public final String getExtraTeamKey() {
            return ClubTeamDialog.EXTRA_TEAM_KEY;
        }

        public final String getExtraMyIdKey() {
            return ClubTeamDialog.EXTRA_MY_ID_KEY;
        }

        public final int getContentChildIndex() {
            return ClubTeamDialog.CONTENT_CHILD;
        }

        /**
         * Fills the arguments that the lazy getters read later. A null club, team or myId fails
         * its parameter check and throws before the fragment is created.
         */
        public static ClubTeamDialog newInstance(Club club, Team team, String myId) {
            Intrinsics.checkParameterIsNotNull(club, "club");
            Intrinsics.checkParameterIsNotNull(team, "team");
            Intrinsics.checkParameterIsNotNull(myId, "myId");
            ClubTeamDialog fragment = new ClubTeamDialog();
            Bundle args = new Bundle();
            args.putParcelable(ClubTeamDialog.Companion.getExtraClubKey(), (Parcelable)club);
            args.putParcelable(ClubTeamDialog.Companion.getExtraTeamKey(), (Parcelable)team);
            args.putString(ClubTeamDialog.Companion.getExtraMyIdKey(), myId);
            fragment.setArguments(args);
            return fragment;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        this.onTeamLoaded(loader, (ServiceResponse)data);
    }

    public final boolean isCurrentUserManager() {
        return this.currentUserIsManager;
    }

    /**
     * The first call triggers the argument read through clubDelegate. Later calls return the same
     * cached Club.
     */
    public final Club getClub() {
        Lazy delegate = this.clubDelegate;
        KProperty property = delegatedProperties[0];
        return (Club)delegate.getValue();
    }

    public final Team getTeam() {
        Lazy delegate = this.teamDelegate;
        KProperty property = delegatedProperties[1];
        return (Team)delegate.getValue();
    }

    public final String getMyId() {
        Lazy delegate = this.myIdDelegate;
        KProperty property = delegatedProperties[2];
        return (String)delegate.getValue();
    }

    @Override
    public Loader<ServiceResponse<Team>> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored. The loader is built only from the club id and team
        // id taken from the arguments.
        return (Loader)(new TeamForClubLoader(this.getContext(), this.getClub().id, this.getTeam().id, true));
    }

    /**
     * On an error the dialog still switches to its content, with an empty list. In that case
     * currentUserIsManager becomes false, so the manage button is hidden, while the add-manager
     * button still shows if the user manages the club.
     */
    public void onTeamLoaded(Loader<ServiceResponse<Team>> loader, ServiceResponse<Team> response) {
        Intrinsics.checkParameterIsNotNull(loader, "loader");
        Intrinsics.checkParameterIsNotNull(response, "response");
        if(response.error != null) {
            this.showTeamAdmins(CollectionsKt.<TeamMemberProfile>emptyList());
        } else {
            Object result = response.result;
            Intrinsics.checkExpressionValueIsNotNull(result, "response.result");
            this.showTeamAdmins(this.toMemberProfiles((Team)result));
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
        Intrinsics.checkParameterIsNotNull(loader, "loader");
    }

    public final List<TeamMemberProfile> toMemberProfiles(Team team) {
        Intrinsics.checkParameterIsNotNull(team, "team");
        // Only team members of type COACH or MANAGER are turned into profiles. This array decides
        // which types appear in the dialog.
        List<TeamMemberProfile> profiles = TeamMemberProfile.teamMembersToTeamMemberProfiles(team.getTeamMembers(), new TeamMemberProfile.MemberType[]{TeamMemberProfile.MemberType.COACH, TeamMemberProfile.MemberType.MANAGER});
        Intrinsics.checkExpressionValueIsNotNull(profiles, "TeamMemberProfile.teamMe…ofile.MemberType.MANAGER)");
        return profiles;
    }

    @Override
    public CharSequence getTitle(TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        // The dialog title is the team's name, and the subtitle below is the translated
        // coaches_and_managers string.
        return (CharSequence)this.getTeam().name;
    }

    @Override
    public CharSequence getSubtitle(TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        return (CharSequence)lang.getString(R.string.coaches_and_managers, new Object[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, TranslationManager lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        // When inflater is null the returned view is null. initLoader reuses a loader already
        // registered under the same id, which avoids a second request when the view is recreated
        // while the loader survives.
        View view = inflater != null?inflater.inflate(R.layout.dialog_club_team, container, false):null;
        this.getLoaderManager().initLoader(23, (Bundle)null, (LoaderManager.LoaderCallbacks)this);
        return view;
    }

    public final void showTeamAdmins(List<? extends TeamMemberProfile> teamAdmins) {
        Intrinsics.checkParameterIsNotNull(teamAdmins, "teamAdmins");
        // Whether the user may add themselves comes from the club's manager list, not from the
        // team.
        this.canAddManager = this.getClub().isManager(this.getMyId());

        // Finds the first profile whose id equals the user's id. If there is none, for example on
        // the empty error list, the flag below is false.
        TeamMemberProfile myProfile = null;
        for (TeamMemberProfile admin : teamAdmins) {
            if(Intrinsics.areEqual(admin.id, this.getMyId())) {
                myProfile = admin;
                break;
            }
        }

        this.currentUserIsManager = myProfile != null?myProfile.isMember(TeamMemberProfile.MemberType.MANAGER):false;

        // The same search is run again to decide the coach flag.
        myProfile = null;
        for (TeamMemberProfile admin : teamAdmins) {
            if(Intrinsics.areEqual(admin.id, this.getMyId())) {
                myProfile = admin;
                break;
            }
        }

        this.currentUserIsCoach = myProfile != null?myProfile.isMember(TeamMemberProfile.MemberType.COACH):false;
        ListView listView = (ListView)this.findViewCached(R.id.list);
        if(listView != null) {
            // A new adapter is installed on each call, which also discards the previously open
            // reveal row.
            listView.setAdapter((ListAdapter)(new ClubTeamDialog.MemberAdapter(teamAdmins)));
        }

        ListView postListView = (ListView)this.findViewCached(R.id.list);
        if(postListView != null) {
            // Posting defers the height fit until the list has processed the new adapter's rows,
            // so the measurement sees them.
            postListView.post((Runnable)(new Runnable() {
                @Override
                public final void run() {
                    ViewHelpers.fitListHeightToItems((ListView)ClubTeamDialog.this.findViewCached(R.id.list), 3);
                }
            }));
        }

        TRTextView manageButton = (TRTextView)this.findViewCached(R.id.manageBtn);
        Intrinsics.checkExpressionValueIsNotNull(manageButton, "manageBtn");
        // Only a team manager sees the manage button, which opens the team screen.
        ViewExtensionsKt.setVisibleOrGone((View)manageButton, this.currentUserIsManager);
        ((TRTextView)this.findViewCached(R.id.manageBtn)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ClubTeamDialog.this.openTeamActivity();
            }
        }));
        TRTextView addManagerButton = (TRTextView)this.findViewCached(R.id.addManagerBtn);
        Intrinsics.checkExpressionValueIsNotNull(addManagerButton, "addManagerBtn");
        // Shown only to a club manager who is not already a team manager. For example, a club
        // manager who is only a coach of the team sees it.
        ViewExtensionsKt.setVisibleOrGone((View)addManagerButton, this.canAddManager && !this.currentUserIsManager);
        ((TRTextView)this.findViewCached(R.id.addManagerBtn)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ClubTeamDialog dialog = ClubTeamDialog.this;
                String myId = ClubTeamDialog.this.getMyId();
                String teamId = ClubTeamDialog.this.getTeam().id;
                Intrinsics.checkExpressionValueIsNotNull(teamId, "team.id");
                dialog.addMeAsManager(myId, teamId);
            }
        }));
        ViewSwitcher switcher = (ViewSwitcher)this.findViewCached(R.id.switcher);
        Intrinsics.checkExpressionValueIsNotNull(switcher, "switcher");
        // Switches to the content child after the first load, and again after any successful
        // update redraw.
        switcher.setDisplayedChild(CONTENT_CHILD);
    }

    public final void openTeamActivity() {
        HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Clubs Admin Popups").setAction("Add me as Manager");
        Intrinsics.checkExpressionValueIsNotNull(event, "AnalyticsService.buildEv…ctions.ADD_ME_AS_MANAGER)");
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        AnalyticsExtensionsKt.sendHitInContext(event, context);
        // The analytics hit is sent before navigating to TeamActivity with the team's id.
        ActivityNavigator.navigateTo((Activity)this.getActivity(), TeamActivity.class, this.getTeam().id);
    }

    /**
     * The button is disabled and the loading child shown before the request is sent, so another
     * tap cannot send a second one while this one is pending.
     */
    public final void addMeAsManager(String memberId, String teamId) {
        Intrinsics.checkParameterIsNotNull(memberId, "memberId");
        Intrinsics.checkParameterIsNotNull(teamId, "teamId");
        TRTextView addManagerButton = (TRTextView)this.findViewCached(R.id.addManagerBtn);
        Intrinsics.checkExpressionValueIsNotNull(addManagerButton, "addManagerBtn");
        addManagerButton.setEnabled(false);
        ViewSwitcher switcher = (ViewSwitcher)this.findViewCached(R.id.switcher);
        Intrinsics.checkExpressionValueIsNotNull(switcher, "switcher");
        switcher.setDisplayedChild(LOADING_CHILD);
        TeamMembershipUpdateRequest update = new TeamMembershipUpdateRequest();
        // The single attribute carries the team id, the member id and the MANAGER model type, with
        // no membership id, unlike the removal request.
        update.team.teamMembershipsAttributes = CollectionsKt.arrayListOf(new TeamMembershipUpdateRequest.TeamMembershipAttributes[]{new TeamMembershipUpdateRequest.TeamMembershipAttributes(teamId, memberId, TeamMemberProfile.MemberType.MANAGER.getModelType())});
        View[] views = new View[1];
        TRTextView button = (TRTextView)this.findViewCached(R.id.addManagerBtn);
        Intrinsics.checkExpressionValueIsNotNull(button, "addManagerBtn");
        views[0] = (View)button;
        // The add-manager button is the only view passed, so it is the only one re-enabled when
        // the response arrives.
        this.sendMembershipUpdate(update, views);

        HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Clubs Admin Popups").setAction("Add me as Manager");
        Intrinsics.checkExpressionValueIsNotNull(event, "AnalyticsService.buildEv…ctions.ADD_ME_AS_MANAGER)");
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        AnalyticsExtensionsKt.sendHitInContext(event, context);
    }

    /**
     * Mirrors addMeAsManager, but disables both the manage button and the tapped remove-me button,
     * and passes both to be re-enabled when the response arrives.
     */
    public final void removeMeAsManager(String membershipId, String memberId, String teamId, View view) {
        Intrinsics.checkParameterIsNotNull(membershipId, "membershipId");
        Intrinsics.checkParameterIsNotNull(memberId, "memberId");
        Intrinsics.checkParameterIsNotNull(teamId, "teamId");
        Intrinsics.checkParameterIsNotNull(view, "view");
        TRTextView manageButton = (TRTextView)this.findViewCached(R.id.manageBtn);
        Intrinsics.checkExpressionValueIsNotNull(manageButton, "manageBtn");
        manageButton.setEnabled(false);
        view.setEnabled(false);
        ViewSwitcher switcher = (ViewSwitcher)this.findViewCached(R.id.switcher);
        Intrinsics.checkExpressionValueIsNotNull(switcher, "switcher");
        switcher.setDisplayedChild(LOADING_CHILD);
        TeamMembershipUpdateRequest update = new TeamMembershipUpdateRequest();
        // The attribute names the existing membership id together with the team, the member, the
        // MANAGER type and a true flag, so that the server can identify which membership the
        // update refers to.
        update.team.teamMembershipsAttributes = CollectionsKt.arrayListOf(new TeamMembershipUpdateRequest.TeamMembershipAttributes[]{new TeamMembershipUpdateRequest.TeamMembershipAttributes(membershipId, teamId, memberId, TeamMemberProfile.MemberType.MANAGER.getModelType(), true)});
        View[] views = new View[2];
        TRTextView button = (TRTextView)this.findViewCached(R.id.manageBtn);
        Intrinsics.checkExpressionValueIsNotNull(button, "manageBtn");
        views[0] = (View)button;
        views[1] = view;
        this.sendMembershipUpdate(update, views);

        HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Clubs Admin Popups").setAction("Remove me as Manager");
        Intrinsics.checkExpressionValueIsNotNull(event, "AnalyticsService.buildEv…ons.REMOVE_ME_AS_MANAGER)");
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        AnalyticsExtensionsKt.sendHitInContext(event, context);
    }

    /**
     * Sends the update with TeamService.updateTeam for the dialog's team. onResponse re-enables
     * the given views, returns the switcher to the content child and invalidates cached responses
     * tagged CACHE_TAG_CLUB_TEAM. onSuccess then redraws from the team in the reply, while
     * onFailure only shows a toast.
     */
    public final void sendMembershipUpdate(final TeamMembershipUpdateRequest updateRequest, final View... memberViews) {
        Intrinsics.checkParameterIsNotNull(updateRequest, "updateRequest");
        Intrinsics.checkParameterIsNotNull(memberViews, "views");
        TeamService.updateTeam((Context)this.getActivity(), this.getTeam().id, updateRequest, (TeamstuffCallback)(new TeamstuffCallback<Team>() {
            @Override
            public void onResponse(ServiceResponse<Team> response) {
                Intrinsics.checkParameterIsNotNull(response, "response");
                super.onResponse(response);
                for (View memberView : memberViews) {
                    memberView.setEnabled(true);
                }

                ViewSwitcher switcher = (ViewSwitcher)ClubTeamDialog.this.findViewCached(R.id.switcher);
                // The null checks allow for the dialog having lost its view or its context by the
                // time the reply arrives.
                if(switcher != null) {
                    switcher.setDisplayedChild(ClubTeamDialog.Companion.getContentChildIndex());
                }
                Context context = ClubTeamDialog.this.getContext();
                if(context != null) {
                    HttpCacheService.invalidateByTag(context, HttpCacheService.CACHE_TAG_CLUB_TEAM);
                }
            }

            @Override
            public void onFailure(ServiceResponse<Team> response) {
                Intrinsics.checkParameterIsNotNull(response, "response");
                // On failure the list is left as it was. Only a generic error toast is shown.
                ToastHelper.showShortToast((Context)ClubTeamDialog.this.getActivity(), R.string.generic_error_message, new Object[0]);
            }

            @Override
            public void onSuccess(ServiceResponse<Team> response) {
                Intrinsics.checkParameterIsNotNull(response, "response");
                // The early return matters because showTeamAdmins asserts its views are non-null,
                // and those assertions would throw once the view hierarchy is gone.
                if(ClubTeamDialog.this.getView() == null) {
                    return;
                }
                ClubTeamDialog dialog = ClubTeamDialog.this;
                ClubTeamDialog converter = ClubTeamDialog.this;
                Object result = response.result;
                Intrinsics.checkExpressionValueIsNotNull(result, "response.result");
                dialog.showTeamAdmins(converter.toMemberProfiles((Team)result));
            }
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HitBuilders.EventBuilder event = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Clubs Admin Popups").setAction("Viewed");
        Intrinsics.checkExpressionValueIsNotNull(event, "AnalyticsService.buildEv…vice.EventActions.VIEWED)");
        Context context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        AnalyticsExtensionsKt.sendHitInContext(event, context);
    }

    /**
     * The first lookup of an id searches the root view and stores the result. Later lookups return
     * the stored View without searching. When there is no root view, null is returned and nothing
     * is stored. A stored null is looked up again on the next call.
     */
    public View findViewCached(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            View root = this.getView();
            if(root != null) {
                View found = root.findViewById(id);
                this.viewCache.put(Integer.valueOf(id), found);
                return found;
            }

            view = null;
        }

        return view;
    }

    @Override
    public void clearViewCache() {
        if(this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    static {
        // The array order must match the indices used in getClub, getTeam and getMyId: club, then
        // team, then myId.
        delegatedProperties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ClubTeamDialog.class), "club", "getClub()Lcom/ixbeto/teamstuff/model/Club;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ClubTeamDialog.class), "team", "getTeam()Lcom/ixbeto/teamstuff/model/Team;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ClubTeamDialog.class), "myId", "getMyId()Ljava/lang/String;"))};
    }
}
