/*
 * Lets a member volunteer for open duties. It loads the member's duties and team profiles, groups
 * unassigned duties into events per team, and once a team is picked shows each event as an
 * expandable row whose duty buttons toggle a selection. Both loads go through
 * loaderCallbackHandler under ids 16 and 3, which passes their results on to handleDutiesResponse
 * and profilesCallback. The complete action sends the ticked duties to DutyService for a chosen
 * volunteer id. Success swaps the list for a numbered confirmation, while duties already held by
 * others are removed from the events and named in an error line.
 */
package com.ixbeto.teamstuff.duties;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TeamstuffMenuActivity;
import com.ixbeto.teamstuff.event.MemberDutiesLoader;
import com.ixbeto.teamstuff.event.MemberProfilesLoader;
import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.DutyRequest;
import com.ixbeto.teamstuff.service.resources.DutyService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ChooseDutiesResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.ProfilesResponse;
import com.ixbeto.teamstuff.ui.CircleItemPicker;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.ui.paging.ItemSource;
import com.ixbeto.teamstuff.ui.paging.PageLoadListener;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.NetworkErrorHandler;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewHelpers;
import com.linearlistview.LinearListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Serves as the callbacks for the duties loader (id 16) and reacts to team picks and duty toggles;
 * the raw Loader types are cast to ServiceResponse<Duty[]> in the two bridge methods below.
 */
