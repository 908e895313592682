/*
 * Shows an event's duties in a swipe-to-refresh list and lets team admins add, edit, delete,
 * transfer, assign and auto-assign them, through a floating action menu and through row callbacks
 * from DutyAdapter. Most actions launch an activity with a request code, and onActivityResult
 * merges the returned duties into the event's duty list and the adapter. It then calls
 * notifyLoadCompleteExcept under key 7 so that other listeners see the changed event. Volunteering
 * skips the activity and calls DutyService directly, patching the same state in its callback. The
 * list loads lazily: loader 7 starts when the page becomes visible, and onEventLoaded builds the
 * adapter.
 */
package com.ixbeto.teamstuff.events.duty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.Pair;
import kotlin.Unit;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.dialogs.ProDialogs;
import com.ixbeto.teamstuff.events.BaseEventFragment;
import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.DutyRequest;
import com.ixbeto.teamstuff.service.resources.DutyService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ChooseDutiesResponse;
import com.ixbeto.teamstuff.duties.TransferDutyActivity;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class EventDutiesFragment extends BaseEventFragment implements DutyAdapter.DutyListener {
    /**
     * Menu item ids compared in onFabMenuItemClicked. addId is never assigned in this class, so it
     * keeps the int default 0. Together with the constructor's values 1, 2 and 3, the ids match
     * the positions of the four entries in FAB_MENU_ITEMS.
     */
    private int addId;
    private final int editId;
    private final int deleteId;
    private final int autoAssignId;
    /**
     * Created in onEventLoaded, so it is null until the event has loaded. Every result handler
     * checks it for null before use.
     */
    private DutyAdapter dutyAdapter;
    private HashMap viewCache;


    /**
     * Pushes the current menu entries to the delegate. It is called after adds, deletes and
     * auto-assigns because the set of entries depends on how many duties exist and whether any is
     * unassigned.
     */
    public final void updateFabMenu() {
        FabMenuCoordinator.MenuBinder binder = getFabMenuDelegate();
        if (binder != null) {
            binder.setMenuEntries(getFabMenuItems(), this);
        }
    }

    /**
     * Picks a prefix of FAB_MENU_ITEMS. Non-admins get no entries. An empty duty list gets only
     * "new duty". In mini overview, or when every duty has a member, the result is slice 0..2,
     * which is inclusive: new, edit and delete. Only when at least one duty has a null memberId is
     * auto-assign added as the fourth entry.
     */
    @Override
    public List<Pair<Integer, Integer>> getFabMenuItems() {
        if (!requireEvent().isBeingViewedByTeamAdmin()) {
            return CollectionsKt.emptyList();
        }
        List<Duty> duties = requireEvent().getDuties();
        // A null duty list does not count as empty here. It falls through to the loop below, which
        // then iterates an empty list and ends with the three-entry slice.
        if (duties != null && duties.isEmpty()) {
            return CollectionsKt.take((Iterable) FAB_MENU_ITEMS, 1);
        }
        if (getShowMiniEventOverview()) {
            return CollectionsKt.slice(FAB_MENU_ITEMS, new IntRange(0, 2));
        }
        List<Duty> unassignedDuties = new ArrayList<>();
        for (Duty duty : duties != null ? duties : new ArrayList<Duty>()) {
            if (duty.memberId == null) {
                unassignedDuties.add(duty);
            }
        }
        return CollectionsKt.any((Iterable) unassignedDuties)
                ? FAB_MENU_ITEMS
                : CollectionsKt.slice(FAB_MENU_ITEMS, new IntRange(0, 2));
    }

    @Override
    public void onFabMenuItemClicked(int itemId) {
        // If-else chain rather than a switch because the ids are instance fields, not constants.
        if (itemId == this.addId) {
            addDuty();
        } else if (itemId == this.editId) {
            AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction("Edit Duty"), getContext());
            // The edit screen gets a copy of the whole duty list. Its result comes back under
            // 6013, the same code a single-duty assign uses, so both are handled by one branch.
            ActivityNavigator.startForResult((Fragment) this, new Intent(this.getContext(), CreateOrEditDutyActivity.class).putParcelableArrayListExtra("EXTRA_EVENT_DUTIES", new ArrayList<>(requireEvent().getDuties())).putExtra("EXTRA_TEAM_ID", requireEvent().getTeam().id).putExtra("EXTRA_EVENT_ID", getEventId()).putExtra("EXTRA_EVENT_TITLE", requireEvent().getOpposition()).putExtra("EXTRA_EVENT_DATE", (Serializable) requireEvent().getWhistleTime()), 6013);
        } else if (itemId == this.deleteId) {
            AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction("Delete Duty"), getContext());
            // Delete also receives a copied list. The deleted duties return under 6014 as
            // EXTRA_DELETED_DUTIES_RESULT.
            ActivityNavigator.startForResult((Fragment) this, (new Intent(this.getContext(), DeleteDutyActivity.class)).putParcelableArrayListExtra("EXTRA_DUTIES", new ArrayList<>(requireEvent().getDuties())).putExtra("EXTRA_EVENT_TITLE", requireEvent().getOpposition()).putExtra("EXTRA_EVENT_DATE", (Serializable) requireEvent().getWhistleTime()), 6014);
        } else if (itemId == this.autoAssignId) {
            autoAssignDuties();
        }

    }

    /**
     * Shared by the menu's add item and the empty-state add button. The result comes back under
     * 6012 and is appended to the adapter.
     */
    private final void addDuty() {
        AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction("Add Duty"), getContext());
        ActivityNavigator.startForResult((Fragment) this, new Intent(this.getContext(), CreateOrEditDutyActivity.class).putExtra("EXTRA_TEAM_ID", requireEvent().getTeam().id).putExtra("EXTRA_EVENT_ID", getEventId()).putExtra("EXTRA_EVENT_TITLE", requireEvent().getOpposition()).putExtra("EXTRA_EVENT_DATE", (Serializable) requireEvent().getWhistleTime()), 6012);
    }

    /**
     * Auto-assign needs pro access. With access, the whole event goes as a parcel along with team
     * and member ids, and the changed duties come back under 6029.
     */
    private final void autoAssignDuties() {
        AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction("Auto Assign Duties"), getContext());
        Preferences preferences = Preferences.getInstance(getContext());
        if (preferences.hasProAccess()) {
            ActivityNavigator.startForResult((Fragment) this, (new Intent(this.getContext(), AutoAssignDutiesActivity.class)).putExtra("EXTRA_TEAM_ID", this.requireEvent().getTeam().id).putExtra("EXTRA_MEMBER_ID", this.getMemberId()).putExtra("EXTRA_EVENT_DATA", (Parcelable) this.requireEvent()), 6029);
        } else {
            // Without access, a pro upsell dialog is shown instead. Its callback gets the dialog's
            // integer result.
            ProDialogs.Companion.newInstance(this.getLang().getString(R.string.teamstuff_pro_duties_auto_assign_flavour, new Object[0]), null, "Duties - Auto Assign", new Function1() {
                @Override
                public Object invoke(Object result) {
                    // After an upgrade, the host activity is finished and restarted with its own
                    // intent, so the screen reloads with pro access.
                    if (((Number) result).intValue() == ProDialogs.Companion.getRESULT_UPGRADED()) {
                        EventDutiesFragment.this.getActivity().finish();
                        FragmentActivity activity = EventDutiesFragment.this.getActivity();
                        EventDutiesFragment.this.startActivity(activity.getIntent());
                    }
                    return Unit.INSTANCE;
                }
            }).show(this.getFragmentManager(), TeamstuffUtilsKt.getClassName(this));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch updates local state first and then rebroadcasts the same event object. The
        // superclass call after the switch runs for every request code, including ones not handled
        // here.
        switch (requestCode) {
            case 6011:
                // Cancelled transfers change nothing.
                if (resultCode == Activity.RESULT_OK) {
                    // The transfer record returned by TransferDutyActivity. It is null when no
                    // data intent came back.
                    Duty.DutyTransfer dutyTransfer;
                    if (data != null) {
                        dutyTransfer = (Duty.DutyTransfer) data.getParcelableExtra("EXTRA_DUTY_RESULT");
                    } else {
                        dutyTransfer = null;
                    }

                    Duty dutyObject = null;
                    // Finds the first duty in the event whose id equals the transferred duty's id.
                    // This is the object whose transfer history gets the new record.
                    for (Duty duty : this.requireEvent().getDuties()) {
                        String transferredDutyId;
                        if (dutyTransfer == null || dutyTransfer.duty == null || dutyTransfer.duty.id == null) {
                            transferredDutyId = "";
                        } else {
                            transferredDutyId = dutyTransfer.duty.id;
                        }

                        if (Intrinsics.areEqual((Object) duty.id, (Object) transferredDutyId)) {
                            dutyObject = duty;
                            break;
                        }
                    }

                    // A duty with no transfer history gets a new one-element list holding the
                    // transfer. A duty with an existing list has the transfer appended to it. If
                    // no duty matched, nothing changes.
                    if ((dutyObject == null ? null : dutyObject.dutyTransfers) == null && dutyTransfer != null) {
                        if (dutyObject != null) {
                            ArrayList<Duty.DutyTransfer> dutyTransfers = new ArrayList<>(1);
                            dutyTransfers.add(dutyTransfer);
                            dutyObject.dutyTransfers = dutyTransfers;
                        }
                    } else if (dutyObject != null) {
                        ArrayList<Duty.DutyTransfer> dutyTransfers = dutyObject.dutyTransfers;
                        if (dutyTransfers != null) {
                            dutyTransfers.add(dutyTransfer);
                        }
                    }

                    // The adapter is told about the same Duty instance that was mutated, so the
                    // row redraws with the new transfer.
                    if (dutyObject != null && this.dutyAdapter != null) {
                        this.dutyAdapter.updateDuty(dutyObject);
                    }

                    ServiceResponse<Event> response = new ServiceResponse<>();
                    response.result = this.requireEvent();
                    // Key 7 is the same one used for addListener, addTarget and initLoader.
                    // Passing this as the exception keeps this fragment from reprocessing the
                    // event it just changed.
                    this.getLoadingStateManager().notifyLoadCompleteExcept(7, response, this);
                }
                break;
            // Unlike transfer and edit, there is no resultCode check. A non-null returned duty is
            // enough to add it.
            case 6012: {
                Duty duty;
                if (data != null) {
                    duty = (Duty) data.getParcelableExtra("EXTRA_DUTY_RESULT");
                } else {
                    duty = null;
                }

                if (duty != null) {
                    if (this.dutyAdapter != null) {
                        this.dutyAdapter.addDuty(duty);
                    }
                    // The first added duty turns the one-item menu into the fuller menu, so the
                    // entries are rebuilt.
                    this.updateFabMenu();
                    ServiceResponse<Event> response = new ServiceResponse<>();
                    response.result = this.requireEvent();
                    this.getLoadingStateManager().notifyLoadCompleteExcept(7, response, this);
                }
                break;
            }
            case 6013:
                // The edited or newly assigned duty replaces the entry with the same id at its
                // existing position. For example, a match at position 2 is set at index 2, and the
                // list keeps its order.
                if (resultCode == Activity.RESULT_OK) {
                    Duty dutyObject;
                    if (data != null) {
                        dutyObject = (Duty) data.getParcelableExtra("EXTRA_DUTY_RESULT");
                    } else {
                        dutyObject = null;
                    }

                    if (dutyObject != null) {
                        int index = -1;
                        int position = 0;
                        for (Duty duty : this.requireEvent().getDuties()) {
                            if (Intrinsics.areEqual((Object) duty.id, (Object) dutyObject.id)) {
                                index = position;
                                break;
                            }

                            ++position;
                        }

                        // If the id isn't found, the event list is left alone, but the adapter is
                        // still asked to update.
                        if (index != -1) {
                            this.requireEvent().getDuties().set(index, dutyObject);
                        }

                        if (this.dutyAdapter != null) {
                            this.dutyAdapter.updateDuty(dutyObject);
                        }
                    }

                    ServiceResponse<Event> response = new ServiceResponse<>();
                    response.result = this.requireEvent();
                    this.getLoadingStateManager().notifyLoadCompleteExcept(7, response, this);
                    // After the local patch, a full refresh reloads the event so the server's copy
                    // replaces the local one.
                    this.onRefresh();
                }
                break;
            // Runs whether or not the delete screen returned data. Without data, no duty is
            // removed, but the menu and listeners are still refreshed.
            case 6014: {
                ArrayList<Duty> dutiesArrayList;
                if (data != null) {
                    dutiesArrayList = data.getParcelableArrayListExtra("EXTRA_DELETED_DUTIES_RESULT");
                } else {
                    dutiesArrayList = null;
                }

                if (dutiesArrayList != null) {
                    // Each deleted duty is removed from the adapter and from the event's list by
                    // id. Only the first match in the list is removed.
                    for (Duty duty : dutiesArrayList) {
                        if (this.dutyAdapter != null) {
                            this.dutyAdapter.removeDuty(duty);
                        }

                        int index = -1;
                        int position = 0;
                        for (Duty existingDuty : this.requireEvent().getDuties()) {
                            if (Intrinsics.areEqual((Object) existingDuty.id, (Object) duty.id)) {
                                index = position;
                                break;
                            }

                            ++position;
                        }

                        if (index >= 0) {
                            this.requireEvent().getDuties().remove(index);
                        }
                    }
                }

                // Deleting the last duty drops the menu back to the single "new duty" entry.
                this.updateFabMenu();
                ServiceResponse<Event> response = new ServiceResponse<>();
                response.result = this.requireEvent();
                this.getLoadingStateManager().notifyLoadCompleteExcept(7, response, this);
                break;
            }
            // Auto-assigned duties only update adapter rows here. The event's own duty list is
            // brought up to date by the onRefresh at the end of this branch.
            case 6029: {
                ArrayList<Duty> dutiesArrayList;
                if (data != null) {
                    dutiesArrayList = data.getParcelableArrayListExtra("EXTRA_DUTIES_RESULT");
                } else {
                    dutiesArrayList = null;
                }

                if (dutiesArrayList != null) {
                    for (Duty duty : dutiesArrayList) {
                        if (this.dutyAdapter != null) {
                            this.dutyAdapter.updateDuty(duty);
                        }
                    }
                }

                this.updateFabMenu();
                ServiceResponse<Event> response = new ServiceResponse<>();
                response.result = this.requireEvent();
                this.getLoadingStateManager().notifyLoadCompleteExcept(7, response, this);
                this.onRefresh();
                break;
            }
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDutyTransferRequested(DutyAdapter adapter, final Duty duty, RosterEntry memberRosterEntry, boolean growNotificationOff) {
        AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction("Transfer Duty"), getContext());
        ActivityNavigator.startForResult((Fragment) this, new Intent(this.getContext(), TransferDutyActivity.class).putExtra("EXTRA_DUTY", (Parcelable) duty).putExtra("EXTRA_TEAM", (Parcelable) requireEvent().getTeam()).putExtra("EXTRA_EVENT", (Parcelable) requireEvent()), 6011);
    }

    @Override
    public void onDutyAssignRequested(DutyAdapter adapter, Duty duty, RosterEntry memberRosterEntry, boolean growNotificationOff) {
        AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction("Assign Duty"), getContext());
        ActivityNavigator.startForResult((Fragment) this, (new Intent(this.getContext(), CreateOrEditDutyActivity.class)).putExtra("EXTRA_EVENT_DUTY", (Parcelable) duty).putExtra("EXTRA_TEAM_ID", requireEvent().getTeam().id).putExtra("EXTRA_EVENT_ID", getEventId()).putExtra("EXTRA_EVENT_TITLE", requireEvent().getOpposition()).putExtra("EXTRA_EVENT_DATE", (Serializable) requireEvent().getWhistleTime()), 6013);
    }

    @Override
    public void onDutyVolunteerRequested(final DutyAdapter adapter, final Duty duty, RosterEntry memberRosterEntry, boolean growNotificationOff) {
        AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction("Volunteer Duty"), getContext());
        RosterEntry entry;
        String memberId;
        // The member id comes from the first member roster entry when it has one. Otherwise it
        // falls back to the id in the stored credentials.
        if ((entry = (RosterEntry) CollectionsKt.firstOrNull((List) this.requireEvent().getMemberRosterEntries())) != null && entry.memberId != null) {
            memberId = entry.memberId;
        } else {
            Preferences preferences = Preferences.getInstance(this.getContext());
            memberId = preferences.getCredentials().id;
        }
        DutyService.updateDuties(this.getContext(), requireEvent().getTeam().id, new DutyRequest.ChooseDutyRequest(CollectionsKt.listOf(duty), memberId), new TeamstuffCallback<ChooseDutiesResponse>() {
            @Override
            public void onResponse(ServiceResponse<ChooseDutiesResponse> response) {
                super.onResponse(response);
                EventDutiesFragment.this.getProgressDialog().dismiss();
            }

            @Override
            public void onFailure(ServiceResponse<ChooseDutiesResponse> response) {
                // Connection errors get the no-connection toast. Every other failure, including a
                // success that onSuccess rejects, gets the generic message.
                if (response.error != null && response.error.connectionError) {
                    ToastHelper.showShortToast(EventDutiesFragment.this.getContext(), R.string.no_connection, new Object[0]);
                } else {
                    ToastHelper.showShortToast(EventDutiesFragment.this.getContext(), R.string.generic_error_message, new Object[0]);
                }
            }

            @Override
            public void onSuccess(ServiceResponse<ChooseDutiesResponse> response) {
                ChooseDutiesResponse result = response.result;
                // A reply counts as a failure if it lists any errors or returns no duties. For
                // example, an empty errors list with one duty succeeds, while one error with one
                // duty fails.
                boolean hasErrors = result != null && result.errors != null && !result.errors.isEmpty();
                int assignedCount = result != null && result.duties != null ? result.duties.size() : 0;
                if (hasErrors || assignedCount == 0) {
                    this.onFailure(response);
                } else {
                    // Cached duty responses are dropped so later requests fetch fresh data after
                    // the assignment.
                    HttpCacheService.clearByTag(EventDutiesFragment.this.getContext(), HttpCacheService.CACHE_TAG_DUTIES);
                    // Only the first returned duty is used, since the request sent a single duty.
                    Duty assignedDuty = response.result.duties.get(0);
                    // The returned duty gets a member attached from the roster entry whose
                    // memberId equals the duty's. It stays null if the roster is null or has no
                    // match.
                    List<RosterEntry> rosterEntries = EventDutiesFragment.this.requireEvent().getRosterEntries();
                    Member member = null;
                    if (rosterEntries != null) {
                        RosterEntry assignedEntry = null;
                        for (RosterEntry rosterEntry : rosterEntries) {
                            if (Intrinsics.areEqual((Object) rosterEntry.memberId, (Object) assignedDuty.memberId)) {
                                assignedEntry = rosterEntry;
                                break;
                            }
                        }

                        if (assignedEntry != null) {
                            member = assignedEntry.member;
                        }
                    }

                    assignedDuty.member = member;
                    List<Duty> duties = EventDutiesFragment.this.requireEvent().getDuties();
                    int index = -1;
                    int position = 0;
                    for (Duty existingDuty : EventDutiesFragment.this.requireEvent().getDuties()) {
                        if (Intrinsics.areEqual((Object) existingDuty.id, (Object) assignedDuty.id)) {
                            index = position;
                            break;
                        }

                        ++position;
                    }
                    // The event list keeps its order: when found, the assigned duty replaces the
                    // old entry at the same position.
                    if (index != -1) {
                        duties.set(index, assignedDuty);
                    }

                    // The assigned duty is appended to the member's own duty list, if the event
                    // has one.
                    List<Duty> memberDuties = EventDutiesFragment.this.requireEvent().getMemberDuties();
                    if (memberDuties != null) {
                        memberDuties.add(assignedDuty);
                    }

                    // The adapter from the callback redraws the row. The event is then rebroadcast
                    // under key 7 to every listener except this fragment.
                    adapter.assignDuty(assignedDuty);

                    ServiceResponse<Event> eventResponse = new ServiceResponse<>();
                    eventResponse.result = EventDutiesFragment.this.requireEvent();
                    EventDutiesFragment.this.getLoadingStateManager().notifyLoadCompleteExcept(7, eventResponse, EventDutiesFragment.this);
                }
            }
        });
    }

    @Override
    public void onEmptyStateAddClicked(DutyAdapter adapter, boolean growNotificationOff) {
        this.addDuty();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The loader starts only when the fragment is attached and its recycler has no adapter
        // yet. Once onEventLoaded has set the adapter, later visits don't start it again.
        if (isVisibleToUser && this.isAdded() && !this.isDetached()) {
            View view = this.getView();
            RecyclerView.Adapter adapter;
            if (view != null) {
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
                if (recyclerView != null) {
                    adapter = recyclerView.getAdapter();
                } else {
                    adapter = null;
                }
            } else {
                adapter = null;
            }

            if (adapter == null) {
                this.getLoaderManager().initLoader(7, null, this);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        // Registers under key 7 so that notifyLoadCompleteExcept calls from other fragments on the
        // same key reach this one.
        super.onAttach(context);
        this.getLoadingStateManager().addListener(7, this);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {
        View view;
        if (layoutInflater != null) {
            view = layoutInflater.inflate(R.layout.fragment_event_info, container, false);
        } else {
            view = null;
        }

        if (view != null) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
            if (recyclerView != null) {
                recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
            }
        }

        return view;
    }

    /**
     * Wires pull-to-refresh to this fragment and registers the refresh layout as a loading target
     * for key 7. It then builds a new adapter from the loaded event.
     */
    @Override
    public void onEventLoaded(View view, Event event) {
        ((SwipeRefreshLayout) view.findViewById(R.id.ptrLayout)).setOnRefreshListener(this);
        this.getLoadingStateManager().addTarget(7, (SwipeRefreshLayout) view.findViewById(R.id.ptrLayout));
        Team team = event.getTeam();
        // Null duty or roster lists become new empty lists. In that case the adapter does not
        // share a list with the event.
        List duties = (List) TeamstuffUtilsKt.firstNonNull((List) event.getDuties(), (List) new ArrayList());
        List rosterEntries = (List) TeamstuffUtilsKt.firstNonNull((List) event.getRosterEntries(), (List) new ArrayList());
        boolean beingViewedByTeamAdmin = event.isBeingViewedByTeamAdmin();
        boolean showMiniEventOverview = this.getShowMiniEventOverview();
        boolean compact = false;
        this.dutyAdapter = new DutyAdapter(team, duties, rosterEntries, beingViewedByTeamAdmin, this.getEventType(), compact, (DutyAdapter.DutyListener) this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        SimpleItemAnimator simpleItemAnimator;
        if (itemAnimator instanceof SimpleItemAnimator) {
            simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
        } else {
            simpleItemAnimator = null;
        }

        if (simpleItemAnimator != null) {
            // Turning off change animations stops RecyclerView from cross-fading a row each time
            // updateDuty or assignDuty changes it.
            simpleItemAnimator.setSupportsChangeAnimations(false);
        }

        // The recycler is looked up again before the adapter is attached.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setAdapter(this.dutyAdapter);
    }

    @Override
    public void clearCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCache();
    }

    /**
     * Sets the ids for the edit, delete and auto-assign menu items. addId keeps its default.
     */
    public EventDutiesFragment() {
        this.editId = 1;
        this.deleteId = 2;
        this.autoAssignId = 3;
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * The event id and the mini-overview flag go into the arguments bundle. The menu delegate
         * is set directly on the new instance instead.
         */
        public final EventDutiesFragment newInstance(String eventId, boolean showMiniEventOverview, FabMenuCoordinator.MenuBinder fabMenuDelegate) {
            EventDutiesFragment fragment = new EventDutiesFragment();
            Bundle bundle = new Bundle(1);
            bundle.putString(BaseEventFragment.Companion.getEventIdKey(), eventId);
            bundle.putBoolean(BaseEventFragment.Companion.getShowMiniEventOverviewKey(), showMiniEventOverview);
            fragment.setArguments(bundle);
            fragment.setFabMenuDelegate(fabMenuDelegate);
            return fragment;
        }
    }

    /**
     * Each pair is a label string resource and an icon string resource. The order matters, because
     * getFabMenuItems takes prefixes of this list and the item ids 0 to 3 follow these positions.
     */
    private static final List<Pair<Integer, Integer>> FAB_MENU_ITEMS = CollectionsKt.listOf(new Pair[]{
            new Pair(R.string.new_duty, R.string.ic_add_simple),
            new Pair(R.string.edit_duties, R.string.ic_edit),
            new Pair(R.string.delete_duty, R.string.ic_delete),
            new Pair(R.string.auto_assign_duties, R.string.ic_transfer)});
    /**
     * The one Factory instance, since the Factory constructor is private.
     */
    public static final EventDutiesFragment.Factory FACTORY = new EventDutiesFragment.Factory();

}
