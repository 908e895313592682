/*
 * Shows a server-suggested set of duty assignments for one event, lets the user ask for another
 * set, and sends the chosen set back. onCreate starts a loader for the team. Only after the team
 * arrives does setupDutyList build the adapter and loadAutoAssignedDuties fetch suggestions,
 * because suggested duties are matched to team members and pushed into that adapter. Team id,
 * event and translations are read lazily from the launching intent and the context. The Complete
 * menu item follows the completeVisible flag, and a successful save hands the duties from the
 * server's reply back to the caller as the activity result before finishing.
 */
package com.ixbeto.teamstuff.events.duty;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.event.TeamLoader;
import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.TeamMember;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.model.ui.EventKt;
import com.ixbeto.teamstuff.model.ui.IEvent;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.DutyRequest;
import com.ixbeto.teamstuff.service.resources.DutyService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ChooseDutiesResponse;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewExtensionsKt;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Receives the team load through the loader callbacks. The DutyAdapter listener methods only check
 * their arguments here, so assign, volunteer and transfer requests from rows change nothing on
 * this screen.
 */
public final class AutoAssignDutiesActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks, DutyAdapter.DutyListener {

    public static final Companion companion = new Companion(null);
    /**
     * Property descriptors for the five lazy values, in the order lang, progressDialog, teamId,
     * memberId, event. Each getter at the bottom reads the entry at its own index, 0 to 4.
     */
    static final /* synthetic */ KProperty[] delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AutoAssignDutiesActivity.class), "lang", "getLang()Lcom/ixbeto/teamstuff/Lang;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AutoAssignDutiesActivity.class), "progressDialog", "getProgressDialog()Lcom/ixbeto/teamstuff/ui/popup/AsyncProgressDialog;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AutoAssignDutiesActivity.class), "teamId", "getTeamId()Ljava/lang/String;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AutoAssignDutiesActivity.class), "memberId", "getMemberId()Ljava/lang/String;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AutoAssignDutiesActivity.class), "event", "getEvent()Lcom/ixbeto/teamstuff/model/data/Event;"))};
    /**
     * Null until the team has loaded and setupDutyList has run; loadAutoAssignedDuties and
     * saveDuties both check for null before using it.
     */
    private DutyAdapter adapter;
    /**
     * Starts true, so Complete shows until a load finds no duties or a save starts. Change it
     * through setCompleteVisible so the menu is rebuilt.
     */
    private boolean completeVisible = true;
    /**
     * Maps a view id to the view found for it; created on the first findCachedView call.
     */
    private HashMap viewCache;

    public final DutyAdapter getAdapter() {
        return this.adapter;
    }
    /**
     * Created on first use, after the activity has been attached as a context; field initializers
     * run before that.
     */
    private final Lazy langLazy = LazyKt.lazy(new LangProvider());

    final class LangProvider extends Lambda implements Function0 {
        LangProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            return create();
        }

        public final TranslationManager create() {
            return TranslationManager.getInstance((Context) AutoAssignDutiesActivity.this);
        }
    }
    /**
     * A single dialog serves the team load, the suggestion load and the save, so each show must be
     * paired with a dismiss on that path.
     */
    private final Lazy progressDialogLazy = LazyKt.lazy(new ProgressDialogProvider());

    final class ProgressDialogProvider extends Lambda implements Function0 {
        ProgressDialogProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            return create();
        }

        public final AsyncProgressDialog create() {
            return new AsyncProgressDialog((Context) AutoAssignDutiesActivity.this);
        }
    }
    /**
     * Starts empty and is the list handed to the adapter in setupDutyList. A later load swaps in a
     * new list, which is then pushed into the adapter through replaceDuties.
     */
    private List<Duty> duties = (List) new ArrayList();

    public final void setDuties(List<Duty> list) {
        Intrinsics.checkParameterIsNotNull(list, "<set-?>");
        this.duties = list;
    }

    public final List<Duty> getDuties() {
        return this.duties;
    }
    /**
     * Read once from the intent; used by the team loader and by the save request.
     */
    private final Lazy teamIdLazy = LazyKt.lazy(new TeamIdProvider());

    final class TeamIdProvider extends Lambda implements Function0 {
        TeamIdProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            return create();
        }

        public final String create() {
            return AutoAssignDutiesActivity.this.getIntent().getStringExtra("EXTRA_TEAM_ID");
        }
    }
    private final Lazy memberIdLazy = LazyKt.lazy(new MemberIdProvider());

    final class MemberIdProvider extends Lambda implements Function0 {
        MemberIdProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            return create();
        }

        public final String create() {
            return AutoAssignDutiesActivity.this.getIntent().getStringExtra("EXTRA_MEMBER_ID");
        }
    }
    /**
     * The event comes from the intent's extras as a Parcelable and supplies the id, season,
     * opposition, whistle time and roster entries used on this screen.
     */
    private final Lazy eventLazy = LazyKt.lazy(new EventProvider());

    final class EventProvider extends Lambda implements Function0 {
        EventProvider() {
            super(0);
        }

        @Override
        public Object invoke() {
            return create();
        }

        public final Event create() {
            Intent intent = AutoAssignDutiesActivity.this.getIntent();
            Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
            return (Event) intent.getExtras().getParcelable("EXTRA_EVENT_DATA");
        }
    }
    /**
     * Null until a team load succeeds with a result.
     */
    private Team team;

    /**
     * Untyped loader entry point: casts the data to a ServiceResponse and forwards it to
     * onTeamLoadFinished.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onTeamLoadFinished(loader, (ServiceResponse) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Runs when initLoader in onCreate finds no loader with id 0. It shows the progress dialog,
     * which onTeamLoadFinished dismisses.
     */
    @Override
    public Loader<ServiceResponse<Team>> onCreateLoader(int id, Bundle args) {
        getProgressDialog().show();
        return (Loader) new TeamLoader(getTeamId(), (Context) this, false);
    }

    /**
     * Dismisses the dialog from onCreateLoader, then either builds the list and starts the
     * suggestion load, or reports the failure and closes the screen.
     */
    public void onTeamLoadFinished(Loader<ServiceResponse<Team>> loader, ServiceResponse<Team> response) {
        getProgressDialog().dismiss();
        // A null response or one without a result counts as a failure: a short load-failed toast
        // is shown and the activity finishes without a result.
        if (response != null && response.isOkWithResult()) {
            this.team = (Team) response.result;
            Team localTeam = this.team;
            // If the result is null, the list is still built from an empty Team while this.team
            // stays null. The member lookup in loadAutoAssignedDuties then fills in no members.
            if (localTeam == null) {
                localTeam = new Team();
            }
            setupDutyList(localTeam);
            // Must come after setupDutyList: the suggestion callback needs the adapter to exist to
            // show its results, and needs the team to resolve members.
            loadAutoAssignedDuties();
            return;
        }
        ToastHelper.showShortToast((Context) this, R.string.load_failed, new Object[0]);
        finish();
    }

    /**
     * Handles the reply to saveDuties. Only a reply with no errors and at least one duty ends the
     * screen; anything else leaves it open so the user can try again.
     */
    private final class DutiesRequestCallback extends TeamstuffCallback<ChooseDutiesResponse> {
        @Override
        public void onSuccess(ServiceResponse<ChooseDutiesResponse> serviceResponse) {
            Intrinsics.checkParameterIsNotNull(serviceResponse, "response");
            // Success needs both a null or empty error list and a non-null, non-empty duty list. A
            // reply with no errors but no duties falls through to onFailure.
            if (((ChooseDutiesResponse) serviceResponse.result).errors == null || ((ChooseDutiesResponse) serviceResponse.result).errors.isEmpty()) {
                Collection collection = ((ChooseDutiesResponse) serviceResponse.result).duties;
                if (!(collection == null || collection.isEmpty())) {
                    // Drops the HTTP cache entries tagged for duties, since the saved assignment
                    // changes them.
                    HttpCacheService.clearByTag((Context) AutoAssignDutiesActivity.this, HttpCacheService.CACHE_TAG_DUTIES);
                    // The caller receives the server's duties as a parcelable ArrayList under
                    // EXTRA_DUTIES_RESULT, with RESULT_OK.
                    AutoAssignDutiesActivity.this.setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("EXTRA_DUTIES_RESULT", TeamstuffUtilsKt.toArrayList(((ChooseDutiesResponse) serviceResponse.result).duties)));
                    AutoAssignDutiesActivity.this.finish();
                    return;
                }
            }
            onFailure(serviceResponse);
        }

        @Override
        public void onFailure(ServiceResponse<ChooseDutiesResponse> serviceResponse) {
            Intrinsics.checkParameterIsNotNull(serviceResponse, "response");
            ToastHelper.showShortToast((Context) AutoAssignDutiesActivity.this, R.string.generic_error_message, new Object[0]);
            // Complete was hidden when the save started; showing it again lets the user retry.
            AutoAssignDutiesActivity.this.setCompleteVisible(true);
        }

        @Override
        public void onResponse(ServiceResponse<ChooseDutiesResponse> serviceResponse) {
            Intrinsics.checkParameterIsNotNull(serviceResponse, "response");
            super.onResponse(serviceResponse);
            // The dialog shown by saveDuties is not dismissed by onSuccess or onFailure here; this
            // override dismisses it.
            AutoAssignDutiesActivity.this.getProgressDialog().dismiss();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_assign_duties);
        // Starts the team load. Everything that depends on the team happens in onTeamLoadFinished,
        // not here.
        getSupportLoaderManager().initLoader(0, (Bundle) null, (LoaderManager.LoaderCallbacks) this);
        setTitle((CharSequence) getLang().getString(R.string.auto_assign_duties, new Object[0]));
        TRTextView vsOpposition = (TRTextView) findCachedView(R.id.vsOpposition);
        Intrinsics.checkExpressionValueIsNotNull(vsOpposition, "vsOpposition");
        vsOpposition.setText(getLang().getString(R.string.vs, new Object[0]) + " " + getEvent().getOpposition());
        TRTextView date = (TRTextView) findCachedView(R.id.date);
        Intrinsics.checkExpressionValueIsNotNull(date, "date");
        Date whistleTime = getEvent().getWhistleTime();
        Intrinsics.checkExpressionValueIsNotNull(whistleTime, "event.whistleTime");
        // The whistle time is formatted in UTC, so the weekday, two-digit day, short month and
        // four-digit year shown do not shift with the device's time zone.
        SimpleDateFormat fullDate = new SimpleDateFormat("EEEE dd MMM yyyy");
        fullDate.setTimeZone(TimeZone.getTimeZone("UTC"));
        date.setText((CharSequence) TeamstuffUtilsKt.formatDate(whistleTime, (java.text.DateFormat) fullDate));
        TRTextView autoAssignDutiesTitle = (TRTextView) findCachedView(R.id.autoAssignDutiesTitle);
        Intrinsics.checkExpressionValueIsNotNull(autoAssignDutiesTitle, "autoAssignDutiesTitle");
        // The duty list is still empty at this point, so the title is built with a count of 0
        // until suggestions arrive.
        autoAssignDutiesTitle.setText((CharSequence) getLang().getString(R.string.auto_assign_duties_title, new Object[]{Integer.valueOf(this.duties.size())}));
        ((TRTextView) findCachedView(R.id.tryAnotherBtn)).setOnClickListener((View.OnClickListener) new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                loadAutoAssignedDuties();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.form_action_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem complete;
        // Guards against a null menu and a menu without the Complete item; otherwise the item's
        // visibility follows completeVisible.
        if (!(menu == null || (complete = menu.findItem(R.id.action_complete)) == null)) {
            complete.setVisible(this.completeVisible);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Complete saves and keeps the screen open until the save callback finishes it. Up closes
        // the screen without setting a result. Every other item goes to the superclass.
        if (item != null && item.getItemId() == R.id.action_complete) {
            saveDuties();
            return true;
        } else if (item == null || item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        } else {
            finish();
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.INSTANCE.trackScreen("Auto Assign Duties", (Context) this);
    }

    /**
     * Asks the server for suggested assignments for this event and its season. The callback
     * dismisses the dialog itself, resolves each duty's member from the loaded team, and updates
     * the list, title, Try another button and Complete item.
     */
    private final void loadAutoAssignedDuties() {
        getProgressDialog().setMessage((CharSequence) getLang().getString(R.string.auto_assigning_duties, new Object[0]));
        getProgressDialog().show();
        DutyService.getMemberAutoAssignedDutiesList((Context) this, getEvent().getId(), getEvent().getSeasonId(), "false", "false", (TeamstuffCallback) new TeamstuffCallback<Duty[]>() {
            @Override
            public void onSuccess(ServiceResponse<Duty[]> response) {
                Intrinsics.checkParameterIsNotNull(response, "response");
                getProgressDialog().dismiss();
                // When the response is not OK with a result, only the dialog is dismissed; the
                // list, title and menu stay as they were.
                if (response.isOkWithResult()) {
                    Duty[] result = response.result;
                    Intrinsics.checkExpressionValueIsNotNull(result, "response.result");
                    List list = kotlin.collections.ArraysKt.toList((Object[]) result);
                    // The result is converted to a list before this check, but a response carrying
                    // an error is handed to onFailure and its duties are discarded.
                    if (response.error != null) {
                        onFailure(response);
                    } else if (!((Collection) list).isEmpty()) {
                        HttpCacheService.clearByTag((Context) AutoAssignDutiesActivity.this, HttpCacheService.CACHE_TAG_DUTIES);
                        // Duties that arrive without a member get one from the team. For example,
                        // a duty with memberId "m2" and no member, in a team whose members have
                        // ids "m1" and "m2", gets the second member and that member's display
                        // name.
                        for (Duty duty : (List<Duty>) list) {
                            if (duty.member == null) {
                                // Fill in the member from the loaded team when the duty only carries a member id
                                Team currentTeam = getTeam();
                                Member member = null;
                                if (currentTeam != null) {
                                    List<TeamMember> teamMembers = currentTeam.getTeamMembers();
                                    if (teamMembers != null) {
                                        TeamMember matching = null;
                                        for (TeamMember teamMember : teamMembers) {
                                            Intrinsics.checkExpressionValueIsNotNull(teamMember, "it");
                                            // The first team member whose memberId equals the
                                            // duty's memberId is used. With no match, or with no
                                            // team, member and playerName stay null.
                                            if (Intrinsics.areEqual((Object) duty.memberId, (Object) teamMember.getMemberId())) {
                                                matching = teamMember;
                                                break;
                                            }
                                        }
                                        member = matching != null ? matching.getMember() : null;
                                    }
                                }
                                duty.member = member;
                                String playerName = null;
                                if (member != null) {
                                    Team memberTeam = getTeam();
                                    // The display name is resolved for this team's id, so a
                                    // team-specific name can take precedence.
                                    playerName = member.getTeamNameOrNameOrNickname(memberTeam != null ? memberTeam.id : null);
                                }
                                duty.playerName = playerName;
                            }
                        }
                        // The adapter still holds the list it was built with, so replacing the
                        // field alone would not change what is shown; replaceDuties pushes the new
                        // list in.
                        setDuties(list);
                        DutyAdapter dutyAdapter = getAdapter();
                        if (dutyAdapter != null) {
                            dutyAdapter.replaceDuties(getDuties());
                        }
                        TRTextView autoAssignDutiesTitle = (TRTextView) findCachedView(R.id.autoAssignDutiesTitle);
                        Intrinsics.checkExpressionValueIsNotNull(autoAssignDutiesTitle, "autoAssignDutiesTitle");
                        autoAssignDutiesTitle.setText((CharSequence) getLang().getString(R.string.auto_assign_duties_title, new Object[]{Integer.valueOf(getDuties().size())}));
                        TRTextView tryAnotherBtn = (TRTextView) findCachedView(R.id.tryAnotherBtn);
                        Intrinsics.checkExpressionValueIsNotNull(tryAnotherBtn, "tryAnotherBtn");
                        ViewExtensionsKt.setVisible((View) tryAnotherBtn, true);
                        setCompleteVisible(true);
                    } else {
                        // An empty suggestion list hides Complete, so nothing can be saved, and
                        // switches the title to the no-duties text.
                        setCompleteVisible(false);
                        TRTextView autoAssignDutiesTitle = (TRTextView) findCachedView(R.id.autoAssignDutiesTitle);
                        Intrinsics.checkExpressionValueIsNotNull(autoAssignDutiesTitle, "autoAssignDutiesTitle");
                        autoAssignDutiesTitle.setText((CharSequence) getLang().getString(R.string.auto_assign_duties_none_title, new Object[0]));
                    }
                }
            }
        });
    }

    /**
     * Sends the adapter's current duties for this team, each with its suggested member. With no
     * adapter, an empty list is sent. Complete is hidden while the request runs so it cannot be sent twice.
     */
    private final void saveDuties() {
        getProgressDialog().setMessage((CharSequence) getLang().getString(R.string.saving, new Object[0]));
        getProgressDialog().show();
        setCompleteVisible(false);
        DutyRequest.ChooseDutyRequest request = new DutyRequest.ChooseDutyRequest();
        request.duties = new ArrayList<>();
        // Only each duty's id and memberId are sent. The member object and playerName filled in
        // for display are not part of the request.
        for (Duty duty : this.adapter != null ? this.adapter.getDuties() : Collections.<Duty>emptyList()) {
            request.duties.add(new DutyRequest.DutyUpdateRequest(duty.id, duty.memberId));
        }
        // The update is sent for this team's id; DutiesRequestCallback closes the dialog and
        // either finishes or re-shows Complete.
        DutyService.updateDuties((Context) this, getTeamId(), request, (TeamstuffCallback) new DutiesRequestCallback());
    }

    @Override
    public void onDutyAssignRequested(DutyAdapter adapter, Duty duty, RosterEntry memberRosterEntry, boolean keepAlerts) {
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        Intrinsics.checkParameterIsNotNull(duty, "duty");
        Intrinsics.checkParameterIsNotNull(memberRosterEntry, "memberRosterEntry");
    }

    @Override
    public void onDutyVolunteerRequested(DutyAdapter adapter, Duty duty, RosterEntry memberRosterEntry, boolean keepAlerts) {
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        Intrinsics.checkParameterIsNotNull(duty, "duty");
        Intrinsics.checkParameterIsNotNull(memberRosterEntry, "memberRosterEntry");
    }

    @Override
    public void onDutyTransferRequested(DutyAdapter adapter, Duty duty, RosterEntry memberRosterEntry, boolean keepAlerts) {
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
        Intrinsics.checkParameterIsNotNull(duty, "duty");
        Intrinsics.checkParameterIsNotNull(memberRosterEntry, "memberRosterEntry");
    }

    @Override
    public void onEmptyStateAddClicked(DutyAdapter adapter, boolean noResponse) {
        Intrinsics.checkParameterIsNotNull(adapter, "adapter");
    }

    /**
     * Stores the flag and invalidates the menu, so onPrepareOptionsMenu runs again and applies it
     * to the Complete item.
     */
    private final void setCompleteVisible(boolean visible) {
        this.completeVisible = visible;
        invalidateOptionsMenu();
    }

    public final Team getTeam() {
        return this.team;
    }

    /**
     * Builds the adapter from the team, the current duty list, the event's roster entries (or a
     * new empty list), the event's admin and training flags and this activity as listener, then
     * attaches it to the recycler.
     */
    public final void setupDutyList(Team team) {
        Intrinsics.checkParameterIsNotNull(team, "team");
        this.adapter = new DutyAdapter(team, this.duties, TeamstuffUtilsKt.firstNonNull(getEvent().getRosterEntries(), (List) new ArrayList<RosterEntry>()), getEvent().isBeingViewedByTeamAdmin(), EventKt.isTraining((IEvent) getEvent()), true, (DutyAdapter.DutyListener) this);
        RecyclerView recyclerView = (RecyclerView) findCachedView(R.id.autoDutiesRecycler);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "autoDutiesRecycler");
        // Change animations are turned off only when the recycler's animator is a
        // SimpleItemAnimator, so updated rows redraw in place without a cross-fade.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (!(itemAnimator instanceof SimpleItemAnimator)) {
            itemAnimator = null;
        }
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
        if (simpleItemAnimator != null) {
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }
        RecyclerView recyclerView2 = (RecyclerView) findCachedView(R.id.autoDutiesRecycler);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView2, "autoDutiesRecycler");
        recyclerView2.setAdapter((RecyclerView.Adapter) this.adapter);
        RecyclerView recyclerView3 = (RecyclerView) findCachedView(R.id.autoDutiesRecycler);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView3, "autoDutiesRecycler");
        // A LinearLayoutManager lays the duties out as a single vertical list.
        recyclerView3.setLayoutManager((RecyclerView.LayoutManager) new LinearLayoutManager((Context) this));
    }

    /**
     * Looks a view up once and caches it. A lookup that returns null is stored as null and
     * repeated on every later call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View localView = (View) this.viewCache.get(id);
        if (localView == null) {
            localView = findViewById(id);
            this.viewCache.put(id, localView);
        }
        return localView;
    }

    /**
     * Each of these getters returns the value its provider created on the first call; later calls
     * reuse that value.
     */
    public final TranslationManager getLang() {
        Lazy lazy = this.langLazy;
        KProperty kProperty = delegatedProperties[0];
        return (TranslationManager) lazy.getValue();
    }

    public final AsyncProgressDialog getProgressDialog() {
        Lazy lazy = this.progressDialogLazy;
        KProperty kProperty = delegatedProperties[1];
        return (AsyncProgressDialog) lazy.getValue();
    }

    public final String getTeamId() {
        Lazy lazy = this.teamIdLazy;
        KProperty kProperty = delegatedProperties[2];
        return (String) lazy.getValue();
    }

    public final String getMemberId() {
        Lazy lazy = this.memberIdLazy;
        KProperty kProperty = delegatedProperties[3];
        return (String) lazy.getValue();
    }

    public final Event getEvent() {
        Lazy lazy = this.eventLazy;
        KProperty kProperty = delegatedProperties[4];
        return (Event) lazy.getValue();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
