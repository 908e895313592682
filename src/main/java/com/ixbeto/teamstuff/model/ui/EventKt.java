/*
 * Provides time, date, score, type and location helpers for events, built on two views of time.
 * International values come from getDateAndTime and are formatted in the device's default time
 * zone. Floating values start from the whistle time and are formatted in UTC, so the stored clock
 * time shows unchanged wherever the device is. Meet and end times come from either base by
 * subtracting the meet period or adding the duration, both given in seconds. The format helpers
 * change the time zone of the formatter passed in, and the date-part and time-zone checks build
 * their own formatters on top of them.
 */
package com.ixbeto.teamstuff.model.ui;

import android.content.Context;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.schedule.BaseEvent;
import com.ixbeto.teamstuff.util.DateFormatter;
import com.ixbeto.teamstuff.util.DurationFormatter;
import com.ixbeto.teamstuff.util.TeamstuffUtilsKt;
import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class EventKt {

    /**
     * Returns the start instant unchanged; the formatter's time zone decides how it is shown.
     */
    public static final <T extends IBaseEvent> Date internationalTime(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        return event.getDateAndTime();
    }

    public static final <T extends IEvent> Date internationalMeetTime(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        // A meet period of 900 seconds puts the meet time 900000 ms, fifteen minutes, before the
        // start.
        return new Date(event.getDateAndTime().getTime() - TimeUnit.SECONDS.toMillis((long) event.getMeetPeriodInSeconds()));
    }

    public static final <T extends IEvent> Date internationalEndTime(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        // A duration of 5400 seconds gives an end 90 minutes after the start, and a duration of 0
        // returns the start itself.
        return new Date(event.getDateAndTime().getTime() + TimeUnit.SECONDS.toMillis((long) event.getDurationInSeconds()));
    }

    public static final <T extends IEvent> Date floatingTime(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        Date whistleTime = event.getWhistleTime();
        // Without a whistle time this falls back to the same instant the international view uses.
        if (whistleTime == null) {
            whistleTime = event.getDateAndTime();
        }

        return whistleTime;
    }

    public static final <T extends IEvent> Date floatingMeetTime(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        Date whistleTime = event.getWhistleTime();
        long meetPeriodMillis = TimeUnit.SECONDS.toMillis((long) event.getMeetPeriodInSeconds());
        Long whistleMillis = whistleTime != null ? whistleTime.getTime() : null;
        // The meet time is the whistle time minus the meet period; for example, a whistle at 10:00
        // UTC with 1800 seconds gives 09:30 UTC.
        long meetMillis = ((Number) TeamstuffUtilsKt.firstNonNull(whistleMillis, 0L)).longValue() - meetPeriodMillis;
        return new Date(meetMillis);
    }

    public static final <T extends IEvent> Date floatingEndTime(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        Date whistleTime = event.getWhistleTime();
        long durationMillis = TimeUnit.SECONDS.toMillis((long) event.getDurationInSeconds());
        Long whistleMillis = whistleTime != null ? whistleTime.getTime() : null;
        // The end is the whistle time plus the duration, so 3600 seconds after a 10:00 UTC whistle
        // gives 11:00 UTC.
        long endMillis = durationMillis + ((Number) TeamstuffUtilsKt.firstNonNull(whistleMillis, 0L)).longValue();
        return new Date(endMillis);
    }

    public static final <T extends IBaseEvent> String formatInternationalTime(T event, DateFormat formatter) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        Intrinsics.checkParameterIsNotNull(formatter, "formatter");
        // The caller's formatter is changed in place to the default zone and keeps that zone after
        // the call. The meet and end variants below behave the same way.
        formatter.setTimeZone(TimeZone.getDefault());
        String formatted = formatter.format(internationalTime(event));
        Intrinsics.checkExpressionValueIsNotNull(formatted, "formatter.apply {\n    th…rmat(internationalTime())");
        return formatted;
    }

    public static final <T extends IEvent> String formatInternationalMeetTime(T event, DateFormat formatter) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        Intrinsics.checkParameterIsNotNull(formatter, "formatter");
        formatter.setTimeZone(TimeZone.getDefault());
        String formatted = formatter.format(internationalMeetTime(event));
        Intrinsics.checkExpressionValueIsNotNull(formatted, "formatter.apply {\n    th…(internationalMeetTime())");
        return formatted;
    }

    public static final <T extends IEvent> String formatInternationalEndTime(T event, DateFormat formatter) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        Intrinsics.checkParameterIsNotNull(formatter, "formatter");
        formatter.setTimeZone(TimeZone.getDefault());
        String formatted = formatter.format(internationalEndTime(event));
        Intrinsics.checkExpressionValueIsNotNull(formatted, "formatter.apply {\n    th…t(internationalEndTime())");
        return formatted;
    }

    public static final <T extends IEvent> String formatFloatingTime(T event, DateFormat formatter) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        Intrinsics.checkParameterIsNotNull(formatter, "formatter");
        // Forcing UTC here, and in the meet and end variants, leaves the caller's formatter set to
        // UTC for any later use.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formatted = formatter.format(floatingTime(event));
        Intrinsics.checkExpressionValueIsNotNull(formatted, "formatter.apply {\n    th…\n}.format(floatingTime())");
        return formatted;
    }

    public static final <T extends IEvent> String formatFloatingMeetTime(T event, DateFormat formatter) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        Intrinsics.checkParameterIsNotNull(formatter, "formatter");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formatted = formatter.format((floatingMeetTime(event)));
        Intrinsics.checkExpressionValueIsNotNull(formatted, "formatter.apply {\n    th…ormat(floatingMeetTime())");
        return formatted;
    }

    public static final <T extends IEvent> String formatFloatingEndTime(T event, DateFormat formatter) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        Intrinsics.checkParameterIsNotNull(formatter, "formatter");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String formatted = formatter.format(floatingEndTime(event));
        Intrinsics.checkExpressionValueIsNotNull(formatted, "formatter.apply {\n    th…format(floatingEndTime())");
        return formatted;
    }

    public static final <T extends IEvent> String formatDuration(T event, Context context) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        Intrinsics.checkParameterIsNotNull(context, "context");
        String formatted = DurationFormatter.fromSeconds(event.getDurationInSeconds()).format(context, R.string.none);
        Intrinsics.checkExpressionValueIsNotNull(formatted, "DurationHelper.getDurati…g(context, R.string.none)");
        return formatted;
    }

    public static final <T extends IEvent> boolean hasMeetTime(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        // Any non-zero period, including a negative one, counts as having a meet time, and
        // hasDuration follows the same rule.
        return event.getMeetPeriodInSeconds() != 0;
    }

    public static final <T extends IEvent> boolean hasDuration(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        return event.getDurationInSeconds() != 0;
    }

    public static final <T extends IEvent> boolean hasDifferingTimeZone(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        // Both sides use the default date and time style, so this compares floating text in UTC
        // with international text in the device zone. Suppose the whistle time equals the start. A
        // device at UTC+2 then gets texts two hours apart and true, while a device set to UTC gets
        // false.
        DateFormat floatingFormatter = SimpleDateFormat.getDateTimeInstance();
        Intrinsics.checkExpressionValueIsNotNull(floatingFormatter, "SimpleDateFormat.getDateTimeInstance()");
        String floatingText = formatFloatingTime(event, floatingFormatter);
        DateFormat internationalFormatter = SimpleDateFormat.getDateTimeInstance();
        Intrinsics.checkExpressionValueIsNotNull(internationalFormatter, "SimpleDateFormat.getDateTimeInstance()");
        return !Intrinsics.areEqual(floatingText, formatInternationalTime(event, internationalFormatter));
    }

    public static final <T extends IEvent> boolean isNow(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        long now = System.currentTimeMillis();
        // The event counts as now from its start until isComplete reports it done at the current
        // time.
        return now >= event.getDateAndTime().getTime() && !event.isComplete(now);
    }

    public static final <T extends IBaseEvent> boolean isInNextHour(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        long now = System.currentTimeMillis();
        // Both ends are inclusive, and events already started return false.
        return now + android.text.format.DateUtils.HOUR_IN_MILLIS >= event.getDateAndTime().getTime() && now <= event.getDateAndTime().getTime();
    }

    public static final <T extends IBaseEvent> boolean isToday(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        Calendar eventCal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        eventCal.setTime(event.getDateAndTime());
        // Compares year, month and day in the device's default time zone, so the result can differ
        // from the day shown by the floating UTC view.
        return today.get(Calendar.YEAR) == eventCal.get(Calendar.YEAR) && today.get(Calendar.MONTH) == eventCal.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) == eventCal.get(Calendar.DAY_OF_MONTH);
    }

    public static final <T extends IEvent> boolean isTomorrow(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        Calendar tomorrowCal = Calendar.getInstance();
        // Adding one DAY_OF_YEAR carries over into the next month or year, so tomorrow is correct
        // at the end of a month or year.
        tomorrowCal.add(Calendar.DAY_OF_YEAR, 1);
        Calendar eventCal = Calendar.getInstance();
        eventCal.setTime(event.getDateAndTime());
        return tomorrowCal.get(Calendar.YEAR) == eventCal.get(Calendar.YEAR) && tomorrowCal.get(Calendar.MONTH) == eventCal.get(Calendar.MONTH) && tomorrowCal.get(Calendar.DAY_OF_MONTH) == eventCal.get(Calendar.DAY_OF_MONTH);
    }

    public static final <T extends IEvent> DateFormatter.DateParts getFloatingDateParts(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        // The pattern yields the day of month, the short weekday and the short month name,
        // separated by semicolons and rendered in UTC from the floating time.
        List split = StringsKt.split((CharSequence) formatFloatingTime(event, (DateFormat) (new SimpleDateFormat("dd;EEE;MMM"))), new String[]{";"}, false, 0);
        // Drop trailing empty entries
        List parts = null;
        if (!split.isEmpty()) {
            ListIterator li = split.listIterator(split.size());
            while (li.hasPrevious()) {
                if (((CharSequence) li.previous()).length() != 0) {
                    // After previous(), nextIndex equals the index of the last non-empty entry, so
                    // taking nextIndex + 1 items keeps that entry as the last one.
                    parts = CollectionsKt.take((Iterable) split, li.nextIndex() + 1);
                    break;
                }
            }
        }
        if (parts == null) {
            parts = CollectionsKt.emptyList();
        }
        // With fewer than three parts, for instance when every entry is empty, these get calls
        // throw IndexOutOfBoundsException.
        return new DateFormatter.DateParts((String) parts.get(0), (String) parts.get(1), (String) parts.get(2));
    }

    public static final <T extends IBaseEvent> DateFormatter.DateParts getInternationalDateParts(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        // Uses the same splitting as the floating version, but the day, weekday and month come
        // from the start time in the device's default zone.
        List split = StringsKt.split((CharSequence) formatInternationalTime(event, (DateFormat) (new SimpleDateFormat("dd;EEE;MMM"))), new String[]{";"}, false, 0);
        // Drop trailing empty entries
        List parts = null;
        if (!split.isEmpty()) {
            ListIterator li = split.listIterator(split.size());
            while (li.hasPrevious()) {
                if (((CharSequence) li.previous()).length() != 0) {
                    parts = CollectionsKt.take((Iterable) split, li.nextIndex() + 1);
                    break;
                }
            }
        }
        if (parts == null) {
            parts = CollectionsKt.emptyList();
        }

        return new DateFormatter.DateParts((String) parts.get(0), (String) parts.get(1), (String) parts.get(2));
    }

    public static final <T extends IEvent> String ourScoreOrZero(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        // Returns the text 0 when the helper yields null, so callers never get null;
        // theirScoreOrZero works the same way.
        String score = TeamstuffUtilsKt.ifNotBlank(event.getOurScore(), "0");
        return score != null ? score : "0";
    }

    public static final <T extends IEvent> String theirScoreOrZero(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        String score = TeamstuffUtilsKt.ifNotBlank(event.getTheirScore(), "0");
        return score != null ? score : "0";
    }

    public static final <T extends IEvent> boolean isGame(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        // Each type check compares the event type with the matching BaseEvent constant by value.
        return event.getEventType() == BaseEvent.Companion.getGAME();
    }

    public static final <T extends IEvent> boolean isTraining(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        return event.getEventType() == BaseEvent.Companion.getTRAINING();
    }

    public static final <T extends IEvent> boolean isClubEvent(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        return event.getEventType() == BaseEvent.Companion.getCLUB_EVENT();
    }

    public static final <T extends IEvent> boolean hasLocationData(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        // True exactly when getLatLng can build a coordinate, so malformed numbers throw here as
        // well.
        return getLatLng(event) != null;
    }

    public static final <T extends IEvent> boolean isAttendedOrUnconfirmedByMember(T event) {
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        boolean result;
        // With no roster entries for the member the result is true. Otherwise it is true only if
        // some entry is attending or has no response, and false when every entry is neither.
        if (!CollectionsKt.none((Iterable) event.getMemberRosterEntries())) {
            Iterable entries = (Iterable) event.getMemberRosterEntries();
            boolean anyAttendingOrUnconfirmed = false;
            if (!(entries instanceof Collection) || !((Collection) entries).isEmpty()) {
                Iterator iterator = entries.iterator();
                while (iterator.hasNext()) {
                    RosterEntry entry = (RosterEntry) iterator.next();
                    if (entry.isAttending() || entry.isNoResponse()) {
                        anyAttendingOrUnconfirmed = true;
                        break;
                    }
                }
            }

            if (!anyAttendingOrUnconfirmed) {
                return false;
            }
        }

        result = true;
        return result;
    }

    public static final <T extends IEvent> LatLng getLatLng(T event) {
        LatLng latLng = null;
        Intrinsics.checkParameterIsNotNull(event, "$receiver");
        String locationData = event.getLocationData();
        // The text must split on commas into exactly two parts; for example, 12.5,45.25 becomes
        // latitude 12.5 and longitude 45.25. One or three parts give null, while two parts that
        // are not numbers, such as 12.5 with an empty second part, make parseDouble throw
        // NumberFormatException.
        if (locationData != null && !StringsKt.isBlank((CharSequence) locationData)
                && StringsKt.split((CharSequence) locationData, new char[]{','}, false, 0).size() == 2) {
            String currentLocationData = event.getLocationData();
            if (currentLocationData != null) {
                List coordinates = StringsKt.split((CharSequence) currentLocationData, new char[]{','}, false, 0);
                if (coordinates != null) {
                    latLng = new LatLng(Double.parseDouble((String) CollectionsKt.first(coordinates)), Double.parseDouble((String) CollectionsKt.last(coordinates)));
                }
            }
        }
        return latLng;
    }
}