public class ChooseDutiesActivity extends TeamstuffMenuActivity
        implements LoaderManager.LoaderCallbacks,
        Loader.OnLoadCompleteListener,
        CircleItemPicker.ItemClickListener<Team>,
        PageLoadListener<Duty>{

    /**
     * Open events per team, each holding only its unassigned duties; built in
     * handleDutiesResponse, it feeds the team picker and ChooseDutyAdapter.
     */
    private Map<Team, List<Event>> eventsByTeam;
    /**
     * Duties that already have a member, grouped by team and shown as the preassigned line when
     * that team is picked.
     */
    private Map<Team, List<Duty>> dutiesByTeam;
    /**
     * Team currently shown; onItemClick compares it by reference, so picking the same object again
     * only re-enables the list.
     */
    private Team selectedTeam;
    private ChooseDutyAdapter dutyAdapter;
    /**
     * Team id mapped to the sorted ids of every other member in that team, built from the profiles
     * response; null until that response arrives.
     */
    private Map<String, List<String>> volunteerIdsByTeam;

    @Override
    public void onLoadComplete(Loader loader, Object data) {
        // Reached once loaderCallbackHandler is notified of the id 16 result; this is where the
        // duties are actually processed.
        handleDutiesResponse((Loader<ServiceResponse<Duty[]>>) loader, (ServiceResponse<Duty[]>) data);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Called by the loader framework; the result is not handled here but routed through
        // loaderCallbackHandler, so it reaches the targets and listener registered for id 16 in
        // onCreate.
        onDutiesLoaded((Loader<ServiceResponse<Duty[]>>) loader, (ServiceResponse<Duty[]>) data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        menuAvailable = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_duties);
        CircleItemPicker teamPicker = (CircleItemPicker) findViewById(R.id.team_picker);

        teamPicker.getPickerText().setText(R.string.duties_which_team);

        progressDialog = new AsyncProgressDialog(this);
        // Registers the progress dialog and a result listener for both loader ids: id 16 (duties)
        // goes to this activity, and id 3 (profiles) goes to profilesCallback.
        if(getLoaderCallbackHandler() != null) {
            getLoaderCallbackHandler().addTarget(16, progressDialog);
            getLoaderCallbackHandler().addListener(16, this);
            getLoaderCallbackHandler().addTarget(3, progressDialog);
            getLoaderCallbackHandler().addListener(3, profilesCallback);
        }
        // Marks both loads as in progress before they are started.
        loaderCallbackHandler.setLoadingState(16, true);
        loaderCallbackHandler.setLoadingState(3, true);
        Bundle b = new Bundle();
        b.putBoolean("refresh_cache", true);
        // initLoader reuses an existing loader with the same id if there is one, otherwise it
        // calls onCreateLoader; the duties loader uses this activity's callbacks and the profiles
        // loader uses profilesLoaderCallbacks.
        getSupportLoaderManager().initLoader(16, null, this);
        getSupportLoaderManager().initLoader(3, null, profilesLoaderCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.INSTANCE.trackScreen("Volunteer Duties", getApplicationContext());
    }

    /**
     * Called only when eventsByTeam is non-empty; the picker lists exactly the teams that have at
     * least one open event, in the map's iteration order.
     */
    private void setupTeamPicker() {
        CircleItemPicker teamPicker = (CircleItemPicker) findViewById(R.id.team_picker);
        teamPicker.setItemClickListener(this);
        teamPicker.setItemAdapter(new CircleItemPicker.CircleItemAdapter<Team>(new ArrayList<Team>(eventsByTeam.keySet())));
        teamPicker.getPickerText().setText(R.string.duties_which_team);
        teamPicker.getSelectedItemText().setTextSize(16);
        // The button is made visible by showAssignedDuties and closes the screen when tapped.
        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onPickerClosed() {
        // Disables every view in the container; onItemClick re-enables it only in its same-team
        // branch.
        ViewHelpers.setEnabledRecursive(false, (ViewGroup) findViewById(R.id.container));
    }

    @Override
    public void onItemClick(Team item, View v) {

        // Same team: keep the current adapter and its selection and just re-enable the list.
        // showDutyErrors also reaches this branch, passing a null view.
        if(item == selectedTeam) {
            ViewHelpers.setEnabledRecursive(true, (ViewGroup) findViewById(R.id.container));
        }else { // show all different events for picked team
            selectedTeam = item;
            LinearListView duties = (LinearListView) findViewById(R.id.dutyList);
            duties.setEmptyView(findViewById(R.id.empty_view));
            // A new adapter is built on every team change, so ticks made under another team are
            // discarded.
            dutyAdapter = new ChooseDutyAdapter(eventsByTeam.get(item), this);
            duties.setAdapter(dutyAdapter);
            ((TRTextView) findViewById(R.id.title)).setText(R.string.choose_duties);
            // Null, meaning no assigned duties for this team, hides the preassigned line.
            showPreassignedDuties(dutiesByTeam.get(item));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        ActionBar actionBar = getSupportActionBar();
        getMenuInflater().inflate(R.menu.form_action_menu, menu);
        setTitle(R.string.volunteer);

        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The complete action is offered only while at least one duty is ticked; onPageLoaded
        // invalidates the menu so this check runs again after each toggle.
        if (dutyAdapter != null) {
            menu.findItem(R.id.action_complete).setVisible(dutyAdapter.hasSelection());
        } else {
            menu.findItem(R.id.action_complete).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.action_complete:
                handled = true;
                // With no adapter or nothing ticked, a generic error toast is shown and no request
                // is sent.
                if (dutyAdapter != null && dutyAdapter.hasSelection()) {
                    saveDuties(dutyAdapter.getItems());
                } else {
                    ToastHelper.showShortToast(this, R.string.generic_error_message);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * Handles the profiles (id 3) result once loaderCallbackHandler passes it on. On error it
     * offers a retry that restarts loader 3; with a result it rebuilds volunteerIdsByTeam.
     */
    private Loader.OnLoadCompleteListener profilesCallback = new Loader.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(Loader loader, Object data) {
            handleProfilesResponse((Loader<ServiceResponse<ProfilesResponse>>) loader,
                    (ServiceResponse<ProfilesResponse>) data);
        }

        public void handleProfilesResponse(Loader<ServiceResponse<ProfilesResponse>> loader, ServiceResponse<ProfilesResponse> data) {
            if (data.error != null) {
                NetworkErrorHandler.INSTANCE.handleError(ChooseDutiesActivity.this, data.error, new Runnable() {
                    @Override
                    public void run() {
                        refresh(3, profilesLoaderCallbacks);
                    }
                });
            }
            // there must be no errors & data must be present
            else if(data.result != null) {
                // Rebuilt from scratch on each successful load, so team memberships from an
                // earlier response do not carry over.
                ChooseDutiesActivity.this.volunteerIdsByTeam = new HashMap<String, List<String>>();
                String currentMemberId = Preferences.getInstance(ChooseDutiesActivity.this).getCredentials().id;
                for (final Member member: data.result.members.values()) {
                    for (final String teamId:member.teamIds) {
                        // The logged-in member is skipped, so a team whose only member is the
                        // current user gets no entry, and getVolunteerId then falls back to the
                        // current member.
                        if(TextUtils.equals(member.id, currentMemberId)) continue;
                        // Each team list is re-sorted after every add, keeping it in ascending
                        // string order. Example: members "7" and "12" in team T give ["12", "7"],
                        // because strings compare character by character.
                        if(volunteerIdsByTeam.containsKey(teamId)) {
                            volunteerIdsByTeam.get(teamId).add(member.id);
                            Collections.sort(volunteerIdsByTeam.get(teamId));
                        }else {
                            // Creates a one-element list through an anonymous ArrayList subclass
                            // whose initializer adds the id.
                            volunteerIdsByTeam.put(teamId, new ArrayList<String>(){{
                                add(member.id);
                            }});
                        }
                    }
                }
            }
        }
    };

    /**
     * Creates the profiles loader and forwards its results to loaderCallbackHandler, which
     * dispatches them to profilesCallback, registered for id 3.
     */
    protected LoaderManager.LoaderCallbacks<ServiceResponse<ProfilesResponse>> profilesLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<ServiceResponse<ProfilesResponse>>() {
        @Override
        public Loader<ServiceResponse<ProfilesResponse>> onCreateLoader(int id, Bundle args) {
            return new MemberProfilesLoader(ChooseDutiesActivity.this, false);
        }

        @Override
        public void onLoadFinished(Loader<ServiceResponse<ProfilesResponse>> loader,
                                   ServiceResponse<ProfilesResponse> data) {
            delegateProfilesResponse(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<ServiceResponse<ProfilesResponse>> loader) {
        }

        public void delegateProfilesResponse(Loader<ServiceResponse<ProfilesResponse>> loader, ServiceResponse<ProfilesResponse> data) {
            loaderCallbackHandler.notifyLoadComplete(loader, data);
        }
    };
    /**
     * Chooses whom the duties are saved for: the first id in the selected team's sorted list of
     * other members if that list exists, otherwise the logged-in member. Example: team T mapped to
     * ["12", "7"] gives "12"; a team with no entry gives the current member's id.
     */
    private String getVolunteerId() {
        String currentMemberId = Preferences.getInstance(ChooseDutiesActivity.this).getCredentials().id;
        if (volunteerIdsByTeam != null && !volunteerIdsByTeam.isEmpty() && selectedTeam != null
                && volunteerIdsByTeam.containsKey(selectedTeam.id)) {
            return volunteerIdsByTeam.get(selectedTeam.id).get(0);
        }
        return currentMemberId;
    }
    /**
     * Sends the ticked duties for the selected team. selectedTeam is set whenever dutyAdapter
     * exists, since onItemClick assigns both together.
     */
    private void saveDuties(final List<Duty> dutiesToAssign) {
        String volunteerId = getVolunteerId();
        progressDialog.setMessage(lang.getString(R.string.saving));
        progressDialog.show();
        DutyService.updateDuties(this, selectedTeam.id, new DutyRequest.ChooseDutyRequest(dutiesToAssign, volunteerId),
                new TeamstuffCallback<ChooseDutiesResponse>() {
            @Override
            public void onSuccess(ServiceResponse<ChooseDutiesResponse> response) {
                // errors were returned or no duties were assigned
                if(response.result.errors != null && !response.result.errors.isEmpty()
                        || response.result.duties == null || response.result.duties.size() == 0) {
                    // response.error is null on this path, so onFailure goes on to show the
                    // per-duty errors or a generic message.
                    onFailure(response);
                }else {
                    // Cached responses tagged "duties" are cleared so later loads fetch the
                    // updated assignments.
                    HttpCacheService.clearByTag(ChooseDutiesActivity.this, "duties");
                    // attach the matching events to the saved duties
                    for (final Duty savedDuty : response.result.duties) {
                        // Links each returned duty to the selected team's event with the same id,
                        // since DutyListAdapter reads the date from duty.event; a duty whose event
                        // id matches none keeps the event it came back with.
                        for (final Event selectedTeamEvent : eventsByTeam.get(selectedTeam)) {
                            if(TextUtils.equals(savedDuty.eventId, selectedTeamEvent.getId())) {
                                savedDuty.event = selectedTeamEvent;
                            }
                        }
                    }
                    showAssignedDuties(response.result.duties);
                    AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.INSTANCE.newEventBuilder()
                            .setCategory("Duties").setAction("Volunteer Duty"), ChooseDutiesActivity.this);
                }
            }

            @Override
            public void onFailure(ServiceResponse<ChooseDutiesResponse> response) {
                // A transport error takes precedence over per-duty errors, and a connection
                // failure gets its own message.
                if(response.error != null) {
                    if(response.error.connectionError) {
                        ToastHelper.showShortToast(ChooseDutiesActivity.this, R.string.no_connection);
                    }else {
                        ToastHelper.showShortToast(ChooseDutiesActivity.this, R.string.generic_error_message);
                    }
                }else if(response.result.errors != null && !response.result.errors.isEmpty()) {
                    // Per-duty errors are turned into the list of duties that could not be taken.
                    showDutyErrors(response.result.errors);
                }else {
                    ToastHelper.showShortToast(ChooseDutiesActivity.this, R.string.generic_error_message);
                }
            }

            @Override
            public void onResponse(ServiceResponse<ChooseDutiesResponse> response) {
                super.onResponse(response);
                // Hides the progress dialog that was shown before the request, once a response
                // arrives.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Removes each duty flagged "players_cant_reassign_duties" from its event in every team, not
     * only the selected one, so it can no longer be ticked or returned by getItems; it then lists
     * those duties in the error line.
     */
    private void showDutyErrors(List<ChooseDutiesResponse.DutyError> errors) {
        final List<Duty> duties = new ArrayList<>();

        for (final List<Event> list : eventsByTeam.values()) {
            for (final Event event : list) {
                // An explicit iterator is used because duties are removed during the walk; a
                // for-each loop would throw ConcurrentModificationException.
                for (final Iterator<Duty> iterator = event.getDuties().iterator(); iterator.hasNext();) {
                    final Duty duty = iterator.next();
                    for (final ChooseDutiesResponse.DutyError error : errors) {
                        if(error.errors.contains("players_cant_reassign_duties")
                                && TextUtils.equals(error.id, duty.id)) {
                            duties.add(duty);
                            iterator.remove();
                        }
                    }
                }
            }
        }
        // Redraws the rows without the removed duties.
        dutyAdapter.notifyDataSetChanged();
        if(selectedTeam != null) {
            // selectedTeam equals the argument here, so this takes the same-team branch and only
            // re-enables the list; the adapter is not rebuilt.
            onItemClick(selectedTeam, null);
        }

        TRTextView errorTextView = (TRTextView) findViewById(R.id.duty_error);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(lang.getString(R.string.duty_taken_1)).append(" ");
        builder.setSpan(new StyleSpan(Typeface.BOLD), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Builds "prefix name (date), name (date) & name (date) suffix": the second-to-last item
        // is followed by " & ", the last by a single space, and all others by ", ". Example with
        // three duties: i=0 adds ", ", i=1 (size-2) adds " & ", and i=2 (size-1) adds " ". With
        // one duty only the space is added; with none the line holds just the prefix and the
        // suffix.
        for (int i = 0; i < duties.size(); i++) {
            int start = builder.length();
            builder.append(duties.get(i).name);
            builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = builder.length();
            builder.append(" (").append(DateUtils.formatDateTime(this, duties.get(i).event.getDateAndTime().getTime(),
                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_SHOW_DATE)).append(")");
            // Only the bracketed date is coloured; the name received its own bold span just above.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if(i == duties.size() - 2) {
                builder.append(" & ");
            }else if(i == duties.size() - 1) {
                builder.append(" ");
            }else {
                builder.append(", ");
            }
        }
        int start = builder.length();
        builder.append(lang.getString(R.string.duty_taken_2));
        builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(builder);
    }

    /**
     * Lists the already-assigned duties for the picked team in the same name-and-date style as
     * showDutyErrors, with day and month but no year. Null hides the line, and an empty list shows
     * only the prefix.
     */
    public void showPreassignedDuties(List<Duty> duties) {
        TRTextView preassignedTextView = (TRTextView) findViewById(R.id.duty_preassigned);
        if(duties == null) {
            preassignedTextView.setVisibility(View.GONE);
        }else {
            preassignedTextView.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(lang.getString(R.string.duty_preassigned_1)).append(" ");
            for (int i = 0; i < duties.size(); i++) {
                int start = builder.length();
                builder.append(duties.get(i).name);

                builder.setSpan(new StyleSpan(Typeface.BOLD), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" (").append(DateUtils.formatDateTime(this, duties.get(i).event.getDateAndTime().getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH))
                        .append(")");
                if(i == duties.size() - 2) {
                    builder.append(" & ");
                }else if(i == duties.size() - 1) {
                    builder.append(" ");
                }else {
                    builder.append(", ");
                }
            }
            preassignedTextView.setVisibility(View.VISIBLE);
            preassignedTextView.setText(builder);
        }
    }

    /**
     * Switches to the confirmation state: the list now shows the saved duties through
     * DutyListAdapter, the picker is disabled, the hint lines are hidden and the close button
     * appears. Example: two saved duties give a title of "2 " followed by the confirmation text.
     */
    private void showAssignedDuties(List<Duty> duties) {
        LinearListView dutyList = (LinearListView) findViewById(R.id.dutyList);
        dutyList.setAdapter(new DutyListAdapter(duties));
        dutyList.setBackgroundResource(R.drawable.item_darkgrayhighlight_default);
        ((CircleItemPicker) findViewById(R.id.team_picker)).setDisabled(true);
        findViewById(R.id.duty_preassigned).setVisibility(View.GONE);
        findViewById(R.id.duty_error).setVisibility(View.GONE);
        findViewById(R.id.subtitle).setVisibility(View.GONE);
        findViewById(R.id.btn).setVisibility(View.VISIBLE);
        TRTextView title = (TRTextView) findViewById(R.id.title);
        title.setText(String.format("%d %s", duties.size(), lang.getString(R.string.duties_assigned_conf)));
    }

    /**
     * Called through initLoader for id 16; it also sets the dialog's loading message, and the
     * boolean flags are passed to MemberDutiesLoader as they stand.
     */
    @Override
    public Loader<ServiceResponse<Duty[]>> onCreateLoader(int id, Bundle args) {
        progressDialog.setMessage(lang.getString(R.string.loading));
        return new MemberDutiesLoader(this, true, false, true, false, true);
    }

    public void onDutiesLoaded(Loader<ServiceResponse<Duty[]>> loader, ServiceResponse<Duty[]> data) {
        getLoaderCallbackHandler().notifyLoadComplete(loader, data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * On error it offers a retry that restarts loader 16. Otherwise it splits the duties into open
     * events per team and assigned duties per team, then sets up the picker, or finishes with
     * result code 1 when no team has an open event.
     */
    public void handleDutiesResponse(Loader<ServiceResponse<Duty[]>> loader, ServiceResponse<Duty[]> data) {
        if (data.error != null) {
            NetworkErrorHandler.INSTANCE.handleError(this, data.error, new Runnable() {
                @Override
                public void run() {
                    refresh(16, ChooseDutiesActivity.this);
                }
            });
        } else {
            if (data.result != null) {
                // unassigned duties are grouped by event, assigned ones by team
                Map<String, Event> eventsById = new HashMap<>();
                dutiesByTeam = new HashMap<>();
                for (final Duty duty : data.result) {
                    // A duty without a member is open. The first duty seen for an event id makes
                    // its event object the shared one, giving it a fresh duties list and the
                    // duty's team, and later duties with that id are added to that object.
                    // Example: open duties A and B on event e1, plus C assigned in team T, give
                    // eventsById {e1: [A, B]} and dutiesByTeam {T: [C]}.
                    if (duty.member == null) {
                        if (eventsById.containsKey(duty.event.getId())) {
                            eventsById.get(duty.event.getId()).getDuties().add(duty);
                        } else {
                            duty.event.setDuties(new ArrayList<Duty>());
                            duty.event.getDuties().add(duty);
                            duty.event.setTeam(duty.team);
                            eventsById.put(duty.event.getId(), duty.event);
                        }
                    } else if (dutiesByTeam.containsKey(duty.team)) {
                        dutiesByTeam.get(duty.team).add(duty);
                    } else {
                        dutiesByTeam.put(duty.team, new ArrayList<Duty>() {{
                            add(duty);
                        }});
                    }
                }
                // Regroups the unique events by the team set on them; a team with only assigned
                // duties gets no entry and so does not appear in the picker.
                eventsByTeam = new HashMap<>();
                for (Event event : eventsById.values()) {
                    if (eventsByTeam.containsKey(event.getTeam())) {
                        eventsByTeam.get(event.getTeam()).add(event);
                        continue;
                    }
                    ArrayList<Event> teamEvents = new ArrayList<>();
                    teamEvents.add(event);
                    eventsByTeam.put(event.getTeam(), teamEvents);
                }
            }
            // Also reached when data.result is null, in which case eventsByTeam keeps any earlier
            // value.
            if (eventsByTeam != null && !eventsByTeam.isEmpty()) {
                setupTeamPicker();
            } else {
                setResult(1);
                finish();
            }
        }
    }

    @Override
    public void onPageLoaded(ItemSource<Duty> source, int position, boolean selected) {
        // Makes onPrepareOptionsMenu run again so the complete action matches the new selection.
        supportInvalidateOptionsMenu();
        int selectedCount = source.getSelectedCount();
        TRTextView title = (TRTextView) findViewById(R.id.title);
        // The title shows the number of ticked duties across all events, so 3 ticks give "3 " plus
        // the chosen text; with none it returns to the default title.
        if (selectedCount > 0) {
            title.setText(String.format("%d %s", selectedCount,
                    title.getLang().getString(R.string.duties_chosen)));
        } else {
            title.setText(R.string.choose_duties);
        }
    }

    /**
     * Adapter for one team's events: each row describes an event and holds a container of duty
     * buttons that expands on click. Ticks are stored in selectedDuties under the numeric duty id
     * and shared across rows, so the pos arguments do not affect them.
     */
    protected class ChooseDutyAdapter extends BaseAdapter implements ItemSource<Duty> {

        /**
         * Position of the expanded row, or -1 when no row is expanded.
         */
        private int selectedPosition = -1;
        private final List<Event> events;
        private final PageLoadListener<Duty> listener;
        /**
         * Maps Integer.parseInt(duty.id) to whether that duty is ticked; an unticked duty stays as
         * a false entry. A non-numeric duty id makes parseInt throw NumberFormatException.
         */
        private final SparseBooleanArray selectedDuties;

        public ChooseDutyAdapter(List<Event> events, PageLoadListener<Duty> listener) {
            this.events = events;
            this.listener = listener;
            this.selectedDuties = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return events.size();
        }

        public Event getEvent(int index) {
            return events.get(index);
        }

        @Override
        public Object getItem(int i) {
            return getEvent(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {

            View result = convertView;

            // Reuses a recycled row when one is given; each newly inflated row carries its view
            // holder as the tag.
            if(result == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                result = inflater.inflate(R.layout.item_duty_chooser, parent, false);
                result.setTag(new DutyEventViewHolder(result));
            }
            final DutyEventViewHolder holder = (DutyEventViewHolder) result.getTag();
            final Event event = getEvent(position);

            SpannableStringBuilder builder = new SpannableStringBuilder();

            // Only games and trainings get text; any other type leaves the row's description empty.
            if(event.getEventType() == Event.GAME) {
                // A game row reads "vs <opposition> on <date>": the connector words and the date
                // are shrunk to 80%, and the opponent name is white.
                builder.append(lang.getString(R.string.vs).toLowerCase());
                builder.setSpan(new RelativeSizeSpan(0.8f), 0, builder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(parent.getContext().getResources().getColor(R.color.button_primary_text_selector)),
                        0, builder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
                int start = builder.length();
                builder.append(event.getOpposition());
                builder.setSpan(new ForegroundColorSpan(parent.getContext().getResources().getColor(R.color.white)),
                        start, builder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
                start = builder.length();
                builder.append(lang.getString(R.string.on).toLowerCase());
                builder.setSpan(new RelativeSizeSpan(0.8f), start, builder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
                start = builder.length();
                builder.append(DateUtils.formatDateTime(parent.getContext(), event.getDateAndTime().getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_ABBREV_MONTH));
                builder.setSpan(new RelativeSizeSpan(0.8f), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }else if(event.getEventType() == Event.TRAINING){
                // A training row reads "<name> on <date>", with the name in white and the rest
                // shrunk to 80%.
                builder.append(event.getName());
                builder.setSpan(new ForegroundColorSpan(parent.getContext().getResources().getColor(R.color.white)), 0, builder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
                int start = builder.length();
                builder.append(lang.getString(R.string.on).toLowerCase());
                builder.setSpan(new RelativeSizeSpan(0.8f), start, builder.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(" ");
                start = builder.length();
                builder.append(DateUtils.formatDateTime(parent.getContext(), event.getDateAndTime().getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                                | DateUtils.FORMAT_ABBREV_MONTH));
                builder.setSpan(new RelativeSizeSpan(0.8f), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            holder.vsText.setText(builder);

            if(getCount() == 1) { // if there is only 1 event we should show its duty list immediately
                selectedPosition = position;
            }else { // if there are many events then each one shows its duty list on click
                // To close another expanded row, the listener looks it up with
                // parent.getChildAt(selectedPosition), treating the adapter position as the child
                // index within parent.
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(selectedPosition == position) { // hide duties list if this view was open
                            holder.dutiesContainer.setVisibility(View.GONE);
                            selectedPosition = -1;
                        }else if(selectedPosition == -1 ||  // show duties list if no views of this adapter are open
                                selectedPosition >= parent.getChildCount() || //|| there is no visible view with selectedPosition index
                                parent.getChildAt(selectedPosition).getTag() == null) { //|| selected view does not have holder

                            selectedPosition = position;
                            holder.dutiesContainer.setVisibility(View.VISIBLE);
                        }else { // we have another view opened & should close it before opening new one
                            // get holder from the view that is opened
                            DutyEventViewHolder openedViewHolder
                                    = (DutyEventViewHolder) parent.getChildAt(selectedPosition).getTag();
                            openedViewHolder.dutiesContainer.setVisibility(View.GONE);
                            holder.dutiesContainer.setVisibility(View.VISIBLE);
                            selectedPosition = position;
                        }
                    }
                });
            }
            // set item as selected if this item was open last; otherwise hide its duties list
            boolean selected = selectedPosition == position;
            holder.dutiesContainer.setVisibility(selected? View.VISIBLE : View.GONE);
            // For types other than games and trainings the indicator keeps whatever state a reused view had.
            if(event.getEventType() == Event.TRAINING){
                holder.eventTypeIndicator.setVisibility(View.VISIBLE);
                holder.eventTypeIndicator.setText(R.string.training_short);
                holder.eventTypeIndicator.setBackgroundResource(R.drawable.circle_grey);
            }else if (event.getEventType() == Event.GAME){
                // A game that is neither home nor away hides the indicator.
                if (event.isHomeGame()) {
                    holder.eventTypeIndicator.setText(R.string.home_short);
                    holder.eventTypeIndicator.setBackgroundResource(R.drawable.rounded_green);
                    holder.eventTypeIndicator.setVisibility(View.VISIBLE);
                } else if (event.isAwayGame()) {
                    holder.eventTypeIndicator.setText(R.string.away_short);
                    holder.eventTypeIndicator.setBackgroundResource(R.drawable.circle_red);
                    holder.eventTypeIndicator.setVisibility(View.VISIBLE);
                }else {
                    holder.eventTypeIndicator.setVisibility(View.GONE);
                }
            }

            // create the duty views if the container is still empty
            if(holder.dutiesContainer.getChildCount() == 0) {
                for(final Duty duty:event.getDuties()) {
                    final int finalI = Integer.parseInt(duty.id);
                    TRTextView dutyView = createDutyView(parent.getContext());
                    dutyView.setText(duty.name);
                    dutyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips both the button's checked look and the stored tick, then
                            // refreshes the row summary and tells the listener, which updates the
                            // title and the menu.
                            v.setSelected(!isDutySelected(duty, position));
                            setDutySelected(duty, position, !isDutySelected(duty, position));
                            String dutiesSelected = TeamstuffUtilsKt.joinWithAmpersand(getDutyNames(event), true, null);
                            holder.showSelectedDuties(dutiesSelected);
                            listener.onPageLoaded(ChooseDutyAdapter.this, position, isDutySelected(duty, position));
                        }
                    });
                    // Restores the checked look for duties ticked earlier.
                    dutyView.setSelected(isDutySelected(duty, position));
                    holder.dutiesContainer.addView(dutyView);
                }
            }
            // The summary joins this event's ticked duty names with joinWithAmpersand; an empty
            // result shows the placeholder.
            holder.showSelectedDuties(TeamstuffUtilsKt.joinWithAmpersand(getDutyNames(event), true, null));
            return result;
        }

        /**
         * Names of this event's ticked duties, in the event's duty order.
         */
        private ArrayList<String> getDutyNames(Event event) {
            ArrayList<String> names = new ArrayList<>(event.getDuties().size());
            for(final Duty eventDuty:event.getDuties()) {
                if(isDutySelected(eventDuty, 0)) {
                    names.add(eventDuty.name);
                }
            }
            return names;
        }

        /**
         * Builds one tappable duty button: full width, with a top margin and padding equal to the
         * half-width padding, a minimum touch height, and a checkable background whose state
         * follows setSelected.
         */
        private TRTextView createDutyView(Context context) {
            TRTextView view = new TRTextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding), 0, 0);
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.item_darkgray_checkable);
            view.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.list_halfwidth_padding);
            view.setPadding(padding, padding, padding, padding);
            view.setMinHeight(context.getResources().getDimensionPixelSize(R.dimen.touchable_med));
            view.setTextColor(context.getResources().getColor(R.color.link_text_light_selector));
            return view;
        }

        /**
         * Checks values rather than size, because unticking leaves a false entry behind. Example:
         * tick 12 and 15, then untick 12, giving {12: false, 15: true}, so the result is true.
         */
        public boolean hasSelection() {
            for(int i = 0; i < selectedDuties.size(); i++) {
                if(selectedDuties.valueAt(i)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Collects ticked duties in event order; duties that showDutyErrors removed from their
         * events are not returned, even if still marked.
         */
        @Override
        public List<Duty> getItems() {
            List<Duty> result = new ArrayList<Duty>();
            for (final Event event:events) {
                for(final Duty eventDuty:event.getDuties()) {
                    if(isDutySelected(eventDuty, 0)) {
                        result.add(eventDuty);
                    }
                }
            }
            return result;
        }
        /**
         * Counts only true entries; in the example above the result is 1.
         */
        @Override
        public int getSelectedCount() {
            int numSelected = 0;
            for(int i = 0; i < selectedDuties.size(); i++) {
                if(selectedDuties.valueAt(i)) {
                    numSelected++;
                }
            }
            return numSelected;
        }

        /**
         * pos is not read; the result depends only on the duty id.
         */
        public boolean isDutySelected(Duty duty, int pos) {
            int i = Integer.parseInt(duty.id);
            return selectedDuties.get(i, false);
        }
        public void setDutySelected(Duty duty, int pos, boolean selected) {
            int i = Integer.parseInt(duty.id);
            selectedDuties.put(i, selected);
        }

        protected class DutyEventViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.root_view) ViewGroup rootView;
            @BindView(R.id.duty_event_vs) TRTextView vsText;
            @BindView(R.id.duty_event_indicator) TRTextView eventTypeIndicator;
            @BindView(R.id.duty_event_duties) TRTextView selectedDutiesText;
            @BindView(R.id.duty_event_duties_container) LinearLayout dutiesContainer;

            public DutyEventViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }

            /**
             * An empty or null string shows the choose-duty placeholder instead.
             */
            public void showSelectedDuties(String selectedDuties) {
                if (TextUtils.isEmpty(selectedDuties)) {
                    selectedDutiesText.setText(R.string.choose_duty);
                } else {
                    selectedDutiesText.setText(selectedDuties);
                }
            }
        }
    }
    /**
     * Read-only list of saved duties for the confirmation state; each row is a fresh text view,
     * numbered from 1.
     */
    protected class DutyListAdapter extends BaseAdapter {

        private final List<Duty> duties;

        public DutyListAdapter(List<Duty> duties) {
            this.duties = duties;
        }

        @Override
        public int getCount() {
            return duties.size();
        }

        public Duty getDuty(int index) {
            return duties.get(index);
        }

        @Override
        public Object getItem(int i) {
            return getDuty(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            final Context context = parent.getContext();
            Duty duty = getDuty(position);

            TRTextView view = new TRTextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int padding = context.getResources().getDimensionPixelSize(R.dimen.list_extra_padding);
            view.setLayoutParams(params);
            // Only the first row gets top padding; the rows are spaced by their bottom padding.
            view.setPadding(padding, position == 0? padding : 0, padding, padding);
            view.setTextColor(context.getResources().getColor(R.color.white));
            view.setTextSize(16);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Example: the second duty, named X, reads "2. X " followed by the connector and the
            // date, which are coloured and shrunk to 80% together.
            builder.append(String.format("%d. %s ", position + 1, duty.name));
            int start = builder.length();
            builder.append(lang.getString(R.string.on).toLowerCase()).append(" ");
            builder.append(DateUtils.formatDateTime(context, duty.event.getDateAndTime().getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                            | DateUtils.FORMAT_ABBREV_MONTH));

            builder.setSpan(new ForegroundColorSpan(context.getResources()
                            .getColor(R.color.required_text)),
                    start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new RelativeSizeSpan(0.8f), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            view.setText(builder);
            return view;
        }
    }

}
