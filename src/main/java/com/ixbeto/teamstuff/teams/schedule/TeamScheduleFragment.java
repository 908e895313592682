/*
 * Shows a team's games and upcoming trainings for the selected season, with a season picker above
 * the list. Loading runs through a LoaderManager loader under id 26, which is the same id used for
 * the loading-state target, the completion listener and the retry refresh. The order is:
 * onCreateView wires the views and registers the listener, onTeamLoaded starts the loader and
 * picks the first season, and each season change or pull-to-refresh restarts the loader. Results
 * reach showEvents. Score edits and new events come back through onActivityResult and patch the
 * adapter's list in place instead of reloading.
 */
package com.ixbeto.teamstuff.teams.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.DrawerActivity;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.actions.EventClickListener;
import com.ixbeto.teamstuff.event.TeamDetails;
import com.ixbeto.teamstuff.event.TeamEventsLoader;
import com.ixbeto.teamstuff.events.CreateOrEditEventActivity;
import com.ixbeto.teamstuff.events.score.ChangeScoreActivity;
import com.ixbeto.teamstuff.model.Season;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.model.data.Game;
import com.ixbeto.teamstuff.model.data.Training;
import com.ixbeto.teamstuff.service.request.GameScoreUpdateRequest;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.EventsResponse;
import com.ixbeto.teamstuff.teams.BaseTeamFragment;
import com.ixbeto.teamstuff.teams.SeasonAdapter;
import com.ixbeto.teamstuff.teams.SeasonSelectionListener;
import com.ixbeto.teamstuff.ui.MultiSwipeRefreshLayout;
import com.ixbeto.teamstuff.ui.view.FabMenuCoordinator;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.NetworkErrorHandler;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/*
 * Shows the events of a team's schedule
 */
public final class TeamScheduleFragment extends BaseTeamFragment implements DeleteByeDialog.OnByeDeletedListener, ScheduleAdapter.ScheduleListener, SeasonSelectionListener {

    /**
     * Position of the training entry in fabMenuItems; onFabMenuItemClicked compares the clicked
     * position against it.
     */
    private static final int trainingMenuIndex = 0;
    public static final TeamScheduleFragment.Factory Companion = new TeamScheduleFragment.Factory();
    /**
     * Entry 0 is training and entry 1 is game, matching trainingMenuIndex and gameMenuIndex. Each
     * pair holds two string resource ids.
     */
    private static final List<Pair<Integer, Integer>> fabMenuItems = CollectionsKt.listOf(
            new Pair<Integer, Integer>(Integer.valueOf(R.string.schedule_new_training), Integer.valueOf(R.string.ic_training)),
            new Pair<Integer, Integer>(Integer.valueOf(R.string.schedule_new_game), Integer.valueOf(R.string.ic_game)));
    private static int gameMenuIndex = 1;

    private SeasonAdapter seasonAdapter;
    /**
     * Set only when showEvents builds the first adapter for the list. Null before that, so every
     * user of it checks for null.
     */
    private ScheduleAdapter scheduleAdapter;
    private HashMap cache;
    /**
     * Read by onCreateLoader at the moment a loader is created. A later change only takes effect
     * once loadEvents restarts the loader.
     */
    private String selectedSeasonId = "";
    /**
     * Builds the events loader and forwards its finished result to the loading-state manager.
     * onCreateView registered loadCompleteListener with that manager under the same id.
     */
    private final LoaderManager.LoaderCallbacks<ServiceResponse<EventsResponse>> eventsLoaderCallbacks = (LoaderManager.LoaderCallbacks) new LoaderManager.LoaderCallbacks() {
        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadFinished(loader, (ServiceResponse) data);
        }
        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleLoadFinished(final Loader<ServiceResponse<EventsResponse>> loader, final ServiceResponse<EventsResponse> response) {
            TeamScheduleFragment.this.loadingStateManager().notifyLoadComplete(loader, response);
        }

