/*
 * Shows an event's attendance as a list and gives team admins a floating menu to edit attendance
 * or remind people who have not responded. Event data reaches onEventLoaded, which builds an
 * AttendanceAdapter and attaches it to the recycler. Taps on the adapter's summary groups come
 * back through the AttendanceListener methods, which scroll the list to the matching section. An
 * attendance edit runs in EditAttendanceActivity under request code 6009, and its result is
 * written back into the event, the adapter, other listeners of loader id 7 and the FAB menu.
 * Loader id 7 links onAttach, setUserVisibleHint, onEventLoaded and onActivityResult.
 */
package com.ixbeto.teamstuff.events.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.event.LoadingStateManager;
import com.ixbeto.teamstuff.events.AttendanceRemindDialog;
import com.ixbeto.teamstuff.events.BaseEventFragment;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class AttendanceFragment extends BaseEventFragment implements AttendanceListener {

  /**
   * Null until onEventLoaded builds it; onActivityResult pushes edited entries into it only when
   * it exists.
   */
  private AttendanceAdapter adapter;

  /**
   * Emptied by clearCache, which onDestroyView calls; this file never adds entries to it.
   */
  private HashMap cache;

  /**
   * Static factory holder; fragments are created through newInstance rather than by configuring
   * one by hand.
   */
  public static final AttendanceFragmentCompanion companion = new AttendanceFragmentCompanion(null);

  /**
   * Builds the menu as pairs of a label string resource and an icon string resource. A viewer who
   * is not a team admin gets an empty list, so there is no menu. An admin always gets "edit
   * attendance" first. "Remind unconfirmed" is added second only if at least one roster entry has
   * no response. For example, three entries with one no-response give two pairs; three entries
   * that all responded give one pair.
   */
  protected final List<Pair<Integer, Integer>> buildActions(Event event) {
    List<Pair<Integer, Integer>> result;
    if (!event.isBeingViewedByTeamAdmin()) {
      result = CollectionsKt.emptyList();
    } else {
      ArrayList actions = CollectionsKt.arrayListOf(new Pair[]{new Pair(Integer.valueOf(R.string.edit_attendance), Integer.valueOf(R.string.ic_edit))});
      Iterable rosterEntries = (Iterable)event.getRosterEntries();
      // Collects every no-response entry, but the list is used only to test whether it is
      // non-empty.
      Collection unconfirmed = (Collection)(new ArrayList());
      Iterator iterator = rosterEntries.iterator();

      while(iterator.hasNext()) {
        Object element = iterator.next();
        RosterEntry entry = (RosterEntry)element;
        if (entry.isNoResponse()) {
          unconfirmed.add(element);
        }
      }

      if (CollectionsKt.any((Iterable)unconfirmed)) {
        actions.add(new Pair(Integer.valueOf(R.string.remind_unconfirmed), Integer.valueOf(R.string.ic_reminder)));
      }

      result = (List)actions;
    }

    return result;
  }

  @Override
  public List<Pair<Integer, Integer>> getFabMenuItems() {
    // Recomputed from the current event on each call, so after an edit the remind entry appears or
    // disappears to match the new roster.
    return this.buildActions(this.requireEvent());
  }

  @Override
  public void onFabMenuItemClicked(int itemId) {
    HitBuilders.EventBuilder builder;
    ArrayList rosterEntries;
    Context context;
    Intent intent;
    switch(itemId) {
      // Case 0 is edit and case 1 is remind, the same order in which buildActions adds the
      // entries.
      case 0:
        builder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction("Edit Attendance");
        Intrinsics.checkExpressionValueIsNotNull(builder, "AnalyticsService.buildEv…tActions.EDIT_ATTENDANCE)");
        context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        AnalyticsExtensionsKt.sendHitInContext(builder, context);
        intent = new Intent(this.getContext(), EditAttendanceActivity.class);
        // Copies the roster into an ArrayList because putParcelableArrayListExtra requires that
        // type.
        rosterEntries = new ArrayList((Collection)this.requireEvent().getRosterEntries());
        intent.putParcelableArrayListExtra(EditAttendanceActivity.Companion.getAttendanceExtraKey(), (ArrayList)rosterEntries);
        intent.putExtra(EditAttendanceActivity.Companion.getEventExtraKey(), (Parcelable)this.requireEvent());
        Fragment fragment = (Fragment)this;
        // Request code 6009 must match the case in onActivityResult, or the edited roster would
        // never be applied.
        ActivityNavigator.startForResult(fragment, intent, 6009);
        break;
      case 1:
        builder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction("Remind Unconfirmed");
        Intrinsics.checkExpressionValueIsNotNull(builder, "AnalyticsService.buildEv…tions.REMIND_UNCONFIRMED)");
        context = this.getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        AnalyticsExtensionsKt.sendHitInContext(builder, context);
        // The dialog is shown in the child fragment manager, tagged with its class name.
        AttendanceRemindDialog.companion.newInstance(this.getEventId(), this.requireEvent().getEventType()).show(this.getChildFragmentManager(), TeamstuffUtilsKt.getClassName(AttendanceRemindDialog.companion));
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch(requestCode) {
      case 6009:
        // A cancelled edit leaves the event unchanged.
        if (resultCode == Activity.RESULT_OK) {
          List what;
          ArrayList passedEntries;
          // If there is no result intent or no roster extra, the list is empty, and the event's
          // roster is then cleared rather than left as it was.
          if (data != null && (passedEntries = data.getParcelableArrayListExtra(EditAttendanceActivity.Companion.getAttendanceExtraKey())) != null) {
            what = (List)passedEntries;
          } else {
            what = CollectionsKt.emptyList();
          }

          // Replaces the full roster first; the member roster is filtered separately below.
          this.requireEvent().setRosterEntries(what);
          Event event = this.requireEvent();
          Iterable entries = (Iterable)what;
          // keep only the returned entries that belong to team members
          Collection members = (Collection)(new ArrayList());
          Iterator iterator = entries.iterator();

          while(iterator.hasNext()) {
            Object element = iterator.next();
            RosterEntry it = (RosterEntry)element;
            // The member list is read before setMemberRosterEntries runs, so each returned entry
            // is checked against the previous member list. Returned A, B, C with previous members
            // A, C gives new members A, C.
            Iterable<RosterEntry> memberRosterEntries = this.requireEvent().getMemberRosterEntries();
            boolean isMember = false;
            Iterator<RosterEntry> memberIterator = memberRosterEntries.iterator();

            while(memberIterator.hasNext()) {
              RosterEntry entry = memberIterator.next();
              // Entries match by id through a null-safe equality check, so two entries with null
              // ids count as equal.
              if (Intrinsics.areEqual(entry.id, it.id)) {
                isMember = true;
                break;
              }
            }

            if (isMember) {
              members.add(element);
            }
          }

          event.setMemberRosterEntries((List)members);
          // If the event has not loaded yet there is no adapter, and only the event object is
          // updated.
          AttendanceAdapter currentAdapter = this.adapter;
          if (currentAdapter != null) {
            currentAdapter.setEntries(what);
          }

          LoadingStateManager manager = this.getLoadingStateManager();
          ServiceResponse response = new ServiceResponse<>();
          response.result = this.requireEvent();
          // Passes the updated event to the other listeners of loader id 7 as if a load had
          // finished, leaving out this fragment, which has already applied it. They see the change
          // without a reload.
          manager.notifyLoadCompleteExcept(7, response, (android.support.v4.content.Loader.OnLoadCompleteListener)this);
          FabMenuCoordinator.MenuBinder binder = this.getFabMenuDelegate();
          if (binder != null) {
            // Rebuilds the menu so the remind entry reflects the edited roster.
            binder.setMenuEntries(this.getFabMenuItems(), (FabMenuCoordinator.OnFabMenuItemClickListener)this);
          }
        }
        break;
      default:
        break;
    }

    // Runs for every request code, including 6009 after it has been handled here.
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Returns the recycler's layout manager if it is a LinearLayoutManager, which onCreateView sets.
   * It returns null when there is no view yet, no recycler, or a different manager type.
   */
  public final LinearLayoutManager getLayoutManager() {
    View view = this.getView();
    RecyclerView recycler;
    RecyclerView.LayoutManager layoutManager;
    if (view != null) {
      recycler = (RecyclerView)view.findViewById(R.id.recycler);
      if (recycler != null) {
        layoutManager = recycler.getLayoutManager();
        return layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager)layoutManager : null;
      }
    }

    layoutManager = null;
    return layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager)layoutManager : null;
  }

  @Override
  public void onRemindRoster(AttendanceAdapter adapter, List<RosterEntry> rosterList) {
    Intrinsics.checkParameterIsNotNull(adapter, "adapter");
    Intrinsics.checkParameterIsNotNull(rosterList, "rosterList");
    HitBuilders.EventBuilder builder = AnalyticsTracker.INSTANCE.newEventBuilder().setCategory("Events").setAction("Remind Unconfirmed");
    Intrinsics.checkExpressionValueIsNotNull(builder, "AnalyticsService.buildEv…tions.REMIND_UNCONFIRMED)");
    Context context = this.getContext();
    Intrinsics.checkExpressionValueIsNotNull(context, "context");
    AnalyticsExtensionsKt.sendHitInContext(builder, context);
    AttendanceRemindDialog.companion.newInstance(this.getEventId(), this.requireEvent().getEventType()).show(this.getChildFragmentManager(), TeamstuffUtilsKt.getClassName(AttendanceRemindDialog.companion));
  }

  @Override
  public void onComingOpened(AttendanceAdapter adapter) {
    AttendanceAdapter current;
    if (adapter != null) {
      current = adapter;
    } else {
      View view = this.getView();
      RecyclerView recycler;
      RecyclerView.Adapter found;
      if (view != null && (recycler = (RecyclerView)view.findViewById(R.id.recycler)) != null) {
        found = recycler.getAdapter();
      } else {
        found = null;
      }
      current = found instanceof AttendanceAdapter ? (AttendanceAdapter)found : null;
    }

    if (current != null) {
      List<RosterEntry> entries = current.getAttendingEntries();
      // An empty or null section does not scroll, so tapping a zero count leaves the list where it
      // is.
      if (entries != null && !entries.isEmpty()) {
        if (adapter == null) {
          View view = this.getView();
          RecyclerView recycler;
          RecyclerView.Adapter found;
          if (view != null && (recycler = (RecyclerView)view.findViewById(R.id.recycler)) != null) {
            found = recycler.getAdapter();
          } else {
            found = null;
          }
          adapter = found instanceof AttendanceAdapter ? (AttendanceAdapter)found : null;
        }

        int pos = 0;
        if (adapter != null) {
          pos = adapter.getSummaryCount();
        }

        this.scrollToPosition(pos);
      }
    }

  }

  /**
   * Same pattern as onComingOpened, but for the not-coming entries and their position.
   */
  @Override
  public void onNotComingOpened(AttendanceAdapter adapter) {
    AttendanceAdapter current;
    if (adapter != null) {
      current = adapter;
    } else {
      View view = this.getView();
      RecyclerView recycler;
      RecyclerView.Adapter found;
      if (view != null && (recycler = (RecyclerView)view.findViewById(R.id.recycler)) != null) {
        found = recycler.getAdapter();
      } else {
        found = null;
      }
      current = found instanceof AttendanceAdapter ? (AttendanceAdapter)found : null;
    }

    if (current != null) {
      List<RosterEntry> entries = current.getNotAttendingEntries();
      if (entries != null && !entries.isEmpty()) {
        if (adapter == null) {
          View view = this.getView();
          RecyclerView recycler;
          RecyclerView.Adapter found;
          if (view != null && (recycler = (RecyclerView)view.findViewById(R.id.recycler)) != null) {
            found = recycler.getAdapter();
          } else {
            found = null;
          }
          adapter = found instanceof AttendanceAdapter ? (AttendanceAdapter)found : null;
        }

        int pos = 0;
        if (adapter != null) {
          pos = adapter.getNotAttendingSectionPosition();
        }

        this.scrollToPosition(pos);
      }
    }

  }

  /**
   * Same pattern as onComingOpened, but for the unconfirmed entries and their position.
   */
  @Override
  public void onUnconfirmedOpened(AttendanceAdapter adapter) {
    AttendanceAdapter current;
    if (adapter != null) {
      current = adapter;
    } else {
      View view = this.getView();
      RecyclerView recycler;
      RecyclerView.Adapter found;
      if (view != null && (recycler = (RecyclerView)view.findViewById(R.id.recycler)) != null) {
        found = recycler.getAdapter();
      } else {
        found = null;
      }
      current = found instanceof AttendanceAdapter ? (AttendanceAdapter)found : null;
    }

    if (current != null) {
      List<RosterEntry> entries = current.getNoResponseEntries();
      if (entries != null && !entries.isEmpty()) {
        if (adapter == null) {
          View view = this.getView();
          RecyclerView recycler;
          RecyclerView.Adapter found;
          if (view != null && (recycler = (RecyclerView)view.findViewById(R.id.recycler)) != null) {
            found = recycler.getAdapter();
          } else {
            found = null;
          }
          adapter = found instanceof AttendanceAdapter ? (AttendanceAdapter)found : null;
        }

        int pos = 0;
        if (adapter != null) {
          pos = adapter.getNoResponseSectionPosition();
        }

        this.scrollToPosition(pos);
      }
    }

  }

  /**
   * Same pattern as onComingOpened, but for the rostered-off entries and their position.
   */
  @Override
  public void onRosteredOffOpened(AttendanceAdapter adapter) {
    AttendanceAdapter current;
    if (adapter != null) {
      current = adapter;
    } else {
      View view = this.getView();
      RecyclerView recycler;
      RecyclerView.Adapter found;
      if (view != null && (recycler = (RecyclerView)view.findViewById(R.id.recycler)) != null) {
        found = recycler.getAdapter();
      } else {
        found = null;
      }
      current = found instanceof AttendanceAdapter ? (AttendanceAdapter)found : null;
    }

    if (current != null) {
      List<RosterEntry> entries = current.getRosteredOffEntries();
      if (entries != null && !entries.isEmpty()) {
        if (adapter == null) {
          View view = this.getView();
          RecyclerView recycler;
          RecyclerView.Adapter found;
          if (view != null && (recycler = (RecyclerView)view.findViewById(R.id.recycler)) != null) {
            found = recycler.getAdapter();
          } else {
            found = null;
          }
          adapter = found instanceof AttendanceAdapter ? (AttendanceAdapter)found : null;
        }

        int pos = 0;
        if (adapter != null) {
          pos = adapter.getRosteredOffSectionPosition();
        }

        this.scrollToPosition(pos);
      }
    }

  }

  /**
   * Puts item pos at the top edge of the list with offset 0. It does nothing when there is no
   * LinearLayoutManager, for example before the view exists.
   */
  public final void scrollToPosition(int pos) {
    LinearLayoutManager manager = this.getLayoutManager();
    if (manager != null) {
      manager.scrollToPositionWithOffset(pos, 0);
    }

  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (isVisibleToUser && this.isAdded() && !this.isDetached()) {
      View view = this.getView();
      RecyclerView recycler;
      RecyclerView.Adapter currentAdapter;
      if (view != null && (recycler = (RecyclerView)view.findViewById(R.id.recycler)) != null) {
        currentAdapter = recycler.getAdapter();
      } else {
        currentAdapter = null;
      }

      // load the list only if it has not been set up yet
      if (currentAdapter == null) {
        // Loader id 7 is the same id that onAttach and onEventLoaded register with the loading
        // state manager; initLoader reuses a loader that already exists under that id instead of
        // starting another.
        this.getLoaderManager().initLoader(7, (Bundle)null, (LoaderManager.LoaderCallbacks)this);
      }
    }

  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.getLoadingStateManager().addListener(7, (android.support.v4.content.Loader.OnLoadCompleteListener)this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view;
    if (inflater != null) {
      view = inflater.inflate(R.layout.fragment_event_info, container, false);
    } else {
      view = null;
    }

    if (view != null) {
      RecyclerView recycler = (RecyclerView)view.findViewById(R.id.recycler);
      if (recycler != null) {
        recycler.setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager(this.getContext())));
      }
    }

    return view;
  }

  @Override
  public void onEventLoaded(View view, Event event) {
    Intrinsics.checkParameterIsNotNull(view, "view");
    Intrinsics.checkParameterIsNotNull(event, "event");
    ((SwipeRefreshLayout)view.findViewById(R.id.ptrLayout)).setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener)this);
    this.getLoadingStateManager().addTarget(7, (SwipeRefreshLayout)view.findViewById(R.id.ptrLayout));
    this.adapter = new AttendanceAdapter(event, (AttendanceListener)this);
    RecyclerView recycler = (RecyclerView)view.findViewById(R.id.recycler);
    Intrinsics.checkExpressionValueIsNotNull(recycler, "view.recycler");
    // The checked cast means a layout without a recycler fails here instead of silently showing
    // nothing.
    recycler.setAdapter((RecyclerView.Adapter)this.adapter);
  }

  @Override
  public void clearCache() {
    if (this.cache != null) {
      this.cache.clear();
    }

  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.clearCache();
  }

  /**
   * Stores the FAB menu delegate that onActivityResult later uses to rebuild the menu.
   */
  public static final void attachFabMenu(AttendanceFragment pinAttachFabMenu, FabMenuCoordinator.MenuBinder fabMenu) {
    pinAttachFabMenu.setFabMenuDelegate(fabMenu);
  }

  public static final class AttendanceFragmentCompanion {
    /**
     * The event id and training flag go into the arguments bundle under BaseEventFragment's keys.
     * The FAB delegate is set directly on the instance, not in the bundle.
     */
    public final AttendanceFragment newInstance(String eventId, boolean training, FabMenuCoordinator.MenuBinder fabMenuDelegate) {
      Intrinsics.checkParameterIsNotNull(eventId, "eventId");
      Intrinsics.checkParameterIsNotNull(fabMenuDelegate, "fabMenuDelegate");
      AttendanceFragment fragment = new AttendanceFragment();
      Bundle args = new Bundle(1);
      args.putString(BaseEventFragment.Companion.getEventIdKey(), eventId);
      args.putBoolean(BaseEventFragment.Companion.getTrainingKey(), training);
      fragment.setArguments(args);
      AttendanceFragment.attachFabMenu(fragment, fabMenuDelegate);
      return fragment;
    }

    private AttendanceFragmentCompanion() {
    }

    /**
     * Takes the marker argument and ignores it, calling the private constructor; the static
     * companion field is built this way with null.
     */
    public AttendanceFragmentCompanion(DefaultConstructorMarker constructorMarker) {
      this();
    }
  }
}
