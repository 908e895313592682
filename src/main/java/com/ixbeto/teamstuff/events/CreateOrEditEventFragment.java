/*
 * Builds or edits a game or training event in a dialog fragment. The team, season, date, time,
 * duration, arrival period, location, timezone, opposition or session name, instructions and an
 * optional notification all go into one EventAboutUpdateRequest, which is sent when the user
 * saves. onCreate seeds that request from the arguments, plus an untouched copy when editing;
 * onCreateView wires each field; onResume either applies a known team or shows a team picker.
 * Choosing a team loads seasons, locations, oppositions and, for games, predicted values, which
 * are applied through the same callbacks the pickers use. Every edit ends in refreshForm, which
 * recomputes whether a notification may be sent and re-evaluates the save action.
 */
package com.ixbeto.teamstuff.events;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.dialogs.DatePickerFragment;
import com.ixbeto.teamstuff.dialogs.DurationPickerFragment;
import com.ixbeto.teamstuff.dialogs.TimePickerDialogFragment;
import com.ixbeto.teamstuff.dialogs.TimezonePickerDialogFragment;
import com.ixbeto.teamstuff.location.PickLocationActivity;
import com.ixbeto.teamstuff.model.Season;
import com.ixbeto.teamstuff.model.Team;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.model.data.Location;
import com.ixbeto.teamstuff.service.HttpCacheService;
import com.ixbeto.teamstuff.service.helper.ParallelJobTask;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.helper.TeamstuffService;
import com.ixbeto.teamstuff.service.request.EventAboutUpdateRequest;
import com.ixbeto.teamstuff.service.request.EventDeleteRequest;
import com.ixbeto.teamstuff.service.resources.EventService;
import com.ixbeto.teamstuff.service.resources.TeamService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.TeamsResponse;
import com.ixbeto.teamstuff.teams.adapters.TeamAdapter;
import com.ixbeto.teamstuff.ui.BackstackDialogFragment;
import com.ixbeto.teamstuff.ui.DelayedAutoCompleteTextView;
import com.ixbeto.teamstuff.ui.MapView;
import com.ixbeto.teamstuff.ui.TRCheckBox;
import com.ixbeto.teamstuff.ui.TRRadioButton;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.ui.dialog.AsyncProgressDialog;
import com.ixbeto.teamstuff.util.ActivityNavigator;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.DurationFormatter;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.ixbeto.teamstuff.util.ViewHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Serves as the listener for the date, time, duration and timezone pickers. The arrival picker
 * reuses DurationPickerFragment, so it gets an inline listener instead, keeping arrival values out
 * of onDurationSet.
 */
