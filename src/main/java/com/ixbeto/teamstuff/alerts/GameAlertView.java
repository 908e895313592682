/*
 * Builds the alert-list row for a game, reusing a recycled row when the adapter passes one.
 * createView reads the game's alert codes into three flags and passes them to the
 * availability-reminder, admin-availability and late-changes binders; the schedule details are
 * always bound. When the member has one open entry, the row's response control opens an
 * AttendanceSheet; the picked status is saved through EventService and the result is shown by
 * animating the indicator or by a snackbar. Rows whose game starts within two hours run an
 * AlertCountdownTimer that calls back into updateCountdown once a minute.
 */
package com.ixbeto.teamstuff.alerts;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.actions.AttendanceClickListener;
import com.ixbeto.teamstuff.actions.EventClickListener;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.model.data.Game;
import com.ixbeto.teamstuff.model.ui.EventKt;
import com.ixbeto.teamstuff.schedule.AttendancePickedListener;
import com.ixbeto.teamstuff.schedule.AttendanceSheet;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.resources.EventService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.ui.TRTextView;
import com.ixbeto.teamstuff.ui.image.ProfilePhotoView;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.AttendanceViews;
import com.ixbeto.teamstuff.util.DateFormatter;
import com.ixbeto.teamstuff.util.Preferences;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class GameAlertView extends AlertViewFactory<Game>
        implements AlertCountdownTimer.CountdownListener, AttendanceClickListener.OnEntryClickListener, AttendancePickedListener {
    /**
     * Returned by getViewType as this factory's view-type key.
     */
    protected static Object viewType = "GameAlertView";

    /**
     * Id from the stored credentials, passed to getPeopleInvolved when phrasing who in the user's
     * circle is involved.
     */
    private final String currentUserId;
    /**
     * Set by bindGameResponse, so it holds the indicator of the row most recently bound with a
     * single-entry response; saveAttendance anchors its failure snackbar here.
     */
    private ImageView attendanceIndicator;
    /**
     * Also replaced on each single-entry bind; saveAttendance calls animate on it after a
     * successful save.
     */
    private AttendanceClickListener attendanceHandler;
    private final TranslationManager resources;

    public GameAlertView(FragmentActivity activity) {
        super(activity);

        // Credentials must already be stored when this factory is built, because the id is read
        // here.
        currentUserId = Preferences.getInstance(activity).getCredentials().id;
        resources = TranslationManager.getInstance(activity);
    }

    /**
     * Binding order matters: the availability reminder must be bound before bindGameResponse fills
     * the response container it relies on. Every section is reset on each call, so a recycled row
     * never keeps another game's state.
     */
    @Override public View createView(final int position, final AlertItem<Game> model, View convertView) {
        RelativeLayout rowView = (RelativeLayout) convertView;
        boolean isNeedAvailabilityReminder = false;
        boolean isNeedAvailabilityAdminReminder = false;
        boolean isHaveChanges = false;

        final Game game = model.alert;

        // Only a null convertView inflates; otherwise the recycled row is assumed to come from the
        // same layout.
        if (rowView == null) {
            rowView = (RelativeLayout) View.inflate(getActivity(), R.layout.alerts_response_layout, null);
        }

        //Today / Tomorrow label
        TRTextView todayLabel = rowView.findViewById(R.id.today_tomorrow_label);

        // The final false asks for the short phrasing used under the team name; the reminder text
        // asks for the true form.
        String peopleInvolved = RosterEntry.
                getPeopleInvolved(activity, game.getMemberRosterEntries(), currentUserId, false);

        TRTextView team_name =(TRTextView) rowView.findViewById(R.id.team_name);
        team_name.setText(game.getTeam().getName());
        TRTextView team_in_team = rowView.findViewById(R.id.players_in_team);
        // Hidden when nothing is returned or when the only person involved is the user, so a line
        // reading just "me" is never shown.
        if(TextUtils.equals(peopleInvolved, resources.getString(R.string.me)) || peopleInvolved == null)
        {
            team_in_team.setVisibility(View.GONE);
        }
        else
        {
            team_in_team.setText(peopleInvolved);
            team_in_team.setVisibility(View.VISIBLE);
        }

        // Only one of the two labels can be shown; any other day hides the label.
        if (EventKt.isToday(game) || EventKt.isTomorrow(game)) {
            todayLabel.setFormattedText(EventKt.isToday(game) ? R.string.today : R.string.tomorrow);
            todayLabel.setVisibility(View.VISIBLE);
        } else {
            todayLabel.setVisibility(View.GONE);
        }

        // A null list leaves all three flags false. Unknown codes are ignored, and a repeated code
        // simply sets its flag again.
        List<String> alerts = game.getAlerts();
        if (alerts != null) {
            for (String alert : alerts) {
                if (TextUtils.equals(alert, "availability_alert")) {
                    isNeedAvailabilityReminder = true;
                } else if (TextUtils.equals(alert, "admin_availability_alert")) {
                    isNeedAvailabilityAdminReminder = true;
                } else if (TextUtils.equals(alert, "attendance_changes_alert")) {
                    isHaveChanges = true;
                }
            }
        }

        //Availability reminder
        bindAvailabilityReminder(rowView, model, isNeedAvailabilityReminder);
        // The inline response control is filled only when the member is being asked for
        // availability.
        if (isNeedAvailabilityReminder) {
            bindGameResponse(rowView, game);
        }

        //Admin availability reminder
        bindAdminAvailability(rowView, model, isNeedAvailabilityAdminReminder);

        //Late changes alert
        bindLateChanges(position, rowView, model, isHaveChanges);

        bindGameDetails(game, rowView);

        return rowView;
    }

    /**
     * Inflates the changes panel on first need and lists each changed roster entry with its new
     * status and relative change time. The list can be expanded or collapsed, and that state is
     * kept on the model.
     */
    private void bindLateChanges(final int position, RelativeLayout rowView, final AlertItem<Game> model, boolean isHaveChanges) {
        ViewStub changesStub;
        final Game game = model.alert;

        changesStub = (ViewStub) rowView.findViewById(R.id.late_changes_alerts_stub);

        // A ViewStub can be inflated only once and is then replaced in the hierarchy, so on later
        // binds of this row the stub lookup returns null and the already inflated panel is found
        // by id below.
        if (isHaveChanges && (changesStub != null)) {
            changesStub.inflate();
        }
        final RelativeLayout changesLayout = (RelativeLayout) rowView.findViewById(R.id.late_changes_alerts);

        // Without this a recycled row would keep showing the previous game's panel when the
        // current game has no changes.
        if (changesLayout != null) {
            changesLayout.setVisibility(isHaveChanges ? View.VISIBLE : View.GONE);
        }

        final List<RosterEntry> changedEntries = game.getChangedRosterEntries();
        if ((changedEntries != null) && !changedEntries.isEmpty() && isHaveChanges) {
            final LinearLayout changedLayout = (LinearLayout) changesLayout.findViewById(R.id.players_changed);
            final TRTextView changesNum = (TRTextView) changesLayout.findViewById(R.id.players_status_changed);
            final ImageView arrow = (ImageView) changesLayout.findViewById(R.id.players_status_changed_expanded);
            final int changedSize = changedEntries.size();

            // Example: three changed entries give "3 " followed by the plural string; one entry
            // uses the singular string.
            changesNum.setText(String.format("%s %s",
                    changedSize,
                    changedSize > 1 ?
                            resources.getString(R.string.players_changed_attendance) : resources.getString(R.string.player_changed_attendance)));
            // Clears the child rows left from an earlier bind before adding one row per changed
            // entry.
            changedLayout.removeAllViews();

            for (final RosterEntry entry : changedEntries) {
                final View childView = View.inflate(activity, R.layout.late_attendance_change_player, null);
                TRTextView playerStatus = childView.findViewById(R.id.player_status);
                TRTextView playerChangeDate = childView.findViewById(R.id.player_change_date);

                playerStatus.setText(entry.isAttending() ?
                        resources.formatWithResource(entry.member.nickname, R.string.is_coming) :
                        resources.formatWithResource(entry.member.nickname, R.string.dropped_out));

                // Relative time at minute resolution; changes older than a week fall back to a
                // date and time string. An entry with no updatedAt gets an empty date line.
                if (entry.updatedAt != null) {
                    long timeInMillis = entry.updatedAt.getTime();

                    playerChangeDate.setText(DateUtils.getRelativeDateTimeString(getActivity(),
                            timeInMillis,
                            DateUtils.MINUTE_IN_MILLIS,
                            DateUtils.WEEK_IN_MILLIS,
                            0));
                } else {
                    playerChangeDate.setText(null);
                }
                final ProfilePhotoView photoView = (ProfilePhotoView) childView.findViewById(R.id.player_image);
                photoView.setImageSource(entry.member);
                changedLayout.addView(childView);
            }

            // Key 1 of checkedItems holds the expanded state of this panel; it lives on the model,
            // so it survives the row being recycled and bound again.
            boolean wasExpanded = model.checkedItems.get(1);

            changedLayout.setVisibility(wasExpanded ? View.VISIBLE : View.GONE);
            arrow.setImageResource(wasExpanded ? R.drawable.arrow_up_selector : R.drawable.arrow_down_selector);

            final View.OnClickListener changesClickListener =
                    new View.OnClickListener() {
                        // Each new listener starts from the stored state and keeps its own copy,
                        // which it writes back on every toggle.
                        private boolean isExpanded = wasExpanded;

                        @Override
                        public void onClick(View v) {
                            isExpanded = !isExpanded;
                            model.checkedItems.put(1, isExpanded);
                            changedLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
                            arrow.setImageResource(isExpanded ? R.drawable.arrow_up_selector : R.drawable.arrow_down_selector);
                            final ListView listView = getListView();
                            // Posted so the scroll runs after the list has laid out the resized
                            // row.
                            listView.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.smoothScrollToPosition(position);
                                }
                            });
                        }
                    };

            // The highlight strip, the count text and the arrow all toggle the same panel.
            changesLayout.findViewById(R.id.attendance_changes_highlight).setOnClickListener(changesClickListener);
            changesNum.setOnClickListener(changesClickListener);
            arrow .setOnClickListener(changesClickListener);
        }
    }

    @Override public Object getViewType() {
        return viewType;
    }

    /**
     * Chooses how the response area reacts to a tap: a past game or one with several roster
     * entries opens the event, otherwise the single entry's status can be changed in place.
     */
    private void bindGameResponse(RelativeLayout rowView, Game game) {
        FrameLayout gameResponseContainer = (FrameLayout) rowView.findViewById(R.id.game_response_layout);

        // A game counts as past from its start instant on, because equal times compare as 0.
        boolean isGamePast = new Date().compareTo(game.getDateAndTime()) >= 0;

        if (game.isMultipleRosterEntries() || isGamePast) {
            gameResponseContainer.setOnClickListener(new EventClickListener(getActivity(), game));
        } else {
            attendanceIndicator =
                    (ImageView) gameResponseContainer.findViewById(R.id.attendance_indicator);

            TRTextView attendanceName =
                    (TRTextView) gameResponseContainer.findViewById(R.id.attendance_name);

            RosterEntry rosterEntry = game.getRosterEntry();

            attendanceHandler =
                    new AttendanceClickListener(activity,
                            this,
                            rosterEntry,
                            attendanceIndicator,
                            attendanceName);

            // With no roster entry the indicator is still drawn, but tapping does nothing.
            if (rosterEntry != null) {
                gameResponseContainer.setOnClickListener(attendanceHandler);
            }
            AttendanceViews.bindAttendance(rosterEntry, gameResponseContainer, attendanceIndicator);
        }
    }

    /**
     * Called by AttendanceClickListener; this view is passed as the sheet's listener, so the
     * chosen status comes back through onAttendancePicked.
     */
    @Override public void onEntryClick(RosterEntry rosterEntry) {
        AttendanceSheet attendanceSheet =
                AttendanceSheet.newInstance(rosterEntry, this);
        attendanceSheet.show(activity.getSupportFragmentManager(), AttendanceSheet.TAG);

        AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.INSTANCE.newEventBuilder()
                .setCategory("Alerts")
                .setAction("Change Attendance Status"), activity);
    }

    /**
     * The entry is changed in memory before the request is sent, and it is not reverted if the
     * save fails.
     */
    @Override public void onAttendancePicked(RosterEntry entry, int attendanceStatus) {
        entry.setAttendanceStatus(attendanceStatus);
        saveAttendance(entry);
    }

    /**
     * Sends the updated entry. A response that arrives on the success path without an OK result is
     * routed to onFailure, so both failure paths show the same snackbar.
     */
    private void saveAttendance(RosterEntry rosterEntry) {
        EventService.updateRosterEntry(activity, rosterEntry, new TeamstuffCallback<RosterEntry>() {
            @Override public void onSuccess(ServiceResponse<RosterEntry> response) {
                if (!response.isOkWithResult()) {
                    onFailure(response);
                    return;
                }

                AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.INSTANCE.newEventBuilder()
                        .setCategory("Alerts")
                        .setAction("Attendance Changed"), activity);
                attendanceHandler.animate();
            }

            @Override
            public void onFailure(ServiceResponse<RosterEntry> response) {
                Snackbar.make(attendanceIndicator, resources.getString(R.string.save_failed), Snackbar.LENGTH_SHORT)
                        .show();
            }

            @Override public void onResponse(ServiceResponse<RosterEntry> response) {
                super.onResponse(response);
            }
        });
    }
    /**
     * The reminder view is inflated once and kept as the container's first child; later binds
     * reuse it and only switch its visibility and content.
     */
    private void bindAvailabilityReminder(RelativeLayout rowView, AlertItem<Game> model, boolean isNeedAvailabilityReminder) {
        final Game game = model.alert;
        LinearLayout availabilityRemindersLayout = (LinearLayout) rowView.findViewById(R.id.availability_reminder_alerts_layout);

        // A child already present means this row was bound before and reminder content may still
        // be showing, so it must be bound or hidden even when no reminder is needed.
        boolean isInited = availabilityRemindersLayout.getChildCount() > 0;
        LinearLayout availabilityReminderLayout;

        // Nothing inflated and nothing needed: leave the container empty.
        if (!isNeedAvailabilityReminder && !isInited) {
            return;
        }

        if (isInited) {
            availabilityReminderLayout = (LinearLayout) availabilityRemindersLayout.getChildAt(0);
        } else {
            availabilityReminderLayout = (LinearLayout) View.inflate(getActivity(), R.layout.availability_reminder_layout, null);
        }

        availabilityReminderLayout.setVisibility(isNeedAvailabilityReminder ? View.VISIBLE : View.GONE);

        if (isNeedAvailabilityReminder) {
            ViewSwitcher attendanceSwitcher = (ViewSwitcher) availabilityReminderLayout.findViewById(R.id.attendance_switcher);

            // Child 1 shows who sent the reminder once one exists; child 0 shows the countdown to
            // the game. This assumes getReminderMember is set whenever getRemindedAt is.
            if (game.getRemindedAt() != null) {
                attendanceSwitcher.setDisplayedChild(1);

                TRTextView coachMessage = (TRTextView) availabilityReminderLayout.findViewById(R.id.attendance_message_coach);
                coachMessage.setText(String.format("%s %s %s", resources.getString(R.string.availability_reminder_1),
                        game.getReminderMember().nickname,
                        resources.getString(R.string.availability_reminder_2)));
            } else {
                attendanceSwitcher.setDisplayedChild(0);

                Calendar cal = new GregorianCalendar();
                cal.setTime(game.getDateAndTime());

                Calendar calNow = Calendar.getInstance();
                // The time zone does not change getTime, which is the same instant in any zone, so
                // the span below is computed from absolute instants.
                calNow.setTimeZone(TimeZone.getTimeZone("UTC"));

                TRTextView attendanceMessageCountdown = (TRTextView) availabilityReminderLayout.findViewById(R.id.attendance_message_countdown);
                TRTextView attendanceMessagePlayers = (TRTextView) availabilityReminderLayout.findViewById(R.id.attendance_message_players);

                String peopleInvolved = RosterEntry.
                        getPeopleInvolved(activity, game.getMemberRosterEntries(), currentUserId, true);

                if (peopleInvolved != null) {
                    // getTimeSpan returns an amount and a string resource id for its unit, which
                    // are fed into the games_in text.
                    Pair<Long, Integer> remining = DateFormatter.getTimeSpan(calNow.getTime().getTime(), cal.getTime().getTime());

                    attendanceMessageCountdown.setText(
                            resources.getString(R.string.games_in,
                                    resources.getString(R.string.countdown_attendance_text),
                                    remining.first,
                                    resources.getString(remining.second)));
                    attendanceMessagePlayers.setText(peopleInvolved);
                } else {
                    // When nobody is named, both lines are hidden; they are not made visible again
                    // here if a later bind of this row has people.
                    attendanceMessageCountdown.setVisibility(View.GONE);
                    attendanceMessagePlayers.setVisibility(View.GONE);
                }
            }

            // Added only on the first inflate; a reused child is already attached.
            if (!isInited) {
                availabilityRemindersLayout.addView(availabilityReminderLayout);
            }
        }
    }

    /**
     * Summarises the roster for an admin as counts of not-coming, unconfirmed and coming players,
     * using the same inflate-once and reuse pattern as the availability reminder.
     */
    private void bindAdminAvailability(RelativeLayout rowView, AlertItem<Game> model, boolean isNeedAvailabilityAdminReminder) {
        final Game game = model.alert;
        LinearLayout availabilityRemindersLayout = (LinearLayout) rowView.findViewById(R.id.admin_availability_alerts_layout);

        boolean isInited = availabilityRemindersLayout.getChildCount() > 0;
        RelativeLayout availabilityReminderLayout;

        if (!isNeedAvailabilityAdminReminder && !isInited) {
            return;
        }

        if (isInited) {
            availabilityReminderLayout = (RelativeLayout) availabilityRemindersLayout.getChildAt(0);
        } else {
            availabilityReminderLayout = (RelativeLayout) View.inflate(getActivity(), R.layout.admin_availability_alert, null);
        }

        availabilityReminderLayout.setVisibility(isNeedAvailabilityAdminReminder ? View.VISIBLE : View.GONE);

        if (isNeedAvailabilityAdminReminder) {
            int confirmed = 0;
            int unconfirmed = 0;
            int rejected = 0;
            int recent_resignation = 0;

            // Example: entries attending, not_attending updated two days ago, not_attending
            // updated ten days ago, and null give confirmed 1, rejected 2, recent 1, unconfirmed
            // 1. A status other than these three values is counted in no group.
            List<RosterEntry> rosterEntries = game.getRosterEntries();
            for (RosterEntry rosterEntry : rosterEntries) {
                // A missing status is counted as unconfirmed, the same as an explicit no_response.
                if ((rosterEntry.status != null) && !rosterEntry.status.equals("no_response")) {
                    if (rosterEntry.status.equals("not_attending")) {
                        rejected++;
                        // A pull-out counts as recent when it was updated within the last 7 days.
                        // An entry without updatedAt is not counted as recent.
                        Date oneWeekBefore = new Date();
                        oneWeekBefore.setTime(oneWeekBefore.getTime() - DateUtils.WEEK_IN_MILLIS);
                        if ((rosterEntry.updatedAt != null) && (rosterEntry.updatedAt.getTime() > oneWeekBefore.getTime())) {
                            recent_resignation++;
                        }
                    } else if (rosterEntry.status.equals("attending")) {
                        confirmed++;
                    }
                } else {
                    unconfirmed++;
                }
            }

            final TRTextView playerNotComingValue = (TRTextView) availabilityReminderLayout.findViewById(R.id.player_not_coming_value);
            final TRTextView playerNotComingCount = (TRTextView) availabilityReminderLayout.findViewById(R.id.player_not_coming_count);
            playerNotComingCount.setText(String.valueOf(rejected));
            // With the example counts, rejected 2 and recent 1 pick the plural players wording
            // with the singular recent-pull-out label. With zero rejected the text is left as it
            // was and the lines are hidden below.
            if (rejected > 1) {
                if (recent_resignation >= 1) {
                    playerNotComingValue.setText(
                            resources.getHtmlString(R.string.player_alert_pullouts, resources.getString(R.string.players),
                                    resources.getString(R.string.arent_coming_alert_plural),
                                    recent_resignation,
                                    recent_resignation == 1 ? resources.getString(R.string.recent_pullout_alert) :
                                            resources.getString(R.string.recent_pullout_alert_plural)));
                } else {
                    playerNotComingValue.setText(
                            resources.getHtmlString(R.string.normal_to_bold, resources.getString(R.string.players),
                                    resources.getString(R.string.arent_coming_alert_plural)));
                }
            } else if (rejected == 1) {
                if (recent_resignation >= 1) {
                    playerNotComingValue.setText(
                            resources.getHtmlString(R.string.player_alert_pullouts, resources.getString(R.string.player),
                                    resources.getString(R.string.arent_coming_alert),
                                    recent_resignation,
                                    resources.getString(R.string.recent_pullout_alert)));
                } else {
                    playerNotComingValue.setText(
                            resources.getHtmlString(R.string.normal_to_bold, resources.getString(R.string.player),
                                    resources.getString(R.string.arent_coming_alert)));
                }
            }
            playerNotComingCount.setVisibility(rejected > 0 ? View.VISIBLE : View.GONE);
            playerNotComingValue.setVisibility(rejected > 0 ? View.VISIBLE : View.GONE);

            final TRTextView playerMaybeComingValue = (TRTextView) availabilityReminderLayout.findViewById(R.id.player_maybe_coming_value);
            final TRTextView playerMaybeComingCount = (TRTextView) availabilityReminderLayout.findViewById(R.id.player_maybe_coming_count);
            playerMaybeComingCount.setText(String.valueOf(unconfirmed));
            // Unconfirmed and coming use one template; only the singular or plural nouns change.
            if (unconfirmed > 1) {
                playerMaybeComingValue.setText(
                        resources.getHtmlString(R.string.normal_to_bold, resources.getString(R.string.players),
                                resources.getString(R.string.unconfirmed_alert_plural)));
            } else if (unconfirmed == 1) {
                playerMaybeComingValue.setText(
                        resources.getHtmlString(R.string.normal_to_bold, resources.getString(R.string.player),
                                resources.getString(R.string.unconfirmed_alert)));
            }
            playerMaybeComingCount.setVisibility(unconfirmed > 0 ? View.VISIBLE : View.GONE);
            playerMaybeComingValue.setVisibility(unconfirmed > 0 ? View.VISIBLE : View.GONE);

            final TRTextView playerComingValue = (TRTextView) availabilityReminderLayout.findViewById(R.id.player_coming_value);
            final TRTextView playerComingCount = (TRTextView) availabilityReminderLayout.findViewById(R.id.player_coming_count);
            playerComingCount.setText(String.valueOf(confirmed));
            if (confirmed > 1) {
                playerComingValue.setText(
                        resources.getHtmlString(R.string.normal_to_bold, resources.getString(R.string.players),
                                resources.getString(R.string.are_coming_alert_plural)));
            } else if (confirmed == 1) {
                playerComingValue.setText(
                        resources.getHtmlString(R.string.normal_to_bold, resources.getString(R.string.player),
                                resources.getString(R.string.are_coming_alert)));
            }
            playerComingValue.setVisibility(confirmed > 0 ? View.VISIBLE : View.GONE);
            playerComingCount.setVisibility(confirmed > 0 ? View.VISIBLE : View.GONE);

            if (!isInited) {
                availabilityRemindersLayout.addView(availabilityReminderLayout);
            }
        }
    }

    /**
     * Sets the row's tap target, opponent, time and location, then chooses between a calendar
     * date, a live countdown and a "now" state based on the current time.
     */
    protected void bindGameDetails(Game game, RelativeLayout rowView) {
        rowView.setOnClickListener(new EventClickListener(getActivity(), game));

        bindOpponentAndType(game, rowView);

        TRTextView timeText = (TRTextView) rowView.findViewById(R.id.game_time);
        TRTextView locationText = (TRTextView) rowView.findViewById(R.id.game_location);
        timeText.setText(EventKt.formatInternationalTime(game, DateFormat.getTimeFormat(getActivity())));
        locationText.setText(resources.getString(R.string.game_location, game.getLocationName()));

        ViewSwitcher dateCountdownSwitcher = (ViewSwitcher) rowView.findViewById(R.id.date_countdown_switcher);
        if (game.getDateAndTime() != null) {
            Date gameDateAndTime = EventKt.internationalMeetTime(game);
            long gameStartTime = gameDateAndTime.getTime();
            // Duration is stored in seconds; converted to milliseconds to compare with epoch
            // times.
            long durationTime = game.getDurationInSeconds() * 1000;
            Date currentDate = new Date();
            long currentTime = currentDate.getTime();
            // Reset first so a recycled row doesn't keep "now" from an earlier bind.
            rowView.findViewById(R.id.now).setVisibility(View.GONE);
            // The running timer is kept as a tag on the row; cancelling it before rebinding stops
            // an old game's ticks from writing into this row.
            Object previousTimer = rowView.getTag(R.id.countdown_layout);
            if (previousTimer instanceof AlertCountdownTimer) {
                ((AlertCountdownTimer) previousTimer).cancel();
                rowView.setTag(R.id.countdown_layout, null);
            }

            // Example: start 18:00 with a 5400 s duration is "now" from just after 18:00 through
            // 19:30.
            if ((currentTime > gameStartTime) && (currentTime <= gameStartTime + durationTime)) {
                dateCountdownSwitcher.setDisplayedChild(1);
                TRTextView nowText = (TRTextView) rowView.findViewById(R.id.now);
                rowView.findViewById(R.id.countdown_layout).setBackgroundResource(R.drawable.current_event_background);
                nowText.setVisibility(View.VISIBLE);
            } else if ((currentTime + DateUtils.HOUR_IN_MILLIS * 2 > gameStartTime) && (currentTime <= gameStartTime)) {
                dateCountdownSwitcher.setDisplayedChild(1);
                rowView.findViewById(R.id.countdown_layout).setBackgroundResource(R.drawable.upcoming_event_background);
                AlertCountdownTimer countdownTimer = new AlertCountdownTimer(gameStartTime - currentTime, 60 * 1000, this, rowView);
                rowView.setTag(R.id.countdown_layout, countdownTimer);
                countdownTimer.start();
            } else {
                // Otherwise the date, weekday and month come from the game's floating date parts.
                dateCountdownSwitcher.setDisplayedChild(0);
                TRTextView dateText = (TRTextView) rowView.findViewById(R.id.date);
                TRTextView dayText = (TRTextView) rowView.findViewById(R.id.day);
                TRTextView monthText = (TRTextView) rowView.findViewById(R.id.month);
                DateFormatter.DateParts parts = EventKt.getFloatingDateParts(game);
                dateText.setText(parts.date);
                dayText.setText(parts.day);
                monthText.setText(parts.month);
            }
        }
    }

    /**
     * Callback from AlertCountdownTimer with the time left split into hours and minutes. Each part
     * is hidden when zero, so 0 h 45 min shows only minutes.
     */
    @Override public void updateCountdown(View customView, long hours, long minutes) {
        if (hours > 0) {
            customView.findViewById(R.id.countdown_hours_layout).setVisibility(View.VISIBLE);
            TRTextView hoursValueText = (TRTextView) customView.findViewById(R.id.hours_value);
            hoursValueText.setText(String.valueOf(hours));
            hoursValueText.setVisibility(View.VISIBLE);
        } else {
            customView.findViewById(R.id.countdown_hours_layout).setVisibility(View.GONE);
        }
        if (minutes > 0) {
            customView.findViewById(R.id.minutes_text).setVisibility(View.VISIBLE);
            TRTextView minutesValueText = (TRTextView) customView.findViewById(R.id.minutes_value);
            minutesValueText.setText(String.valueOf(minutes));
            minutesValueText.setVisibility(View.VISIBLE);
        } else {
            customView.findViewById(R.id.minutes_text).setVisibility(View.GONE);
            customView.findViewById(R.id.minutes_value).setVisibility(View.GONE);
        }
        // Both zero means the game has started: the row switches to "now" and hides the attendance
        // controls, since answering is no longer offered.
        if ((hours == 0) && (minutes == 0)) {
            TRTextView nowText = (TRTextView) customView.findViewById(R.id.now);
            customView.findViewById(R.id.countdown_layout).setBackgroundResource(R.drawable.current_event_background);
            nowText.setVisibility(View.VISIBLE);

            View attendanceSwitcher = customView.findViewById(R.id.attendance_switcher);
            if (attendanceSwitcher != null) {
                attendanceSwitcher.setVisibility(View.GONE);
            }
            View responseLayout = customView.findViewById(R.id.game_response_layout);
            if (responseLayout != null) {
                responseLayout.setVisibility(View.GONE);
            }
        }
    }

    protected void bindOpponentAndType(Game game, View rowView)
    {
        TRTextView versus = (TRTextView) rowView.findViewById(R.id.versus_text);
        versus.setText(resources.prependResource(R.string.vs, game.getOpposition()));


        TRTextView typeText = (TRTextView) rowView.findViewById(R.id.type_text);
        if (typeText != null) {
            typeText.setText(buildTypeLabel(activity, game, true));
        }
    }


    /**
     * Returns null for a game that is neither home nor away, which leaves the type text empty.
     * Example: a home game with shortformuse set gives the short home word in parentheses,
     * coloured and bold.
     */
    public SpannableString buildTypeLabel(Context context, Event event, boolean shortformuse) {
        SpannableString typeLabel = null;
        // Uses the TranslationManager for the given context rather than the field, so the method
        // depends only on its arguments.
        TranslationManager resources = TranslationManager.getInstance(context);

        if (event.isHomeGame()) {
            int resourceId = shortformuse ? R.string.home_short : R.string.home_long;
            typeLabel = new SpannableString(String.format("(%s)", resources.getString(resourceId)));
            typeLabel.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.success_text)),
                    0,
                    typeLabel.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (event.isAwayGame()) {
            int resourceId = shortformuse ? R.string.away_short : R.string.away_long;
            typeLabel = new SpannableString(String.format("(%s)", resources.getString(resourceId)));
            typeLabel.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.button_error_text)),
                    0,
                    typeLabel.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        // Bold covers the whole label on top of the colour span.
        if (typeLabel != null) {
            typeLabel.setSpan(new StyleSpan(Typeface.BOLD),
                    0,
                    typeLabel.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        return typeLabel;
    }
}