        @Override
        public Loader<ServiceResponse<EventsResponse>> onCreateLoader(int id, final Bundle bundle) {
            final String teamId = TeamScheduleFragment.this.getTeamId();
            final String seasonId = TeamScheduleFragment.this.getSelectedSeasonId();
            final Context context = TeamScheduleFragment.this.getContext();
            final boolean forceRefresh = bundle != null ? bundle.getBoolean("refresh_cache") : false;
            return (Loader) new TeamEventsLoader(teamId, seasonId, context, forceRefresh);
        }
    };
    private final Loader.OnLoadCompleteListener<ServiceResponse<EventsResponse>> loadCompleteListener = (Loader.OnLoadCompleteListener) new Loader.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(final Loader loader, final Object data) {
            handleLoadComplete(loader, (ServiceResponse) data);
        }

        // Turns a finished load into the list. On success it shows games first, followed by
        // trainings that are not yet complete at this moment. For example, 3 games plus 5
        // trainings, 2 of them finished, gives 6 rows. A missing result or a missing games list
        // shows an empty list, even if trainings exist. On failure it hands the error to
        // NetworkErrorHandler with a retry. The progress dialog is dismissed in every case,
        // including when the view is already gone.
        public final void handleLoadComplete(final Loader<ServiceResponse<EventsResponse>> loader, final ServiceResponse<EventsResponse> response) {
            if(response != null && response.isOkWithResult()) {
                final View view = TeamScheduleFragment.this.getView();
                // The fragment's view can be gone by the time the load finishes. In that case
                // nothing is shown.
                if(view != null) {
                    final TeamScheduleFragment fragment  = TeamScheduleFragment.this;
                    final EventsResponse result = response.result;
                    List events;
                    if(result != null) {
                        final List<Game> games = result.games;
                        if(games != null) {
                            // Games are shown together with the trainings that are not complete yet
                            final List<Training> upcomingTrainings = new ArrayList<>();
                            for(final Training training : response.result.trainings) {
                                if(!training.isComplete(System.currentTimeMillis())) {
                                    upcomingTrainings.add(training);
                                }
                            }
                            events = CollectionsKt.plus((Collection) games, (Iterable) upcomingTrainings);
                            if(events == null) {
                                events = CollectionsKt.emptyList();
                            }
                        } else {
                            events = CollectionsKt.emptyList();
                        }
                    } else {
                        events = CollectionsKt.emptyList();
                    }
                    fragment.showEvents(view, events);
                }
            } else {
                // The retry runs only while the fragment is still attached, and only if its
                // activity is a DrawerActivity. It re-runs the load under the same loader id with
                // this fragment's callbacks.
                NetworkErrorHandler.INSTANCE.handleError(TeamScheduleFragment.this.getActivity(), response != null ? response.error : null, (Runnable)(() -> {
                    if(TeamScheduleFragment.this.getActivity() != null) {
                        final FragmentActivity activity = TeamScheduleFragment.this.getActivity();
                        final DrawerActivity drawer = (DrawerActivity) (!(activity instanceof DrawerActivity) ? null : activity);
                        if(drawer != null) {
                            drawer.refresh(26, TeamScheduleFragment.this.getEventsLoaderCallbacks());
                        }
                    }
                }));
            }
            TeamScheduleFragment.this.getProgressDialog().dismiss();
        }
    };

    @Override
    public void onBYEDeleted(final String eventId, final Date eventDate) {
        final ScheduleAdapter adapter = this.scheduleAdapter;
        if(adapter != null) {
            final ScheduleAdapter currentAdapter = this.scheduleAdapter;
            List<Event> events;
            List<Event> filteredList;
            if(currentAdapter != null && (events = currentAdapter.getEvents()) != null) {
                // Everything except the deleted bye
                filteredList = new ArrayList<>();
                for(final Event event : events) {
                    if(!Intrinsics.areEqual((Object) event.getId(), (Object) eventId)) {
                        filteredList.add(event);
                    }
                }
            } else {
                filteredList = CollectionsKt.emptyList();
            }
            adapter.setEvents(filteredList);
        }
    }

    public final String getSelectedSeasonId() {
        return this.selectedSeasonId;
    }

    @Override
    public void onEventClicked(final Event event) {
        if(event.isBye()) {
            final DeleteByeDialog.Factory dialogFactory = DeleteByeDialog.Factory;
            final String eventId = event.getId();
            final Date eventDate = event.getDateAndTime();
            dialogFactory.newInstance(eventId, eventDate, (DeleteByeDialog.OnByeDeletedListener) this).show(this.getFragmentManager(), TeamstuffUtilsKt.getClassName(DeleteByeDialog.Factory));
        } else {
            final EventClickListener mlistener = new EventClickListener((Activity) this.getActivity(), event);
            mlistener.onClick((View) null);
        }
    }

    @Override
    public void onEventAction(final Event mevent) {
        final Fragment fragment = (Fragment) this;
        Intent intent = new Intent(this.getContext(), ChangeScoreActivity.class);
        intent.putExtra(ChangeScoreActivity.extraKeys.getScoreInfoKey(), (Parcelable) new GameScoreUpdateRequest(mevent));
        intent.putExtra(ChangeScoreActivity.extraKeys.getEventOppositionKey(), mevent.getOpposition());
        intent.putExtra(ChangeScoreActivity.extraKeys.getEventDateKey(), (Serializable) mevent.getWhistleTime());
        ActivityNavigator.startForResult(fragment, intent, 6008);
    }

    @Override
    public void onRefresh() {
        this.loadEvents(true);
    }

    /**
     * Marks id 26 as loading, then restarts the loader. Restarting, unlike initLoader, always
     * builds a fresh loader, so it picks up the current season id and the refresh flag.
     */
    public final void loadEvents(final boolean refreshCache) {
        this.loadingStateManager().setLoadingState(26, true);
        final LoaderManager loaderManager = this.getLoaderManager();
        final Bundle bundle = new Bundle(1);
        bundle.putBoolean("refresh_cache", refreshCache);
        loaderManager.restartLoader(26, bundle, eventsLoaderCallbacks);
    }

    public final LoaderManager.LoaderCallbacks<ServiceResponse<EventsResponse>> getEventsLoaderCallbacks() {
        return this.eventsLoaderCallbacks;
    }

    @Override
    public List<Pair<Integer, Integer>> getFabMenuItems() {
        // Only coaches and managers get the add-training and add-game menu. Everyone else gets no
        // menu entries.
        return this.getTeamDetails().getTeam().isCoachOrManager(this.getCurrentUser()) ? fabMenuItems : CollectionsKt.<Pair<Integer, Integer>>emptyList();
    }

    @Override
    public void onFabMenuItemClicked(final int position) {
        // Both branches open the same editor with request code 6010. They differ only in the
        // event_type flag, which is true for a training and false for a game.
        if(position == trainingMenuIndex) {
            final Intent intent = new Intent(this.getContext(), CreateOrEditEventActivity.class);
            intent.putExtra("event_type", true);
            intent.putExtra("event_team", (Parcelable) this.getTeamDetails().getTeam());
            ActivityNavigator.startForResult((Fragment) this, intent, false, false, R.anim.abc_slide_in_bottom, R.anim.abc_fade_out, 6010);
        } else if(position == gameMenuIndex) {
            final Intent intent2 = new Intent(this.getContext(), CreateOrEditEventActivity.class);
            intent2.putExtra("event_type", false);
            intent2.putExtra("event_team", (Parcelable) this.getTeamDetails().getTeam());
            ActivityNavigator.startForResult((Fragment) this, intent2, false, false, R.anim.abc_slide_in_bottom, R.anim.abc_fade_out, 6010);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Results with any other code than RESULT_OK fall through to super only.
        switch(requestCode) {
            case 6008: {
                // Copies the four score fields onto the first event whose id matches the returned
                // request. The change is made in place, so notifyDataSetChanged is needed to
                // redraw it. An unknown id changes nothing.
                if(resultCode == Activity.RESULT_OK && intent != null) {
                    final GameScoreUpdateRequest request = (GameScoreUpdateRequest) intent.getParcelableExtra(ChangeScoreActivity.extraKeys.getScoreInfoKey());
                    if(request != null) {
                        final ScheduleAdapter scheduleAdapter = this.scheduleAdapter;
                        if(scheduleAdapter != null) {
                            final List<Event> events = scheduleAdapter.getEvents();
                            if(events != null) {
                                // Find the event whose score was changed
                                final Iterator<Event> iterator = events.iterator();
                                Event found = null;
                                while(iterator.hasNext()) {
                                    final Event next = iterator.next();
                                    if(Intrinsics.areEqual((Object) next.getId(), (Object) request.id)) {
                                        found = next;
                                        break;
                                    }
                                }
                                if(found != null) {
                                    found.setScoreCurrentAt(request.scoreCurrentAt);
                                    found.setOurScore(request.ourScore);
                                    found.setTheirScore(request.theirScore);
                                    found.setResult(request.result);
                                    final ScheduleAdapter mscheduleAdapter = this.scheduleAdapter;
                                    if(mscheduleAdapter != null) {
                                        mscheduleAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
            case 6010: {
                if(resultCode == Activity.RESULT_OK && intent != null) {
                    // A newly created event is added to the end of the list, but only if it
                    // belongs to this fragment's team. It is not re-sorted into date order.
                    final Event mevent = (Event) intent.getParcelableExtra("event_data");
                    if(mevent != null && Intrinsics.areEqual((Object) mevent.getTeam().id, (Object) this.getTeamId())) {
                        final ScheduleAdapter adapter = this.scheduleAdapter;
                        if(adapter != null) {
                            final ScheduleAdapter currentAdapter = this.scheduleAdapter;
                            List<Event> events;
                            List<Event> events2;
                            // Any missing piece falls back to an empty list, which clears what is
                            // shown.
                            if(currentAdapter == null || (events = currentAdapter.getEvents()) == null
                                    || (events2 = CollectionsKt.plus((Collection<? extends Event>) events, mevent)) == null) {
                                events2 = CollectionsKt.emptyList();
                            }
                            adapter.setEvents(events2);
                        }
                    }
                }
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ViewGroup vg = container;
        View v;
        if(inflater != null) {
            v = inflater.inflate(R.layout.fragment_team_schedule, vg, false);
        } else {
            v = null;
        }
        if(v != null) {
            final RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recycler);
            if(recyclerView != null) {
                recyclerView.setLayoutManager((RecyclerView.LayoutManager) new LinearLayoutManager(this.getContext()));
            }
        }
        if(v != null) {
            final RecyclerView viewById = (RecyclerView) v.findViewById(R.id.seasonRecycler);
            if(viewById != null) {
                viewById.setLayoutManager((RecyclerView.LayoutManager) new LinearLayoutManager(this.getContext()));
            }
        }
        // The refresh layout and loadCompleteListener are registered under the same id that
        // loadEvents and the loader use. This is how a finished load reaches handleLoadComplete.
        this.loadingStateManager().addTarget(26, v != null ? (MultiSwipeRefreshLayout) v.findViewById(R.id.ptrLayout) : null);
        this.loadingStateManager().addListener(26, this.loadCompleteListener);
        if(v != null) {
            final MultiSwipeRefreshLayout refreshLayout = (MultiSwipeRefreshLayout) v.findViewById(R.id.ptrLayout);
            if(refreshLayout != null) {
                refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) this);
            }
        }
        if(v != null) {
            final MultiSwipeRefreshLayout refreshLayout2 = (MultiSwipeRefreshLayout) v.findViewById(R.id.ptrLayout);
            if(refreshLayout2 != null) {
                // Registers both the event list and the season list with the refresh layout as its
                // swipeable children.
                refreshLayout2.setSwipeableChildren(R.id.recycler, R.id.seasonRecycler);
            }
        }
        return v;
    }

    @Override
    public void onTeamLoaded(final View view, final TeamDetails team) {
        // A null bundle means the first load does not force a cache refresh. The loader uses
        // whatever season id is selected at this point, and the field starts out empty.
        this.getLoaderManager().initLoader(26, (Bundle) null, this.eventsLoaderCallbacks);
        final List<Season> seasons  = team.getSeasons();
        final Context context = this.getContext();
        final SeasonSelectionListener listener = (SeasonSelectionListener) this;
        this.seasonAdapter = new SeasonAdapter(seasons, context, listener);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.seasonRecycler);
        if(recyclerView != null) {
            recyclerView.setAdapter((RecyclerView.Adapter) this.seasonAdapter);
        }
        // With at least one season, picking the first one clears the list and restarts the loader
        // for that season. The adapter is then marked selectable, told which season is selected
        // and redrawn. With no seasons, no season is selected and the list is not reset.
        if(!team.getSeasons().isEmpty()) {
            // Start with the first season selected
            onSeasonSelected(CollectionsKt.first(team.getSeasons()));
            final SeasonAdapter adapter = this.seasonAdapter;
            if(adapter != null) {
                adapter.setSelectable(true);
            }
            final SeasonAdapter adapter1 = this.seasonAdapter;
            if(adapter1 != null) {
                adapter1.setSelectedSeason(CollectionsKt.first(team.getSeasons()));
            }
            final SeasonAdapter adapter2 = this.seasonAdapter;
            if(adapter2 != null) {
                adapter2.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onNoSeasonSelected() {
        this.selectedSeasonId = "";
    }

    @Override
    public void onSeasonSelected(final Season season) {
        final String id = season.id;
        this.selectedSeasonId = id;
        final ScheduleAdapter scheduleAdapter = this.scheduleAdapter;
        if(scheduleAdapter != null) {
            scheduleAdapter.setEvents(CollectionsKt.<Event>emptyList());
        }
        this.loadEvents(false);
    }

    /**
     * Reuses whatever ScheduleAdapter the list already has. Only when the list has no adapter does
     * it create one, store it in scheduleAdapter, and turn off change animations, so in-place
     * score updates redraw without a cross-fade. The coach-or-manager flag is read once, when the
     * adapter is built.
     */
    public final void showEvents(final View view, final List<? extends Event> events) {
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        if((recyclerView != null ? recyclerView.getAdapter() : null) != null) {
            final RecyclerView recyclerView1 = (RecyclerView) view.findViewById(R.id.recycler);
            final RecyclerView.Adapter adapter;
            if(recyclerView1 != null) {
                adapter = recyclerView1.getAdapter();
            } else {
                adapter = null;
            }
            final ScheduleAdapter eventsAdapter = (ScheduleAdapter) (!(adapter instanceof ScheduleAdapter) ? null : adapter);
            if(eventsAdapter != null) {
                eventsAdapter.setEvents(events);
            }
        } else {
            this.scheduleAdapter = new ScheduleAdapter(events, (ScheduleAdapter.ScheduleListener) this, this.getTeamDetails().getTeam().isCoachOrManager(this.getCurrentUser()));
            final RecyclerView recyclerView2 = (RecyclerView) view.findViewById(R.id.recycler);
            recyclerView2.setAdapter((RecyclerView.Adapter) this.scheduleAdapter);
            final RecyclerView recyclerView3 = (RecyclerView) view.findViewById(R.id.recycler);
            final RecyclerView.ItemAnimator itemAnimator = recyclerView3.getItemAnimator();
            final SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) (!(itemAnimator instanceof SimpleItemAnimator) ? null : itemAnimator);
            if(simpleItemAnimator != null) {
                simpleItemAnimator.setSupportsChangeAnimations(false);
            }
        }
    }

    @Override
    public void clearViewCache() {
        if (cache != null)
            cache.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public static final class Factory
    {
        /**
         * Stores the team id in the fragment arguments under BaseTeamFragment's key. The FAB
         * delegate is set directly on the new instance.
         */
        public final TeamScheduleFragment create(final String teamId, final FabMenuCoordinator.MenuBinder fabMenuDelegate) {
            final TeamScheduleFragment fragment  = new TeamScheduleFragment();
            final Bundle bundle = new Bundle(1);
            bundle.putString(BaseTeamFragment.Keys.getTeamIdKey(), teamId);
            fragment.setArguments(bundle);
            fragment.setFabMenuDelegate(fabMenuDelegate);
            return fragment;
        }
        
        private Factory() {
            super();
        }
        
    }
}
