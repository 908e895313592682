/*
 * Duration splits the total once in its constructor. getFormattedParts builds the value/unit list
 * from those fields, and the format methods join that list, choosing full or short units and the
 * separator. All unit text comes from TranslationManager.
 */
package com.ixbeto.teamstuff.util;

import android.content.Context;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a number of seconds into days, hours, minutes and seconds and writes it as text, e.g.
 * "1 day 2 hours 30 minutes" or, abbreviated, "1d 2h 30m". Only the parts that are not zero are
 * written; seconds only when the whole duration is under a minute.
 */
public final class DurationFormatter {

    private DurationFormatter() {
    }

    public static Duration fromSeconds(int seconds) {
        return new Duration(seconds);
    }

    public static final class Duration {
        public final int totalSeconds;
        public final int days;
        public final int hours;
        public final int minutes;
        public final int seconds;

        Duration(int totalSeconds) {
            // Negative input is clamped to 0 and then behaves exactly like a zero duration.
            int value = Math.max(totalSeconds, 0);
            this.totalSeconds = value;
            // Example: 93784 s gives 1 day, 2 hours (7384 / 3600), 3 minutes and 4 seconds; hours
            // stays below 24 and minutes below 60.
            this.days = value / 86400;
            this.hours = value % 86400 / 3600;
            this.minutes = value % 3600 / 60;
            this.seconds = value % 60;
        }

        /**
         * Value and unit alternating ("2", "hours", "30", "minutes"); a zero duration gives
         * "0" and the minutes unit.
         */
        public List<String> getFormattedParts(TranslationManager lang, boolean abbreviated) {
            List<String> parts = new ArrayList<>();
            addPart(parts, lang, abbreviated, days, R.string.day, R.string.days, R.string.days_short);
            addPart(parts, lang, abbreviated, hours, R.string.hour, R.string.hours, R.string.hours_short);
            addPart(parts, lang, abbreviated, minutes, R.string.minute, R.string.minutes, R.string.minutes_short);
            // For 93784 s the 4 seconds are dropped, because a minutes part is already present.
            if (parts.isEmpty()) {
                addPart(parts, lang, abbreviated, seconds, R.string.second, R.string.seconds, R.string.seconds_short);
            }
            if (parts.isEmpty()) {
                parts.add("0");
                parts.add(lang.getString(abbreviated ? R.string.minutes_short : R.string.minutes));
            }
            return parts;
        }

        public String format(TranslationManager lang) {
            // Always full units, with one space between value and unit.
            return join(getFormattedParts(lang, false), " ");
        }

        public String format(Context context, boolean abbreviated) {
            // Abbreviated units are joined to their value with no space, and full units get one.
            return join(getFormattedParts(TranslationManager.getInstance(context), abbreviated), abbreviated ? "" : " ");
        }

        /**
         * The text, or the noneRes string for a zero duration.
         */
        public String format(Context context, int noneRes) {
            TranslationManager lang = TranslationManager.getInstance(context);
            // The check is on the clamped totalSeconds, so a negative input also gets noneRes.
            return totalSeconds == 0 ? lang.getString(noneRes) : format(lang);
        }

        private static void addPart(List<String> parts, TranslationManager lang, boolean abbreviated, int value,
                                    int singularRes, int pluralRes, int shortRes) {
            if (value > 0) {
                parts.add(String.valueOf(value));
                // Short units ignore the count, while full units are singular only for exactly 1.
                parts.add(lang.getString(abbreviated ? shortRes : value == 1 ? singularRes : pluralRes));
            }
        }

        /** Value and unit joined by unitSeparator, the pairs by spaces. */
        private static String join(List<String> parts, String unitSeparator) {
            StringBuilder text = new StringBuilder();
            // Steps by two, because parts always comes in value/unit pairs, so i + 1 is in range.
            for (int i = 0; i < parts.size(); i += 2) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(parts.get(i)).append(unitSeparator).append(parts.get(i + 1));
            }
            return text.toString();
        }
    }
}
