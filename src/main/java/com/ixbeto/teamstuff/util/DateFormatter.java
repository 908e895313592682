/*
 * Turns instants into display pieces. getDateParts formats one Date in the device locale and
 * splits it into three strings. getTimeSpan reduces the gap between two millisecond times to one
 * count with a unit resource.
 */
package com.ixbeto.teamstuff.util;

import android.util.Pair;

import com.ixbeto.teamstuff.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * A date split for a calendar-leaf display: day of month ("07"), weekday ("Tue") and month
     * ("Apr").
     */
    public static final class DateParts {
        public final String date;
        public final String day;
        public final String month;

        public DateParts(String date, String day, String month) {
            this.date = date;
            this.day = day;
            this.month = month;
        }
    }

    public static DateParts getDateParts(Date date) {
        // One format call with ';' between the fields, split back into day, weekday and month.
        String[] parts = new SimpleDateFormat("dd;EEE;MMM", Locale.getDefault()).format(date).split(";");
        return new DateParts(parts[0], parts[1], parts[2]);
    }

    /**
     * The distance between two instants in its largest whole unit: the count as first and the
     * unit's string resource (days, hours or minutes, singular for 1) as second.
     */
    public static Pair<Long, Integer> getTimeSpan(long first, long second) {
        // Whole minutes, rounded down, and the order of the arguments does not matter. For
        // example, 90 minutes gives (1, R.string.hour), 1439 minutes gives (23, R.string.hours),
        // and under a minute gives (0, R.string.minutes).
        long minutes = Math.abs(first - second) / 60000L;
        if (minutes >= 1440) {
            long days = minutes / 1440;
            return new Pair<>(days, days == 1 ? R.string.day : R.string.days);
        } else if (minutes >= 60) {
            long hours = minutes / 60;
            return new Pair<>(hours, hours == 1 ? R.string.hour : R.string.hours);
        }
        return new Pair<>(minutes, minutes == 1 ? R.string.minute : R.string.minutes);
    }
}