public class CreateOrEditEventFragment extends BackstackDialogFragment
        implements TimePickerDialog.OnTimeSetListener, DatePickerFragment.DateSelectedListener,
        DurationPickerFragment.DurationSelectedListener, TimezonePickerDialogFragment.OnTimezoneSelectedListener {

    /**
     * Bundle key for the only value this fragment writes to saved state, the selected team.
     * Everything else is rebuilt from the fragment arguments in onCreate.
     */
    private static final String TEAM_INSTANCE_STATE = "TEAM_INSTANCE_STATE";
    /**
     * The same tag is used to show the timezone dialog and to look it up in onResume, so a dialog
     * still on screen is not followed by a second lookup.
     */
    private static final String TIMEZONE_DIALOG_FRAGMENT = "TimezoneDialogFragment";
    /**
     * HTTP cache tags cleared in onDestroy. The team-specific tag is TEAMS followed by the team
     * id, so a team with id "42" gives "teams42".
     */
    private static final String SEASONS = "seasons";
    private static final String OPPOSITIONS = "oppositions";
    private static final String LOCATIONS = "locations";
    private static final String TEAMS = "teams";
    /**
     * Request code used to start PickLocationActivity, matched in onActivityResult before the
     * picked location is read.
     */
    private static final int PICK_LOCATION_REQUEST_CODE = 6026;

    /**
     * Host activity callback, assigned in onAttach only when the activity implements
     * EventFormListener. It is null otherwise and after onDetach, so every use checks for null
     * first.
     */
    private EventFormListener listener;
    private boolean isTraining;
    private TeamAdapter teamAdapter;
    private Team team;

    /**
     * Holds the event's date and time in the event timezone. Date picks change only year, month
     * and day; time picks change only hour and minute, so each picker keeps the other's part.
     */
    private Calendar eventCalendar;
    /**
     * Date predicted by the team service, created lazily in loadTeamData. onDateSelected compares
     * against it to tell whether the current date is still the predicted one.
     */
    private Calendar predictedCalendar;

    /**
     * Both use -1 for "no prediction yet". The display code checks for values of zero or more
     * before showing them.
     */
    private int predictedDuration = -1;
    private int predictedArrivalPeriod = -1;

    /**
     * True while the chosen date or duration equals the prediction. loadTeamData then keeps
     * refreshing those values when another team is chosen; once the user picks something
     * different, predictions no longer overwrite it.
     */
    private boolean dateMatchesPredicted = false;
    private boolean durationMatchesPredicted = false;
    private boolean forcePredictedArrival = false;

    /**
     * Record which inputs have been chosen. isFormValid reads date, time, location and timezone;
     * the rest decide whether predictions may replace the current value.
     */
    private boolean timeSet = false;
    private boolean dateSet = false;
    private boolean durationSet = false;
    private boolean arrivalSet = false;
    private boolean locationSet = false;
    private boolean timezoneSet = false;

    /**
     * notificationAllowed mirrors whether the notification checkbox is offered; when editing, it
     * also gates the save action. notificationEnabled tracks whether that checkbox is ticked.
     */
    private boolean notificationAllowed = false;
    private boolean notificationEnabled = false;
    private boolean isEditing = false;

    /**
     * Id of the event being edited. It stays null for a new event and is passed to the save and
     * delete calls.
     */
    private String eventId = null;
    private String userId;

    private Season season;
    /**
     * eventRequest collects every edit and is what gets sent. originalRequest is set only when
     * editing; it is compared against eventRequest to detect changes and feeds the delete dialog
     * text.
     */
    private EventAboutUpdateRequest eventRequest;
    private EventAboutUpdateRequest originalRequest;
    private TranslationManager resources;
    private AsyncProgressDialog loadingDialog;

    /**
     * Set in onActivityResult so that the next onResume does not reselect the team or restart the
     * timezone lookup after returning from the location picker.
     */
    private boolean returningFromPicker = false;

    /**
     * The host activity implements this. onEventSaved receives the result returned by the create
     * or save call, and onEventDeleted fires after a successful delete.
     */
    public interface EventFormListener {
        void onEventSaved(Event event);
        void onEventDeleted();
    }

    /**
     * Creates a blank form. "event_type" carries the training flag, which decides between the
     * training and game layouts.
     */
    public static CreateOrEditEventFragment newInstance(boolean isTraining) {
        CreateOrEditEventFragment dialog = new CreateOrEditEventFragment();
        Bundle args = new Bundle();

        args.putBoolean("event_type", isTraining);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Preselects a team. onResume then applies it through selectTeam instead of showing the team
     * list.
     */
    public static CreateOrEditEventFragment newInstanceForTeam(boolean isTraining, Team team) {
        CreateOrEditEventFragment dialog = new CreateOrEditEventFragment();
        Bundle args = new Bundle();

        args.putBoolean("event_type", isTraining);
        args.putParcelable("event_team", team);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Opens the form in edit mode. onCreate copies the event into both requests and marks every
     * input as already set.
     */
    public static CreateOrEditEventFragment newInstanceForEvent(Event event, boolean isTraining) {
        CreateOrEditEventFragment dialog = new CreateOrEditEventFragment();
        Bundle args = new Bundle();

        args.putBoolean("event_type", isTraining);
        args.putParcelable("event_data", event);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Creates a new event with the date prefilled. onCreate marks dateSet, but the time still has
     * to be chosen.
     */
    public static CreateOrEditEventFragment newInstanceForDate(Date date, boolean isTraining) {
        CreateOrEditEventFragment dialog = new CreateOrEditEventFragment();
        Bundle args = new Bundle();

        args.putBoolean("event_type", isTraining);
        args.putSerializable("date_data", date);

        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Invalidates the options menu so that onPrepareOptionsMenu re-evaluates whether the save
     * action is enabled.
     */
    public void refreshOptionsMenu() {
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.form_action_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (isEditing) {
            boolean valid = notificationAllowed;

            menu.findItem(R.id.action_complete).setEnabled(valid);
        }
        else {
            menu.findItem(R.id.action_complete).setEnabled(isFormValid());
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu action reuses the same listener as a save button would. The listener does not
        // read the view it receives, so a null action view is harmless.
        if (item.getItemId() == R.id.action_complete) {
            saveClickListener.onClick(item.getActionView());
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(TEAM_INSTANCE_STATE, team);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            team = savedInstanceState.getParcelable(TEAM_INSTANCE_STATE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Event event = null;
        Date dateData = null;

        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        resources = TranslationManager.getInstance(getActivity());
        eventCalendar = Calendar.getInstance();
        eventCalendar.clear();

        // The signed-in user's id, reused for location lookups, the team filter in loadTeams and
        // the predicted-data load.
        userId = Preferences.getInstance(getActivity()).getCredentials().id;

        if (getArguments() != null) {
            isTraining = getArguments().getBoolean("event_type");
            event = getArguments().getParcelable("event_data");
            team = getArguments().getParcelable("event_team");
            dateData = (Date) getArguments().getSerializable("date_data");
        }
        else {
            isTraining = false;
        }

        // An edited event counts as fully specified. All six flags are set, so isFormValid passes
        // at once and predictions are not applied over the stored values.
        if (event != null) {
            eventCalendar.setTimeZone(TimeZone.getTimeZone(event.getTimezone()));
            eventCalendar.setTime(event.getDateAndTime());
            originalRequest = new EventAboutUpdateRequest(event);
            eventRequest = new EventAboutUpdateRequest(event, event.getTimezone());
            team = event.getTeam();
            isEditing = true;
            timezoneSet = locationSet = timeSet = dateSet = durationSet = arrivalSet = true;
            eventId = event.getId();
        }
        else {
            // A new event starts with both the local and the event timezone set to the device
            // zone. A later location choice can replace the event timezone through
            // resolveTimezone.
            eventCalendar.setTimeZone(TimeZone.getDefault());
            eventRequest = new EventAboutUpdateRequest(isTraining);
            eventRequest.setLocalTimezone(TimeZone.getDefault().getID());
            eventRequest.setEventTimezone(TimeZone.getDefault().getID());
            if (dateData != null) {
                eventCalendar.setTime(dateData);
                eventRequest.setDateAndTime(eventCalendar.getTime());
                dateSet = true;
            }
            else {
                eventCalendar.setTime(new Date());
            }
        }

        // One non-cancelable progress dialog is shared by every network call in this fragment.
        // Each call shows it and dismisses it from its onResponse.
        loadingDialog = new AsyncProgressDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(resources.getString(R.string.loading));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_event, container, false);

        setupTeamPicker(view);
        setupDateTimeFields(view);
        setupLocationFields(view);
        setupNotificationField(view);
        setupSeasonField(view);
        setupInstructionsField(view);
        setupOppositionField(view, isTraining);
        setupSessionNameField(view, isTraining);
        setupGameTypeField(view, isTraining);
        setupDeleteButton(view);

        refreshForm(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        View view = getView();

        if (!returningFromPicker) {
            if (team != null) {
                selectTeam(view, team);
            }
            else {
                showTeamPicker(view);
            }

            // A location chosen without a resolved timezone restarts the lookup, unless the
            // timezone dialog from an earlier lookup is still showing.
            if (locationSet && !timezoneSet) {
                Fragment tzFragment = getActivity().getSupportFragmentManager().findFragmentByTag(TIMEZONE_DIALOG_FRAGMENT);
                if (tzFragment == null) {
                    resolveTimezone(eventRequest.getName(), eventRequest.getLocationData());
                }
            }
        }

        returningFromPicker = false;
        // Tracked on every resume, including in edit mode, under the add-screen names.
        AnalyticsTracker.INSTANCE.trackScreen(isTraining ? "Add Training" : "Add Game", getContext().getApplicationContext());
    }

    @Override
    public void onDestroy() {
        HttpCacheService.clearByTag(getActivity(), SEASONS);
        HttpCacheService.clearByTag(getActivity(), OPPOSITIONS);
        HttpCacheService.clearByTag(getActivity(), LOCATIONS);
        if (team != null) {
            HttpCacheService.clearByTag(getActivity(), TEAMS + team.id);
        }

        super.onDestroy();
    }

    /**
     * Applies a team to the form. Season and opposition adapters are rebuilt when the team changes
     * or none is set yet. A change of team also clears the season and opposition, because they
     * belong to the old team. The team is then stored, its data is loaded, and the team header is
     * shown. The equality checks must run before team is reassigned, since they compare against
     * the previous team.
     */
    private void selectTeam(View view, Team newTeam) {
        TextView teamText = view.findViewById(R.id.event_edit_team_text);
        ViewSwitcher teamSwitcher = view.findViewById(R.id.event_edit_team_picker);
        DelayedAutoCompleteTextView seasonField = view.findViewById(R.id.event_edit_season);
        DelayedAutoCompleteTextView oppositionField = view.findViewById(R.id.event_edit_opposition);

        // season and opposition adapters
        if (!newTeam.equals(team) || seasonField.getAdapter() == null) {
            seasonField.setAdapter(new SeasonAdapter(getActivity(), newTeam.id));
        }
        if (!newTeam.equals(team) || oppositionField.getAdapter() == null) {
            oppositionField.setAdapter(new OppositionAdapter(getActivity(), newTeam.id));
        }

        if (!newTeam.equals(team)) {
            eventRequest.setSeasonData(newTeam.id, "");
            eventRequest.setOpposition(null);

            seasonField.setText("");
            oppositionField.setText("");
        }

        // Makes sure the request always carries a season: the remembered season if there is one,
        // otherwise an empty-named season for this team id.
        if (eventRequest.getSeason() == null) {
            if (season != null) {
                eventRequest.setSeasonData(season);
            } else {
                eventRequest.setSeasonData(newTeam.id, "");
            }
        }

        team = newTeam;

        teamText.setText(team.name);
        loadTeamData(userId, team);
        refreshForm(view);

        // show team + season section
        teamSwitcher.setDisplayedChild(0);
    }

    /**
     * Shows the team list, disables every other field until a team is chosen, and starts the team
     * request. loadTeamData re-enables the fields once a team's data has arrived.
     */
    private void showTeamPicker(View view) {
        ListView teamList = view.findViewById(R.id.event_edit_team_list);
        ViewSwitcher teamSwitcher = view.findViewById(R.id.event_edit_team_picker);

        // show team picker section
        teamSwitcher.setDisplayedChild(1);

        // ensure other fields are disabled
        setFieldsEnabled(view, false);

        // load the list of teams
        loadTeams(teamList);
    }

    /**
     * Toggles every editable field and its title together. A null view means the view was torn
     * down while a request was running, and the method returns quietly.
     */
    private void setFieldsEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }

        view.findViewById(R.id.event_edit_season).setEnabled(enabled);
        view.findViewById(R.id.event_edit_season_title).setEnabled(enabled);
        view.findViewById(R.id.event_edit_home).setEnabled(enabled);
        view.findViewById(R.id.event_edit_away).setEnabled(enabled);
        view.findViewById(R.id.event_edit_bye).setEnabled(enabled);
        view.findViewById(R.id.event_edit_duration_title).setEnabled(enabled);
        view.findViewById(R.id.event_edit_duration).setEnabled(enabled);
        view.findViewById(R.id.event_edit_arrival_title).setEnabled(enabled);
        view.findViewById(R.id.event_edit_arrival).setEnabled(enabled);
        view.findViewById(R.id.event_edit_time_title).setEnabled(enabled);
        view.findViewById(R.id.event_edit_time).setEnabled(enabled);
        view.findViewById(R.id.event_edit_date_title).setEnabled(enabled);
        view.findViewById(R.id.event_edit_date).setEnabled(enabled);
        view.findViewById(R.id.event_edit_opposition_title).setEnabled(enabled);
        view.findViewById(R.id.event_edit_opposition).setEnabled(enabled);
        view.findViewById(R.id.event_edit_sessionname_title).setEnabled(enabled);
        view.findViewById(R.id.event_edit_sessionname).setEnabled(enabled);
        view.findViewById(R.id.event_edit_location_where_title).setEnabled(enabled);
        view.findViewById(R.id.event_edit_location_where_name).setEnabled(enabled);
        view.findViewById(R.id.event_edit_location_where_detail).setEnabled(enabled);
        view.findViewById(R.id.event_edit_location_court_title).setEnabled(enabled);
        view.findViewById(R.id.event_edit_location_court).setEnabled(enabled);
        view.findViewById(R.id.event_edit_instructions_title).setEnabled(enabled);
        view.findViewById(R.id.event_edit_instructions).setEnabled(enabled);
        view.findViewById(R.id.event_edit_notification_enabler).setEnabled(enabled);
        view.findViewById(R.id.event_edit_notification_title).setEnabled(enabled);
        view.findViewById(R.id.event_edit_notification).setEnabled(enabled);
    }

    /**
     * Binds the team list and header. In edit mode, tapping the team name does nothing, because an
     * existing event's team cannot be changed. The adapter is created once and reused if the view
     * is rebuilt.
     */
    private void setupTeamPicker(View view) {
        TRTextView teamHeader = view.findViewById(R.id.event_edit_team_header);
        TextView teamText = view.findViewById(R.id.event_edit_team_text);
        ListView teamList = view.findViewById(R.id.event_edit_team_list);

        if (isTraining) {
            teamHeader.setFormattedText(R.string.event_edit_team_header_training);
        }
        else {
            teamHeader.setFormattedText(R.string.event_edit_team_header_game);
        }

        if (teamAdapter == null) {
            teamAdapter = new TeamAdapter(getActivity(), android.R.layout.simple_list_item_1);
        }

        teamList.setAdapter(teamAdapter);

        if (Build.VERSION.SDK_INT >= 9) {
            teamList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        teamText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEditing) {
                    showTeamPicker(view);
                }
            }
        });

        teamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Team selectedTeam = (Team)parent.getItemAtPosition(position);
                selectTeam(view, selectedTeam);
            }
        });

        // Keeps scroll gestures inside the list. On touch down the parent is told not to
        // intercept, on touch up it may intercept again, and the event is handled directly by the
        // list, whose own item clicks still fire.
        teamList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Fills the date, time, duration and arrival fields from the request or from predictions,
     * aligns them, and attaches their pickers. The arrival field exists only for games and is
     * hidden for training.
     */
    private void setupDateTimeFields(View view) {
        final TRTextView timeView = view.findViewById(R.id.event_edit_time);
        final TRTextView dateView = view.findViewById(R.id.event_edit_date);
        final TRTextView durationView = view.findViewById(R.id.event_edit_duration);
        final TRTextView arrivalView = view.findViewById(R.id.event_edit_arrival);
        TRTextView arrivalTitleView = view.findViewById(R.id.event_edit_arrival_title);

        arrivalView.setVisibility(isTraining ? View.GONE : View.VISIBLE);
        arrivalTitleView.setVisibility(isTraining ? View.GONE : View.VISIBLE);

        // Only values the user or the edited event has set are shown, formatted in the calendar's
        // timezone. For an event stored at 18:00 in another zone, the time shows 18:00 even when
        // the device zone differs.
        if (eventCalendar != null && (dateSet || timeSet)) {
            if (dateSet) {
                dateView.setText(TeamstuffUtilsKt.formatDate(eventCalendar.getTime(), createDateFormat()));
                eventRequest.setDateAndTime(eventCalendar.getTime());
            }
            if (timeSet) {
                SimpleDateFormat formatter = (SimpleDateFormat)DateFormat.getTimeFormat(getContext());
                formatter.setTimeZone(eventCalendar.getTimeZone());

                timeView.setText(TeamstuffUtilsKt.formatDate(eventCalendar.getTime(), formatter));
                eventRequest.setDateAndTime(eventCalendar.getTime());
            }
        }

        // A chosen duration wins over a predicted one. If neither exists, the field keeps whatever
        // text the layout provides.
        if (eventRequest.getDuration() >= 0 && durationSet) {
            durationView.setText(DurationFormatter.fromSeconds(eventRequest.getDuration()).format(getContext(), R.string.none));
        }
        else if (predictedDuration >= 0) {
            durationView.setText(DurationFormatter.fromSeconds(predictedDuration).format(getContext(), R.string.none));
        }

        // A chosen arrival period wins, then a prediction. Otherwise zero is shown, which
        // setArrivalText renders as arriving at game time.
        if (eventRequest.getArrivalPeriod() >= 0 && arrivalSet) {
            setArrivalText(arrivalView, eventRequest.getArrivalPeriod());
            durationView.setText(DurationFormatter.fromSeconds(eventRequest.getDuration()).format(getContext(), R.string.none));
        }
        else if (predictedArrivalPeriod >= 0) {
            setArrivalText(arrivalView, predictedArrivalPeriod);
        }
        else {
            setArrivalText(arrivalView, 0);
        }

        // align the date, time, duration and arrival fields to the one furthest to the right
        view.post(new Runnable() {
            @Override
            public void run() {
                if (timeView.getLeft() == dateView.getLeft() &&
                    timeView.getLeft() == durationView.getLeft() &&
                    (isTraining || timeView.getLeft() == arrivalView.getLeft())) {
                    return;
                }

                int left = dateView.getLeft();
                View dominantView = dateView;
                if (timeView.getLeft() > left) {
                    left = timeView.getLeft();
                    dominantView = timeView;
                }
                if (durationView.getLeft() > left) {
                    left = durationView.getLeft();
                    dominantView = durationView;
                }
                if (!isTraining && arrivalView.getLeft() > left) {
                    left = arrivalView.getLeft();
                    dominantView = arrivalView;
                }

                // A left of zero means the views have no position yet, so nothing is changed.
                // Before the API level that has removeRule, the old rule is cleared by adding it
                // with anchor 0, and the new anchor is then added.
                if (left > 0) {
                    if (dominantView != dateView) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dateView.getLayoutParams();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            params.removeRule(RelativeLayout.ALIGN_LEFT);
                        } else {
                            params.addRule(RelativeLayout.ALIGN_LEFT, 0);
                        }
                        params.addRule(RelativeLayout.ALIGN_LEFT, dominantView.getId());
                        dateView.setLayoutParams(params);
                    }
                    if (dominantView != timeView) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) timeView.getLayoutParams();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            params.removeRule(RelativeLayout.ALIGN_LEFT);
                        } else {
                            params.addRule(RelativeLayout.ALIGN_LEFT, 0);
                        }
                        params.addRule(RelativeLayout.ALIGN_LEFT, dominantView.getId());
                        timeView.setLayoutParams(params);
                    }
                    if (dominantView != durationView) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) durationView.getLayoutParams();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            params.removeRule(RelativeLayout.ALIGN_LEFT);
                        } else {
                            params.addRule(RelativeLayout.ALIGN_LEFT, 0);
                        }
                        params.addRule(RelativeLayout.ALIGN_LEFT, dominantView.getId());
                        durationView.setLayoutParams(params);
                    }
                    if (dominantView != arrivalView) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) arrivalView.getLayoutParams();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            params.removeRule(RelativeLayout.ALIGN_LEFT);
                        } else {
                            params.addRule(RelativeLayout.ALIGN_LEFT, 0);
                        }
                        params.addRule(RelativeLayout.ALIGN_LEFT, dominantView.getId());
                        arrivalView.setLayoutParams(params);
                    }
                }
            }
        });

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date picker on the current calendar value. The result comes back
                // through onDateSelected.
                DatePickerFragment dialog = DatePickerFragment.newInstance(1, eventCalendar);
                dialog.setListener(CreateOrEditEventFragment.this);
                dialog.show(getActivity().getSupportFragmentManager(), "DatePicker");
            }
        });

        timeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialogFragment dialog;

                // Before a time has been chosen, the picker opens at 12:00 instead of the
                // placeholder time held in the calendar.
                if (timeSet) {
                    dialog = TimePickerDialogFragment.newInstance(eventCalendar);
                } else {
                    dialog = TimePickerDialogFragment.newInstance(12, 0);
                }

                dialog.setOnTimeSetListener(CreateOrEditEventFragment.this);
                dialog.show(getActivity().getSupportFragmentManager(), "TimePicker");
            }
        });

        durationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DurationPickerFragment dialog;

                // Opens at the chosen duration, or at the prediction, which may still be -1 if
                // none has arrived. The result comes back through onDurationSet.
                if (durationSet) {
                    dialog = DurationPickerFragment.newInstance(10,
                        eventRequest.getDuration());
                }
                else {
                    dialog = DurationPickerFragment.newInstance(10,
                            predictedDuration);
                }

                dialog.setListener(CreateOrEditEventFragment.this);
                dialog.show(getActivity().getSupportFragmentManager(), "ArrivalPicker");
            }
        });

        arrivalView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Splits the current or predicted arrival period in seconds into days, hours and
                // minutes for the picker. The inline listener sends the result to
                // setArrivalPeriod, not onDurationSet, so the event duration is left alone.
                DurationFormatter.Duration duration =
                        DurationFormatter.fromSeconds(arrivalSet ? eventRequest.getArrivalPeriod() : predictedArrivalPeriod);

                DurationPickerFragment dialog = DurationPickerFragment.newInstance(duration.days, duration.hours, duration.minutes,
                        5, 0, 12, 59);
                dialog.setListener(new DurationPickerFragment.DurationSelectedListener() {
                    @Override
                    public void onDurationSet(int type, int durationInSeconds) {
                        setArrivalPeriod(durationInSeconds);
                    }
                });

                dialog.show(getActivity().getSupportFragmentManager(), "DurationPicker");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        returningFromPicker = true;
        if (requestCode == PICK_LOCATION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            setLocation(data.<Location>getParcelableExtra(PickLocationActivity.Companion.getResultKey()));
        }
    }

    /**
     * Shows the stored location and map. Tapping the name or the address opens the location picker
     * for the current team; the result arrives in onActivityResult. team must already be set when
     * tapped, which holds because the fields stay disabled until a team is chosen.
     */
    private void setupLocationFields(View view) {
        TRTextView locationName = view.findViewById(R.id.event_edit_location_where_name);
        TextView locationDetail = view.findViewById(R.id.event_edit_location_where_detail);
        EditText locationCourt = view.findViewById(R.id.event_edit_location_court);
        MapView map = view.findViewById(R.id.event_edit_location_map);

        map.setMapNotFoundDrawable(R.drawable.map_not_found);

        if (eventRequest.getLocationName() != null) {
            locationName.setText(eventRequest.getLocationName());
        }
        if (eventRequest.getLocationAddress() != null) {
            locationDetail.setText(eventRequest.getLocationAddress());
        }
        if (eventRequest.getLocationDetails() != null) {
            locationCourt.setText(eventRequest.getLocationDetails());
        }

        if (eventRequest.getLocationData() != null) {
            map.setLocation(eventRequest.getLocationData(), eventRequest.getLocationAddress());
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventRequest != null) {
                    Intent intent = PickLocationActivity.Companion.createPickIntent(getContext(), userId, team.id);
                    ActivityNavigator.startForResult(CreateOrEditEventFragment.this, intent, PICK_LOCATION_REQUEST_CODE);
                }
            }
        };
        locationName.setOnClickListener(listener);
        locationDetail.setOnClickListener(listener);

        // The tag records that a watcher is already attached, so building the field again does not
        // stack a second one.
        if (locationCourt.getTag() == null) {
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Court details are recorded only while the field is enabled, the request
                    // already holds non-null details, and the text really differs. The last check
                    // avoids extra refreshes when setLocation writes the same text.
                    if (locationCourt.isEnabled() && eventRequest != null &&
                            eventRequest.getLocationDetails() != null &&
                            !eventRequest.getLocationDetails().equals(s.toString())) {
                        eventRequest.setLocationDetails(s.toString());
                        refreshForm(view);
                    }
                }
            };

            locationCourt.setTag(textWatcher);
            locationCourt.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Sets up the season autocomplete. Suggestions start after one typed character. Typed text is
     * matched to a known season where possible and otherwise stored as a new season name for the
     * team.
     */
    private void setupSeasonField(View view) {
        final DelayedAutoCompleteTextView seasonField = view.findViewById(R.id.event_edit_season);
        ProgressBar seasonLoading = view.findViewById(R.id.event_edit_season_progress);

        if (season != null) {
            seasonField.setText(season.name);
        }
        else if (eventRequest.getSeason() != null) {
            seasonField.setText(eventRequest.getSeason().name);
        }

        seasonField.setLoadingIndicator(seasonLoading);
        seasonField.setThreshold(1);

        if (seasonField.getTag() == null) {
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // ignore
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // ignore
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text put in by choosing a suggestion is skipped here, because the item click
                    // listener handles it. The lookup order is the remembered season by exact
                    // name, then the adapter's index of that name, then a free-text season for the
                    // current team. For example, typing a name found at adapter position 2 makes
                    // getSeason(2) the remembered season.
                    if (!seasonField.isPerformingCompletion() && seasonField.isEnabled() && eventRequest != null) {
                        if (season != null && TextUtils.equals(season.name, s.toString())) {
                            eventRequest.setSeasonData(season);
                        } else {
                            SeasonAdapter adapter = (SeasonAdapter) seasonField.getAdapter();
                            int position;
                            if (seasonField.getAdapter() != null && (position = adapter.indexOfSeason(s.toString())) != -1) {
                                season = adapter.getSeason(position);
                                eventRequest.setSeasonData(season);
                            } else if (team != null) {
                                eventRequest.setSeasonData(team.id, s.toString());
                            }
                        }
                        refreshForm(view);
                    }
                }
            };

            seasonField.setTag(textWatcher);
            seasonField.addTextChangedListener(textWatcher);
        }

        // A chosen suggestion becomes the remembered season. selectTeam and the text watcher reuse
        // it when the typed text still matches its name.
        seasonField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                if (seasonField.isEnabled()) {
                    Season newSeason = (Season) parent.getItemAtPosition(position);
                    season = newSeason;
                    if (eventRequest != null) {
                        eventRequest.setSeasonData(newSeason);
                        refreshForm(view);
                    }
                }
            }
        });

        seasonField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                if (seasonField.isEnabled()) {
                    Season newSeason = (Season) parent.getItemAtPosition(position);
                    season = newSeason;
                    if (eventRequest != null) {
                        eventRequest.setSeasonData(newSeason);
                        refreshForm(view);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Shows any stored instructions. The touch listener lets the multi-line field scroll itself
     * instead of the surrounding container until the finger lifts; returning false keeps normal
     * text handling.
     */
    private void setupInstructionsField(View view) {
        final EditText instructions = view.findViewById(R.id.event_edit_instructions);

        if (eventRequest.getSpecialInstructions() != null) {
            instructions.setText(eventRequest.getSpecialInstructions());
        }

        instructions.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.event_edit_instructions) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        if (instructions.getTag() == null) {
            instructions.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit is copied into the request while the field is enabled, and
                    // refreshForm re-checks whether the event now differs from the original.
                    if (eventRequest != null && instructions.isEnabled()) {
                        eventRequest.setSpecialInstructions(s.toString());
                        refreshForm(view);
                    }
                }
            });
        }
    }

    /**
     * The notification text box stays hidden until the checkbox is ticked, and the checkbox itself
     * is shown only when notificationAllowed is true. Unticking clears the request's notification
     * text so that none is sent.
     */
    private void setupNotificationField(View view) {
        final EditText notification = view.findViewById(R.id.event_edit_notification);
        final TRCheckBox enabler = view.findViewById(R.id.event_edit_notification_enabler);
        final View notificationTitleGroup = view.findViewById(R.id.event_edit_notification_group);

        notificationTitleGroup.setVisibility(View.GONE);

        enabler.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // updateNotificationText fills the box with a generated message whenever the box
                // is opened, which replaces any text typed earlier.
                updateNotificationText(isChecked, view);

                if (!isChecked && eventRequest != null) {
                    eventRequest.setNotificationText(null);
                }
            }
        });

        // On first build notificationAllowed is still false, so this restores the checkbox only
        // when the view is rebuilt after refreshForm has allowed notifications.
        if (notificationAllowed) {
            enabler.setVisibility(View.VISIBLE);

            if (notificationEnabled) {
                enabler.setChecked(true);
                notificationTitleGroup.setVisibility(View.VISIBLE);
                notification.setText(eventRequest.notificationText);
            }
        }
        else {
            enabler.setVisibility(View.GONE);
        }

        notification.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.event_edit_notification) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        if (notification.getTag() == null) {
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // ignore
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // ignore
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text is copied only while the checkbox is ticked. Text left in a hidden box
                    // therefore never reaches the request.
                    if (notification.isEnabled() && enabler.isChecked() && eventRequest != null) {
                        eventRequest.setNotificationText(s.toString());
                    }
                }
            };

            notification.setTag(textWatcher);
            notification.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Used only for games. It offers opposition suggestions after one character and stores the
     * picked or typed name. For training, the group is hidden and the field disabled, so its
     * listeners never update the request.
     */
    private void setupOppositionField(final View view, boolean isTraining) {
        final DelayedAutoCompleteTextView opposition = view.findViewById(R.id.event_edit_opposition);
        final View oppGroup = view.findViewById(R.id.event_edit_opposition_group);
        ProgressBar oppLoading = view.findViewById(R.id.event_edit_opposition_progress);

        if (!isTraining) {
            oppGroup.setVisibility(View.VISIBLE);
            opposition.setLoadingIndicator(oppLoading);
            opposition.setThreshold(1);
            if (eventRequest.getOpposition() != null) {
                opposition.setText(eventRequest.getOpposition());
            }
            opposition.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    if (opposition.isEnabled()) {
                        String newOpp = (String) parent.getItemAtPosition(position);
                        if (eventRequest != null) {
                            eventRequest.setOpposition(newOpp);
                            refreshForm(view);
                        }
                    }
                }
            });
            opposition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                    if (opposition.isEnabled()) {
                        String newOpp = (String) parent.getItemAtPosition(position);
                        if (eventRequest != null) {
                            eventRequest.setOpposition(newOpp);
                            refreshForm(view);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            if (opposition.getTag() == null) {
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // ignore
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // ignore
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Text put in by choosing a suggestion is skipped because the item
                        // listeners store it. Text equal to the stored opposition is skipped too,
                        // so setting text from code does not trigger a refresh.
                        if (!opposition.isPerformingCompletion() && opposition.isEnabled() && eventRequest != null &&
                            !TextUtils.equals(s, eventRequest.getOpposition())) {
                            eventRequest.setOpposition(s.toString());
                            refreshForm(view);
                        }
                    }
                };

                opposition.setTag(textWatcher);
                opposition.addTextChangedListener(textWatcher);
            }
        } else {
            oppGroup.setVisibility(View.GONE);
            opposition.setEnabled(false);
        }
    }

    /**
     * Used only for training, where the session name is stored as the event name. For games the
     * field is hidden and disabled.
     */
    private void setupSessionNameField(View view, boolean isTraining) {
        final EditText sessionname = view.findViewById(R.id.event_edit_sessionname);
        final View sessionGroup = view.findViewById(R.id.event_edit_sessionname_group);

        if (isTraining) {
            if (eventRequest.getName() != null) {
                sessionname.setText(eventRequest.getName());
            }
            sessionGroup.setVisibility(View.VISIBLE);
            if (sessionname.getTag() == null) {
                TextWatcher textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // ignore
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // ignore
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (sessionname.isEnabled() && eventRequest != null && !TextUtils.equals(s, eventRequest.getName())) {
                            eventRequest.setName(s.toString());
                            refreshForm(view);
                        }
                    }
                };

                sessionname.setTag(textWatcher);
                sessionname.addTextChangedListener(textWatcher);
            }
        }
        else {
            sessionGroup.setVisibility(View.GONE);
            sessionname.setEnabled(false);
        }
    }

    /**
     * Used only for games. The home, away and bye flags are stored separately on the request, and
     * the group's radio behaviour decides which one is checked. Bye hides the time, duration,
     * opposition, instructions and location fields; isFormValid then needs only a date.
     */
    private void setupGameTypeField(View view, boolean isTraining) {
        final RadioGroup gameTypeGroup = view.findViewById(R.id.event_edit_season_type);

        if (!isTraining) {
            gameTypeGroup.setVisibility(View.VISIBLE);

            final TRRadioButton homeButton = view.findViewById(R.id.event_edit_home);
            final TRRadioButton awayButton = view.findViewById(R.id.event_edit_away);
            final TRRadioButton byeButton = view.findViewById(R.id.event_edit_bye);

            if (eventRequest.getGameHome()) {
                homeButton.setChecked(true);
            }
            else if (eventRequest.getGameAway()) {
                awayButton.setChecked(true);
            }
            else if (eventRequest.getGameBye()) {
                setGameFieldsHidden(true, view);
                byeButton.setChecked(true);
            }

            byeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setGameFieldsHidden(isChecked, view);
                    if (eventRequest != null) {
                        eventRequest.setGameBye(isChecked);
                        refreshForm(view);
                    }
                }
            });
            awayButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (eventRequest != null) {
                        eventRequest.setGameAway(isChecked);
                        refreshForm(view);
                    }
                }
            });
            homeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (eventRequest != null) {
                        eventRequest.setGameHome(isChecked);
                        refreshForm(view);
                    }
                    // Choosing home before any location is set fetches the team's locations and
                    // applies the first one flagged as home. setLocation then starts the timezone
                    // lookup. If no home location exists, nothing changes.
                    if (isChecked && !locationSet) {
                        loadingDialog.show();
                        TeamService.getLocationsForTeam(getActivity(), userId, team.id, false, new TeamstuffCallback<Location[]>() {
                            @Override
                            public void onSuccess(ServiceResponse<Location[]> response) {
                                super.onSuccess(response);
                                Location[] locations = response.result;
                                if (locations != null) {
                                    for (Location location : locations) {
                                        if (location.getHome()) {
                                            setLocation(location);
                                            break;
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onResponse(ServiceResponse<Location[]> response) {
                                super.onResponse(response);
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }
            });
        }
        else {
            gameTypeGroup.setVisibility(View.GONE);
            gameTypeGroup.setEnabled(false);
        }
    }

    /**
     * The delete option appears only when editing, because only then do eventId and
     * originalRequest exist for the delete dialog.
     */
    private void setupDeleteButton(View view) {
        View deleteButton = view.findViewById(R.id.delete_button_label);

        deleteButton.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(deleteClickListener);
    }

    /**
     * Acts only when the allowed state changes. The checkbox is unticked first, and its listener
     * clears any notification text; the checkbox is then shown or hidden. Repeated refreshes with
     * the same result therefore keep the user's text.
     */
    private void setNotificationVisible(boolean visible, View view) {
        if (visible != notificationAllowed) {
            ((TRCheckBox) view.findViewById(R.id.event_edit_notification_enabler)).setChecked(false);
            view.findViewById(R.id.event_edit_notification_enabler).setVisibility(visible ? View.VISIBLE : View.GONE);
            notificationAllowed = visible;
        }
    }

    /**
     * Shows or hides the fields a bye does not need. The date, arrival, season and notification
     * fields stay visible either way.
     */
    private void setGameFieldsHidden(boolean hidden, View view) {
        final TRTextView durationField = view.findViewById(R.id.event_edit_duration);
        final TRTextView durationFieldTitle = view.findViewById(R.id.event_edit_duration_title);
        durationField.setVisibility(hidden ? View.GONE : View.VISIBLE);
        durationFieldTitle.setVisibility(hidden ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.event_edit_time).setVisibility(hidden ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.event_edit_duration_title).setVisibility(hidden ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.event_edit_time_title).setVisibility(hidden ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.event_edit_duration).setVisibility(hidden ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.event_edit_opposition_group).setVisibility(hidden ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.event_edit_instructions_group).setVisibility(hidden ? View.GONE : View.VISIBLE);

        view.findViewById(R.id.event_edit_location_group).setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows or hides the notification box and, when showing it, fills in a template. Edit mode
     * uses the edit template and falls back to the training-session label for a missing name.
     * Creating uses the create template, where a game with no name gets an empty string. The date
     * is formatted in the event timezone.
     */
    private void updateNotificationText(boolean isChecked, View view) {
        view.findViewById(R.id.event_edit_notification_group).setVisibility(isChecked ? View.VISIBLE : View.GONE);
        notificationEnabled = isChecked;

        if (eventRequest != null && originalRequest != null && eventCalendar != null) {
            EditText notification = view.findViewById(R.id.event_edit_notification);
            notification.setText(String.format(
                    resources.getString(isTraining ?
                            R.string.event_about_edit_notification_text_training :
                            R.string.event_about_edit_notification_text_game),
                            TextUtils.isEmpty(eventRequest.getFormattedName()) ? resources.getString(R.string.training_session) : eventRequest.getFormattedName(),
                    TeamstuffUtilsKt.formatDate(eventCalendar.getTime(), createDateFormat())));
        }
        else if (eventRequest != null && eventCalendar != null) {
            EditText notification = view.findViewById(R.id.event_edit_notification);
            notification.setText(String.format(
                    resources.getString(isTraining ?
                            R.string.event_create_notification_text_training :
                            R.string.event_create_notification_text_game),
                            TextUtils.isEmpty(eventRequest.getFormattedName()) ? (isTraining ? resources.getString(R.string.training_session) : "") : eventRequest.getFormattedName(),
                    TeamstuffUtilsKt.formatDate(eventCalendar.getTime(), createDateFormat())));
        }
    }

    /**
     * A new formatter each call, set to the calendar's current timezone, so dates follow a
     * timezone picked later. The pattern gives, for example, "Saturday 05 Mar 2022".
     */
    private SimpleDateFormat createDateFormat() {
        SimpleDateFormat formatter = new SimpleDateFormat("EEEE dd MMM yyyy");
        formatter.setTimeZone(eventCalendar.getTimeZone());
        return formatter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (EventFormListener) activity;
        }
        catch (ClassCastException e) {
            Log.e("CreateOrEditEventFragment", e.getMessage());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDateSelected(int type, int year, int month, int day) {
        if (eventCalendar == null) {
            eventCalendar = Calendar.getInstance();
            eventCalendar.clear();
        }
        eventCalendar.set(Calendar.YEAR, year);
        eventCalendar.set(Calendar.MONTH, month);
        eventCalendar.set(Calendar.DAY_OF_MONTH, day);

        View view = getView();
        String prettyDate = TeamstuffUtilsKt.formatDate(eventCalendar.getTime(), createDateFormat());

        if (view != null) {
            TextView date = view.findViewById(R.id.event_edit_date);
            date.setText(prettyDate);
        }

        dateSet = true;
        dateMatchesPredicted = predictedCalendar != null &&
                predictedCalendar.get(Calendar.YEAR) == eventCalendar.get(Calendar.YEAR) &&
                predictedCalendar.get(Calendar.MONTH) == eventCalendar.get(Calendar.MONTH) &&
                predictedCalendar.get(Calendar.DAY_OF_MONTH) == eventCalendar.get(Calendar.DAY_OF_MONTH);
        if (eventRequest != null) {
            eventRequest.setDateAndTime(eventCalendar.getTime());
        }

        refreshForm(view);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (eventCalendar == null) {
            eventCalendar = Calendar.getInstance();
            eventCalendar.clear();
        }
        eventCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        eventCalendar.set(Calendar.MINUTE, minute);
        eventCalendar.set(Calendar.SECOND, 0);
        eventCalendar.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat timeFormatter = (SimpleDateFormat)DateFormat.getTimeFormat(getContext());
        timeFormatter.setTimeZone(eventCalendar.getTimeZone());
        String prettyTime = TeamstuffUtilsKt.formatDate(eventCalendar.getTime(), timeFormatter);

        View pickerView = getView();
        if (pickerView != null) {
            TextView time = pickerView.findViewById(R.id.event_edit_time);
            time.setText(prettyTime);
        }

        timeSet = true;
        if (eventRequest != null) {
            eventRequest.setDateAndTime(eventCalendar.getTime());
        }

        refreshForm(pickerView);
    }

    @Override
    public void onDurationSet(int type, int durationInSeconds) {
        View view = getView();
        String prettyTime = DurationFormatter.fromSeconds(durationInSeconds).format(getContext(), R.string.none);
        if (view != null) {
            TextView time = view.findViewById(R.id.event_edit_duration);
            time.setText(prettyTime);
        }

        durationSet = true;
        durationMatchesPredicted = predictedDuration == durationInSeconds;
        if (eventRequest != null) {
            eventRequest.setDurationInSeconds(durationInSeconds);
        }

        refreshForm(view);
    }

    /**
     * Copies every part of the picked location into the request and the visible fields. It then
     * marks the timezone as unresolved and starts resolveTimezone, so the form stays invalid until
     * the lookup or the user settles the timezone. Without a view, only the request and flags
     * change and no lookup starts; onResume then starts it.
     */
    public void setLocation(Location location) {
        if (eventRequest != null) {
            eventRequest.setLocationDetails(location.getLocationDetails());
            eventRequest.setLocationName(location.getLocationName());
            eventRequest.setLocationData(location.getLocationData());
            eventRequest.setAddress(location.getAddress());
            eventRequest.setCountry(location.getCountry());
        }

        locationSet = true;
        timezoneSet = false;
        View view = getView();
        if (view != null) {
            ((TRTextView) view.findViewById(R.id.event_edit_location_where_name)).setText(location.getLocationName());
            ((TextView) view.findViewById(R.id.event_edit_location_where_detail)).setText(location.getAddress());
            view.findViewById(R.id.event_edit_location_where_detail).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.event_edit_location_court)).setText(location.getLocationDetails());
            ((MapView) view.findViewById(R.id.event_edit_location_map)).setLocation(location.getLocationData(), location.getAddress());
            view.findViewById(R.id.event_edit_location_map).setVisibility(View.VISIBLE);
            resolveTimezone(location.getLocationName(), location.getLocationData());
            refreshForm(view);
        }
    }

    /**
     * Marks the arrival period as chosen, which also stops later predictions from replacing it.
     * Callers must run this only after onCreate has created eventRequest.
     */
    private void setArrivalPeriod(int periodInSeconds) {
        arrivalSet = true;
        eventRequest.setArrivalPeriod(periodInSeconds);

        View view = getView();
        if (view != null) {
            TRTextView arrivalText = view.findViewById(R.id.event_edit_arrival);
            setArrivalText(arrivalText, periodInSeconds);
            refreshForm(view);
        }
    }

    /**
     * Zero seconds shows the "arrive at game time" text. Any other value is formatted and followed
     * by the "before game" text; for example, 1800 seconds gives a 30-minute label.
     */
    private void setArrivalText(TRTextView arrivalView, int period) {
        if (period == 0) {
            arrivalView.setFormattedText(R.string.arrive_at_game_time);
        } else {
            arrivalView.setText(String.format("%s %s", DurationFormatter.fromSeconds(period).format(getContext(), true), resources.getString(R.string.before_game)));
        }
    }

    @Override
    public void onTimezoneSelected(String timezone) {
        timezoneSet = true;
        eventRequest.setEventTimezone(timezone);
        refreshForm(getView());
    }

    /**
     * Expects latlong as "lat,long". For example, "51.5,-0.12" splits into two parts and the
     * service is asked about that point at the event time. If the venue is not on the device's
     * time, the user chooses between the two zones in a non-cancelable dialog. If it is, or the
     * lookup fails, the device zone is kept. Input that is empty, has no comma, or splits into a
     * number of parts other than two falls through and keeps the device zone without a request.
     */
    public void resolveTimezone(final String venue, String latlong) {
        if (!TextUtils.isEmpty(latlong) && latlong.contains(",")) {
            String[] coords = latlong.split(",");
            if (coords.length == 2) {
                loadingDialog.show();
                TeamstuffService.getTimezone(getActivity(), coords[0], coords[1], eventCalendar.getTime(), TimeZone.getDefault().getID(), new TeamstuffCallback<com.ixbeto.teamstuff.model.TimeZone>() {
                    @Override
                    public void onSuccess(ServiceResponse<com.ixbeto.teamstuff.model.TimeZone> response) {
                        super.onSuccess(response);
                        if (response.result != null) {
                            if (!response.result.sameTime) {
                                FragmentManager manager = getActivity().getSupportFragmentManager();
                                TimezonePickerDialogFragment fragment =
                                        TimezonePickerDialogFragment.newInstance(venue,
                                                TimeZone.getDefault().getID(),
                                                response.result.id);
                                fragment.setListener(CreateOrEditEventFragment.this);
                                fragment.show(manager, TIMEZONE_DIALOG_FRAGMENT);
                                fragment.setCancelable(false);
                            } else {
                                timezoneSet = true;
                                if (eventRequest != null) {
                                    eventRequest.setEventTimezone(TimeZone.getDefault().getID());
                                    refreshForm(getView());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(ServiceResponse<com.ixbeto.teamstuff.model.TimeZone> response) {
                        timezoneSet = true;
                        if (eventRequest != null) {
                            eventRequest.setEventTimezone(TimeZone.getDefault().getID());
                        }
                        ToastHelper.showShortToast(getActivity(), R.string.generic_error_message);
                    }

                    @Override
                    public void onResponse(ServiceResponse<com.ixbeto.teamstuff.model.TimeZone> response) {
                        super.onResponse(response);
                        loadingDialog.dismiss();
                    }
                });
                return;
            }
        }
        timezoneSet = true;
        if (eventRequest != null) {
            eventRequest.setEventTimezone(TimeZone.getDefault().getID());
        }
    }

    /**
     * Loads the teams and keeps only those where the user is a coach or manager. If exactly one
     * remains it is selected at once and the team name is made unclickable, since there is nothing
     * else to choose. A failed or empty response shows an error and closes the host activity,
     * because the form cannot continue without a team.
     */
    private void loadTeams(final ListView teamList) {
        loadingDialog.show();
        TeamService.getTeams(getActivity(), false, new TeamstuffCallback<TeamsResponse>() {
            @Override
            public void onSuccess(ServiceResponse<TeamsResponse> response) {
                super.onSuccess(response);
                if (teamAdapter != null && response.result != null && response.result.teams != null) {
                    teamAdapter.clear();

                    for (Team team : response.result.teams) {
                        if (team.isCoachOrManager(userId)) {
                            teamAdapter.add(team);
                        }
                    }

                    ViewHelpers.fitListHeightToItems(teamList, 5);

                    if (teamAdapter.getCount() == 1) {
                        selectTeam(getView(), teamAdapter.getItem(0));
                        if (getView() != null) {
                            getView().findViewById(R.id.event_edit_team_text).setClickable(false);
                        }
                    }
                } else {
                    // Treat a missing result as failure
                    onFailure(response);
                }
            }

            @Override
            public void onFailure(ServiceResponse<TeamsResponse> response) {
                ToastHelper.showShortToast(getActivity(), R.string.generic_error_message);
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            public void onResponse(ServiceResponse<TeamsResponse> response) {
                super.onResponse(response);
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Fetches a team's seasons and locations, plus oppositions for games, in parallel. For games
     * whose date or time is missing, or whose date or duration still match a prediction, it also
     * fetches predicted values. The same condition is checked when registering, issuing and
     * reading TEAM_CALLBACK, so the team response is read only when it was requested. Fields are
     * re-enabled once everything has answered.
     */
    private void loadTeamData(final String userId, final Team team) {
        new ParallelJobTask() {
            @Override
            protected void registerJobs() {
                if (!isTraining && (!dateSet || !timeSet || dateMatchesPredicted || durationMatchesPredicted)) {
                    callback("TEAM_CALLBACK");
                }
                callback("SEASON_CALLBACK");
                callback("LOCATION_CALLBACK");
                if (!isTraining) {
                    callback("OPPOSIITON_CALLBACK");
                }
            }

            @Override
            protected void executeJobs() {
                loadingDialog.show();
                if (!isTraining && (!dateSet || !timeSet || dateMatchesPredicted || durationMatchesPredicted)) {
                    TeamService.getTeam(getActivity(), team.id, true, callback("TEAM_CALLBACK"));
                }
                TeamService.getSeasonsForTeam(getActivity(), team.id, false, callback("SEASON_CALLBACK"));
                TeamService.getLocationsForTeam(getActivity(), userId, team.id, false, callback("LOCATION_CALLBACK"));
                if (!isTraining) {
                    TeamService.getOppositionsForTeam(getActivity(), team.id, false, callback("OPPOSIITON_CALLBACK"));
                }
            }

            @Override
            protected void onResponse() {
                if (!isTraining && (!dateSet || !timeSet || dateMatchesPredicted || durationMatchesPredicted)) {
                    ServiceResponse<Team> response = getResponse("TEAM_CALLBACK");
                    if (response.isOkWithResult()) {
                        // Predictions are applied through posted calls to the normal picker
                        // handlers, so they run on the view's thread and update the display, the
                        // flags and the request exactly as a user choice would. Each kind of value
                        // is replaced only while it is unset or still equal to the previous
                        // prediction.
                        if ((!dateSet || dateMatchesPredicted) && response.result.predictedGameDate != null) {
                            if (predictedCalendar == null) {
                                predictedCalendar = Calendar.getInstance();
                                predictedCalendar.clear();
                            }
                            predictedCalendar.setTime(response.result.predictedGameDate);
                            if (getView() != null) {
                                getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onDateSelected(1,
                                                predictedCalendar.get(Calendar.YEAR),
                                                predictedCalendar.get(Calendar.MONTH),
                                                predictedCalendar.get(Calendar.DAY_OF_MONTH));
                                    }
                                });
                            }
                        }
                        if (!durationSet || durationMatchesPredicted) {
                            predictedDuration = response.result.predictedGameDuration;
                            if (getView() != null) {
                                getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onDurationSet(0, predictedDuration);
                                    }
                                });
                            }
                        }
                        if (!isTraining && (!arrivalSet || forcePredictedArrival)) {
                            predictedArrivalPeriod = response.result.predictedMeetPeriodInSeconds;
                            if (getView() != null) {
                                getView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        setArrivalPeriod(predictedArrivalPeriod);
                                    }
                                });
                            }
                        }
                    }
                }
                loadingDialog.dismiss();
                setFieldsEnabled(getView(), true);
            }
        }.execute();
    }

    /**
     * Always requires the request's own validity check. Then either a non-bye event needs date,
     * time, location and timezone, or a bye needs only a date. For example, a home game with a
     * date and time but no location fails, while the same event marked as a bye passes.
     */
    public boolean isFormValid() {
        return eventRequest.isValid() &&
                (!eventRequest.getGameBye() && dateSet && timeSet && locationSet && timezoneSet ||
                eventRequest.getGameBye() && dateSet);
    }

    /**
     * Called after every edit. When editing, notifications are allowed only while the request
     * differs from the original event; a new event always allows them. The menu is then
     * invalidated so the save action follows the new state.
     */
    public void refreshForm(View view) {
        if (eventRequest != null && originalRequest != null) {
            setNotificationVisible(eventRequest.isUpdated(originalRequest), view);
        }
        else if (eventRequest != null) {
            setNotificationVisible(true, view);
        }

        refreshOptionsMenu();
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Saving needs a valid form. In edit mode the event id is sent with the request;
            // otherwise a new event is created. The returned event is passed to the host, and
            // failures show a generic error toast.
            if (eventRequest != null && isFormValid()) {
                TeamstuffCallback<Event> callback = new TeamstuffCallback<Event>() {
                    @Override
                    public void onSuccess(ServiceResponse<Event> response) {
                        if (listener != null) {
                            listener.onEventSaved(response.result);
                        }
                    }

                    @Override
                    public void onFailure(ServiceResponse<Event> response) {
                        ToastHelper.showShortToast(getActivity(), R.string.generic_error_message);
                    }

                    @Override
                    public void onResponse(ServiceResponse<Event> response) {
                        super.onResponse(response);
                        loadingDialog.dismiss();
                    }
                };

                loadingDialog.show();

                if (isEditing) {
                    EventService.saveEventAbout(getActivity(), eventId, eventRequest, callback);
                } else {
                    EventService.createEvent(getActivity(), eventRequest, callback);
                }
            } else {
                ToastHelper.showShortToast(getActivity(), R.string.generic_error_message);
            }
        }
    };

    private View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The dialog shows the original name for training or the original opposition for
            // games, with the original date. The reason entered is sent with the delete request,
            // and the host is told only when the delete succeeds.
            DeleteEventDialog dialog = DeleteEventDialog.newInstance(isTraining ? originalRequest.getName() : originalRequest.getOpposition(), isTraining, TeamstuffUtilsKt.formatDate(originalRequest.getDateTime(), createDateFormat()));
            dialog.setListener(new DeleteEventDialog.DeleteEventListener() {
                @Override
                public void onConfirmed(boolean isConfirmed, String reason) {
                    if (isConfirmed) {
                        loadingDialog.show();
                        EventService.deleteEvent(getContext(), eventId, isTraining, new EventDeleteRequest(reason), new TeamstuffCallback<Void>(false) {
                            @Override
                            public void onSuccess(ServiceResponse<Void> response) {
                                if (listener != null) {
                                    listener.onEventDeleted();
                                }
                            }

                            @Override
                            public void onFailure(ServiceResponse<Void> response) {
                                ToastHelper.showShortToast(getActivity(), R.string.generic_error_message);
                            }

                            @Override
                            public void onResponse(ServiceResponse<Void> response) {
                                super.onResponse(response);
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }
            });
            dialog.show(getChildFragmentManager(), "DeleteDialog");
        }
    };
}
