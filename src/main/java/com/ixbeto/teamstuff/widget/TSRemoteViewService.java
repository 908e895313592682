/*
 * Supplies the rows of a home-screen app widget that lists the user's upcoming team events. On
 * each refresh, onDataSetChanged asks the event service for events from local midnight today to
 * midnight three days on. It keeps up to ten displayable games, up to ten trainings and up to ten
 * club events, sorts them by start time and keeps the first ten. getViewAt turns one of those
 * events into a row: a countdown or an icon, the date and time lines, the name with a roster note,
 * the location, duties, and a fill-in intent that opens the event's screen. The events field is
 * the only state shared between the refresh and the row builder.
 */
package com.ixbeto.teamstuff.widget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.events.EventActivity;
import com.ixbeto.teamstuff.events.clubs.ClubEventActivity;
import com.ixbeto.teamstuff.model.Duty;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.data.Event;
import com.ixbeto.teamstuff.model.ui.EventKt;
import com.ixbeto.teamstuff.service.resources.EventService;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.WidgetScheduleResponse;
import com.ixbeto.teamstuff.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Service the widget host binds to for collection rows; its only job is handing out the factory
 * below.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TSRemoteViewService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Each request gets a new factory built on the application context and on the request
        // intent.
        return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
    }

    /**
     * Until onDataSetChanged runs, events holds the empty list from the constructor, so getCount
     * reports 0 rows.
     */
    class WidgetRemoteViewsFactory implements RemoteViewsFactory {

        private List<Event> events;
        private Context context;
        private int appWidgetId;

        public WidgetRemoteViewsFactory(Context context, Intent intent) {
            this.events = new ArrayList<>();
            this.context = context;
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        }

        /**
         * Nothing to prepare here: the constructor sets the fields and loading happens in
         * onDataSetChanged.
         */
        @Override
        public void onCreate() {
        }

        /**
         * Filter a list of events based on displayability and only return the max allowed
         * @param events The events to be filtered
         * @return list of events which should be displayed
         */
        private List<Event> filterEvents(List<? extends Event> events) {
            List<Event> filtered = new ArrayList<>(10);
            int total = 0;
            for (Event event : events) {
                // The cap is checked before each event is tested, so the loop stops once ten are
                // kept. Later events are never examined, and the first ten displayable events in
                // the given order survive.
                if (total >= 10) {
                    break;
                }
                if (isDisplayable(event)) {
                    filtered.add(event);
                    total++;
                }
            }
            return filtered;
        }

        /**
         * Determine if an event should be displayed based on if it has ended, if it is actionable, and if it is a bye
         * @param event The event to be considered
         * @return true if the event can be displayed
         */
        private boolean isDisplayable(Event event) {
            // A bye is hidden even when it has not ended and is actionable.
            return hasNotEnded(event) && isActionable(event) && !event.isBye();
        }

        /**
         * Determine if the specified event has ended based on the current time.
         * @param event The event to be considered
         * @return true if the event has not yet ended
         */
        private boolean hasNotEnded(Event event) {
            Calendar now = Calendar.getInstance();
            // Compares epoch milliseconds, so an event whose end time equals the current instant
            // already counts as ended.
            return EventKt.internationalEndTime(event).getTime() > now.getTime().getTime();
        }

        /**
         * Events are actionable if a user is a team admin for them or if their attendance indicator is 1 or -1
         * @param event The event to be considered
         * @return true if the event is actionable
         */
        private boolean isActionable(Event event) {
            // A team admin sees every event; for others only indicator values 1 and -1 pass, and
            // any other value hides the event.
            return event.isBeingViewedByTeamAdmin() || event.getAttendanceIndicator() == 1 || event.getAttendanceIndicator() == -1;
        }

        @Override
        public void onDataSetChanged() {

            List<Event> allEvents = fetchEvents();
            // fetchEvents can return up to thirty events, ten per category. For example, 7 games,
            // 10 trainings and 2 club events give 19 sorted events, and only the earliest 10 are
            // kept.
            events = allEvents.subList(0, Math.min(allEvents.size(), 10));
        }

        private Calendar getTodayStart() {
            // Local midnight at the start of the current day, in the device's default time zone.
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            return start;
        }

        private Calendar getWindowEnd() {
            Calendar start = Calendar.getInstance();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            // Adding three calendar days to today's midnight makes the window cover today and the
            // next two days; Calendar rolls over month and year ends.
            start.add(Calendar.DATE, 3);
            return start;
        }

        private List<Event> fetchEvents() {
            // The Z pattern letter writes the device zone as a numeric offset such as +0100, so
            // the server gets unambiguous instants.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
            ServiceResponse schedulesResponse = EventService.getEventsForWidget(context, formatter.format(getTodayStart().getTime()), formatter.format(getWindowEnd().getTime()), false);
            List<Event> allEvents = new ArrayList<>();
            // On a failed or empty response the list stays empty, and the refresh replaces the
            // shown rows with none.
            if(schedulesResponse.isOkWithResult()) {
                // Each category is filtered on its own, so a busy category cannot crowd the others
                // out before the merge.
                allEvents.addAll(filterEvents(((WidgetScheduleResponse) schedulesResponse.result).games));
                allEvents.addAll(filterEvents(((WidgetScheduleResponse) schedulesResponse.result).trainings));
                allEvents.addAll(filterEvents(((WidgetScheduleResponse) schedulesResponse.result).clubEvents));
                // Sorting by start date interleaves the three categories; Collections.sort is
                // stable, so equal start times keep games before trainings before club events.
                Collections.sort(allEvents, new Comparator<Event>() {
                    @Override
                    public int compare(Event event, Event event2) {
                        return event.getDateAndTime().compareTo(event2.getDateAndTime());
                    }
                });
            }
            return allEvents;
        }


        @Override
        public void onDestroy() {

        }

        @Override
        public int getCount() {
            // Null-safe, although events is always assigned in the shown code.
            return events == null ? 0 : events.size();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        @Override
        public RemoteViews getViewAt(int position) {
            // A position beyond the current list yields null rather than throwing.
            if (events.size() <= position) {
                return null;
            }
            TranslationManager translationManager = TranslationManager.getInstance(context);
            Event event = events.get(position);
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_item);
            // Unit and "now" labels come from the translation manager, so they are set on every
            // row rather than taken from the layout.
            remoteView.setTextViewText(R.id.hours_text, translationManager.getString(R.string.hr));
            remoteView.setTextViewText(R.id.minutes_text, translationManager.getString(R.string.min));
            remoteView.setTextViewText(R.id.now, translationManager.getString(R.string.now));
            long startTime = event.getDateAndTime().getTime();
            long endTime = EventKt.internationalEndTime(event).getTime();
            long now = new Date().getTime();
            boolean isWithin = false;
            // By default the countdown targets the start; an event already running counts down to
            // its end instead.
            long timeToShow = startTime - now;
            if (now > startTime && now <= endTime) {
                isWithin = true;
                timeToShow = endTime - now;
                remoteView.setInt(R.id.countdown_layout, "setBackgroundResource", R.drawable.current_event_background);
            } else {
                remoteView.setInt(R.id.countdown_layout, "setBackgroundResource", R.drawable.upcoming_event_background);
                // An event that ended after the last fetch also lands here with a negative value.
                if (timeToShow <= 2 * DateUtils.HOUR_IN_MILLIS) {
                    isWithin = true;
                }
            }
            if (isWithin) {
                remoteView.setDisplayedChild(R.id.widget_icon_switcher, 1);
                // Hours are whole hours by truncation; minutes are the remaining whole minutes
                // plus one, so partial minutes round up. For example, 1 h 35 min 20 s gives 1 hour
                // and 36 minutes.
                long hours = timeToShow / DateUtils.HOUR_IN_MILLIS;
                long minutes = (timeToShow - hours * DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS + 1;
                // Rounding up can reach a full hour. For example, 59 min 30 s gives 0 hours and 60
                // minutes, which becomes 1 hour and 0 minutes.
                if (minutes == 60) {
                    hours++;
                    minutes = 0;
                }

                // With no whole hours, the entire hours block, label included, is hidden.
                if (hours > 0) {
                    remoteView.setViewVisibility(R.id.countdown_hours_layout, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.hours_value, View.VISIBLE);
                    remoteView.setTextViewText(R.id.hours_value, String.valueOf(hours));
                } else {
                    remoteView.setViewVisibility(R.id.countdown_hours_layout, View.GONE);
                }
                if (minutes > 0) {
                    remoteView.setViewVisibility(R.id.minutes_text, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.minutes_value, View.VISIBLE);
                    remoteView.setTextViewText(R.id.minutes_value, String.valueOf(minutes));
                } else {
                    remoteView.setViewVisibility(R.id.minutes_text, View.GONE);
                    remoteView.setViewVisibility(R.id.minutes_value, View.GONE);
                }
                // For non-negative time the minutes are at least 1, so this branch is reached only
                // with a negative value. For example, -90,000 ms gives 0 hours and 0 minutes. It
                // shows "now" with the in-progress background.
                if (hours == 0 && minutes == 0) {
                    remoteView.setViewVisibility(R.id.now, View.VISIBLE);
                    remoteView.setViewVisibility(R.id.minutes_text, View.GONE);
                    remoteView.setViewVisibility(R.id.minutes_value, View.GONE);
                    remoteView.setViewVisibility(R.id.hours_value, View.GONE);
                    remoteView.setInt(R.id.countdown_layout, "setBackgroundResource", R.drawable.current_event_background);
                } else {
                    remoteView.setViewVisibility(R.id.now, View.GONE);
                }
            } else {
                // Child 0 of the switcher shows the static icon instead of the countdown.
                remoteView.setDisplayedChild(R.id.widget_icon_switcher, 0);
            }
            // The weekday, day and month are bold, followed by the year in normal weight.
            remoteView.setTextViewText(R.id.widget_item_date, Html.fromHtml(String.format("<b>%s</b> %s", EventKt.formatFloatingTime(event, new SimpleDateFormat("EEEE dd MMM")), EventKt.formatFloatingTime(event, new SimpleDateFormat("yyyy")))));
            // DateFormat.getTimeFormat follows the device's 12- or 24-hour setting for both the
            // start and the end.
            SpannableString time = new SpannableString(String.format("%s - %s", EventKt.formatInternationalTime(event, DateFormat.getTimeFormat(context)), EventKt.formatInternationalEndTime(event, DateFormat.getTimeFormat(context))));
            time.setSpan(new StyleSpan(Typeface.BOLD), 0, time.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The duration is appended after the time range in grey, at 14dp and normal weight, so
            // the bold from the time span does not carry over.
            SpannableString duration = new SpannableString(EventKt.formatDuration(event, context));
            duration.setSpan(new ForegroundColorSpan(0xFF707070), 0, duration.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            duration.setSpan(new AbsoluteSizeSpan(14, true), 0, duration.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            duration.setSpan(new StyleSpan(Typeface.NORMAL), 0, duration.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            remoteView.setTextViewText(R.id.widget_item_time, TextUtils.concat(time, " ", duration));
            // For any other event type nameText stays null and the name view keeps its layout
            // text.
            String nameText = null;
            if (event.getEventType() == Event.TRAINING) {
                if (event.getName() == null) {
                    nameText = translationManager.getString(R.string.training);
                } else {
                    nameText = event.getName();
                }
            } else if (event.getEventType() == Event.GAME) {
                // Games read as the team name, the translated "vs" word, and then the opposition.
                nameText = String.format("%s %s %s", event.getTeam().name, translationManager.getString(R.string.vs), event.getOpposition());
            } else if (event.getEventType() == Event.CLUB_EVENT) {
                if ((event.getName() == null)) {
                    nameText = translationManager.getString(R.string.club_event);
                } else {
                    nameText = event.getName();
                }
            }
            if (nameText != null) {
                SpannableString name = new SpannableString(nameText);
                name.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                SpannableString rosterTextSpannable = null;
                // The roster summary is built from the member's roster entries against the
                // signed-in user's id. A null result means no parenthesised note is added.
                String peopleInvolved = RosterEntry.getPeopleInvolved(context, event.getMemberRosterEntries(), Preferences.getInstance(context).getCredentials().id, false, false);
                String rosterText = peopleInvolved == null ? null : String.format("(%s)", peopleInvolved);
                if (rosterText != null) {
                    rosterTextSpannable = new SpannableString(rosterText);
                    rosterTextSpannable.setSpan(new ForegroundColorSpan(0xFF707070), 0, rosterTextSpannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    rosterTextSpannable.setSpan(new AbsoluteSizeSpan(14, true), 0, rosterTextSpannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    rosterTextSpannable.setSpan(new StyleSpan(Typeface.NORMAL), 0, rosterTextSpannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    remoteView.setTextViewText(R.id.widget_item_name, TextUtils.concat(name, " ", rosterTextSpannable));
                } else {
                    remoteView.setTextViewText(R.id.widget_item_name, name);
                }
            }
            remoteView.setTextViewText(R.id.widget_item_location, event.getLocationName());
            if (event.getMemberDuties() != null && event.getMemberDuties().size() > 0) {
                StringBuilder dutyNamesBuilder = new StringBuilder();
                // Duty names are joined with commas and a final ampersand. One duty gives "A", two
                // give "A & B", and three give "A, B & C".
                for (int i = 0; i < event.getMemberDuties().size(); i++) {
                    String dutyName;
                    if (i == 0) {
                        dutyName = ((Duty) event.getMemberDuties().get(i)).name;
                    } else if (i == event.getMemberDuties().size() - 1) {
                        dutyName = " & " + ((Duty) event.getMemberDuties().get(i)).name;
                    } else {
                        dutyName = ", " + ((Duty) event.getMemberDuties().get(i)).name;
                    }
                    dutyNamesBuilder.append(dutyName);
                }
                remoteView.setTextViewText(R.id.widget_item_duty, String.format("%s: %s", translationManager.getString(R.string.duty), dutyNamesBuilder.toString()));
            }
            // The row icon follows the event type; other types keep the layout's icon.
            if (event.getEventType() == Event.TRAINING) {
                remoteView.setImageViewResource(R.id.widget_item_icon, R.drawable.training_selected);
            } else if (event.getEventType() == Event.GAME) {
                remoteView.setImageViewResource(R.id.widget_item_icon, R.drawable.subnav_games_selected);
            } else if (event.getEventType() == Event.CLUB_EVENT) {
                remoteView.setImageViewResource(R.id.widget_item_icon, R.drawable.subnav_teams_selected);
            }
            Intent intent = new Intent();
            Bundle extras = new Bundle();
            // Games and trainings share EventActivity's keys, while club events also carry their
            // club's id.
            if (event.getEventType() == Event.GAME || event.getEventType() == Event.TRAINING) {
                extras.putString(EventActivity.EventExtras.getEventIdKey(), event.getId());
                extras.putBoolean(EventActivity.EventExtras.getTeamAdminKey(), event.isBeingViewedByTeamAdmin());
            } else if (event.getEventType() == Event.CLUB_EVENT) {
                extras.putString(ClubEventActivity.ClubEventExtras.getEventIdKey(), event.getId());
                extras.putString(ClubEventActivity.ClubEventExtras.getClubIdKey(), event.getClub().id);
            }
            // The event type goes under EventActivity's key for every type, club events included.
            extras.putInt(EventActivity.EventExtras.getEventTypeKey(), event.getEventType());
            intent.putExtras(extras);
            // Club events open their own screen; the provider's template lets the row set the target.
            intent.setClass(context, event.getEventType() == Event.CLUB_EVENT ? ClubEventActivity.class : EventActivity.class);
            // The row's click merges this intent into the template for the widget_item view.
            remoteView.setOnClickFillInIntent(R.id.widget_item, intent);
            return remoteView;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Shown in place of a row until getViewAt returns it.
            return new RemoteViews(context.getPackageName(), R.layout.widget_loading_layout);
        }

        @Override
        public int getViewTypeCount() {
            // Every row inflates widget_item, so one view type is enough; a second row layout
            // would need this count raised.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Same bounds guard as getViewAt; out-of-range positions get id 0.
            if (events.size() <= position) {
                return 0;
            }
            try {
                // Event ids are strings; a non-numeric or out-of-int-range id is logged and falls
                // back to 0.
                return Integer.parseInt(events.get(position).getId());
            } catch (NumberFormatException e) {
                Log.e("TSRemoteService", e.getMessage());
            }
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are not declared stable, so duplicate fallback ids of 0 do not matter to the
            // host.
            return false;
        }
    }
}
