package com.ixbeto.teamstuff.util;

import java.util.Calendar;
import java.util.Date;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CalendarKt {
    /**
     * Only the instant is copied. Calendar.getInstance uses the default time zone and locale, so
     * the copy's fields can differ from a receiver set to another zone.
     */
    public static final Calendar copyCalendar(Calendar receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(receiver.getTimeInMillis());
        return result;
    }

    public static final Calendar normalize(Calendar receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        // Forces the calendar to recompute its fields
        receiver.getTimeInMillis();
        return receiver;
    }

    public static final int getYear(Calendar receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        return receiver.get(1);
    }

    public static final int getMonth(Calendar receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        // MONTH is zero-based, so January is 0.
        return receiver.get(2);
    }

    public static final int getDayOfWeek(Calendar receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        return receiver.get(7);
    }

    public static final int getDayOfMonth(Calendar receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        return receiver.get(5);
    }

    public static final int getMillisecond(Calendar receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        return receiver.get(14);
    }

    public static final void setMillisecond(Calendar receiver, int value) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        receiver.set(14, value);
    }

    /**
     * month is zero-based. With the default lenient calendar, out-of-range values roll over: day 0
     * means the last day of the previous month, and month 12 means January of the next year.
     */
    public static final Calendar withDateTime(Calendar receiver, int year, int month, int dayOfMonth, int hourOfDay, int minute, int second, int millisecond) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Calendar copyCalendar = copyCalendar(receiver);
        copyCalendar.set(year, month, dayOfMonth, hourOfDay, minute, second);
        // set(y, m, d, h, min, s) leaves MILLISECOND untouched, so it must be set on its own.
        copyCalendar.set(14, millisecond);
        Intrinsics.checkExpressionValueIsNotNull(copyCalendar, "copy().apply {\n        s…COND, milliseconds)\n    }");
        return normalize(copyCalendar);
    }

    /**
     * Mask bits 1 to 64 stand for year through millisecond. Each flagged argument falls back to 0,
     * except the day of month, which falls back to 1.
     */
    public static /* synthetic */ Calendar withDateTime$default(Calendar calendar, int year, int month, int dayOfMonth, int hourOfDay, int minute, int second, int millisecond, int i, Object obj) {
        if ((i & 1) != 0) {
            year = 0;
        }
        if ((i & 2) != 0) {
            month = 0;
        }
        if ((i & 4) != 0) {
            dayOfMonth = 1;
        }
        if ((i & 8) != 0) {
            hourOfDay = 0;
        }
        if ((i & 16) != 0) {
            minute = 0;
        }
        if ((i & 32) != 0) {
            second = 0;
        }
        if ((i & 64) != 0) {
            millisecond = 0;
        }
        return withDateTime(calendar, year, month, dayOfMonth, hourOfDay, minute, second, millisecond);
    }

    /**
     * Fields are added from largest to smallest, so later additions apply to the already adjusted
     * date. For example, Jan 31 plus one month becomes the last day of February before any days
     * are added.
     */
    public static final Calendar plus(Calendar receiver, int years, int months, int weeks, int days, int hours, int minutes, int seconds, int milliseconds) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Calendar copyCalendar = copyCalendar(receiver);
        copyCalendar.add(1, years);
        copyCalendar.add(2, months);
        copyCalendar.add(3, weeks);
        copyCalendar.add(6, days);
        copyCalendar.add(11, hours);
        copyCalendar.add(12, minutes);
        copyCalendar.add(13, seconds);
        copyCalendar.add(14, milliseconds);
        Intrinsics.checkExpressionValueIsNotNull(copyCalendar, "copy().apply {\n        a…COND, milliseconds)\n    }");
        return normalize(copyCalendar);
    }

    /**
     * Each mask bit from 1 to 128 resets the matching argument to 0.
     */
    public static /* synthetic */ Calendar plus$default(Calendar calendar, int years, int months, int weeks, int days, int hours, int minutes, int seconds, int milliseconds, int i, Object obj) {
        if ((i & 1) != 0) {
            years = 0;
        }
        if ((i & 2) != 0) {
            months = 0;
        }
        if ((i & 4) != 0) {
            weeks = 0;
        }
        if ((i & 8) != 0) {
            days = 0;
        }
        if ((i & 16) != 0) {
            hours = 0;
        }
        if ((i & 32) != 0) {
            minutes = 0;
        }
        if ((i & 64) != 0) {
            seconds = 0;
        }
        if ((i & 128) != 0) {
            milliseconds = 0;
        }
        return plus(calendar, years, months, weeks, days, hours, minutes, seconds, milliseconds);
    }

    public static final boolean isDayOfWeek(Calendar receiver, int dayOfWeek) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        return getDayOfWeek(receiver) == dayOfWeek;
    }

    public static final Calendar withDayOfWeek(Calendar receiver, int dayOfWeek) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Calendar copyCalendar = copyCalendar(receiver);
        Intrinsics.checkExpressionValueIsNotNull(copyCalendar, "copy()");
        // Mask 120 zeroes hour through millisecond and keeps the date. Setting DAY_OF_WEEK then
        // moves within the same week, so the result can fall before the receiver.
        Calendar withDateTime$default = withDateTime$default(copyCalendar, getYear(receiver), getMonth(receiver), getDayOfMonth(receiver), 0, 0, 0, 0, 120, null);
        withDateTime$default.set(7, dayOfWeek);
        return normalize(withDateTime$default);
    }

    public static final Calendar withDayOfWeekNextWeek(Calendar receiver, int dayOfWeek) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Calendar copyCalendar = copyCalendar(receiver);
        Intrinsics.checkExpressionValueIsNotNull(copyCalendar, "copy()");
        Calendar withDateTime$default = withDateTime$default(copyCalendar, getYear(receiver), getMonth(receiver), getDayOfMonth(receiver), 0, 0, 0, 0, 120, null);
        withDateTime$default.set(7, dayOfWeek);
        // Mask 119 keeps only days=7 and milliseconds=-1. The result is the last millisecond
        // before that weekday's midnight one week later; for example, Monday 00:00 becomes the
        // next Sunday 23:59:59.999.
        return normalize(plus$default(withDateTime$default, 0, 0, 0, 7, 0, 0, 0, -1, 119, null));
    }

    public static final Calendar startOfMonth(Calendar receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Calendar copyCalendar = copyCalendar(receiver);
        Intrinsics.checkExpressionValueIsNotNull(copyCalendar, "copy()");
        // Mask 124 makes the day default to 1, so the explicit 0 is ignored. The result is the
        // first of the month at midnight.
        return normalize(withDateTime$default(copyCalendar, getYear(receiver), getMonth(receiver), 0, 0, 0, 0, 0, 124, null));
    }

    public static final Calendar endOfMonth(Calendar receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Calendar copyCalendar = copyCalendar(receiver);
        Intrinsics.checkExpressionValueIsNotNull(copyCalendar, "copy()");
        // Takes midnight on the first of the next month, then subtracts 1 ms to get the month's
        // last millisecond. For December, month 12 rolls over to January of the next year.
        return normalize(plus$default(withDateTime$default(copyCalendar, getYear(receiver), getMonth(receiver) + 1, 0, 0, 0, 0, 0, 124, null), 0, 0, 0, 0, 0, 0, 0, -1, 127, null));
    }

    public static final Calendar startOfDay(Calendar receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Calendar copyCalendar = copyCalendar(receiver);
        Intrinsics.checkExpressionValueIsNotNull(copyCalendar, "copy()");
        return normalize(withDateTime$default(copyCalendar, getYear(receiver), getMonth(receiver), getDayOfMonth(receiver), 0, 0, 0, 0, 120, null));
    }

    public static final Calendar startOfPreviousMonth(Calendar receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Calendar copyCalendar = copyCalendar(receiver);
        Intrinsics.checkExpressionValueIsNotNull(copyCalendar, "copy()");
        // Mask 248 keeps months=-1, so the result is the first of the previous month. January goes
        // back to December of the year before.
        return normalize(plus$default(withDateTime$default(copyCalendar, getYear(receiver), getMonth(receiver), 0, 0, 0, 0, 0, 124, null), 0, -1, 0, 0, 0, 0, 0, 0, 248, null));
    }

    public static final int weeksBetween(Calendar receiver, Calendar other, int dayOfWeek) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(other, "other");
        // Both ends are first moved to the same weekday at midnight, so the time of day does not
        // affect the count.
        return CollectionsKt.count((Iterable) rangeTo(withDayOfWeek(receiver, dayOfWeek), withDayOfWeek(other, dayOfWeek)).byWeeks(1));
    }

    public static final int monthsBetween(Calendar receiver, Calendar other) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(other, "other");
        // Both ends are moved to the first of their month at midnight before counting month steps.
        return CollectionsKt.count((Iterable) rangeTo(startOfMonth(receiver), startOfMonth(other)).byMonths(1));
    }

    public static final CalendarRange rangeTo(Calendar receiver, Calendar that) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(that, "that");
        // Mask 4 selects the default one-day step.
        return new CalendarRange(receiver, that, null, 4, null);
    }

    public static final Calendar toCalendar(Date receiver) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Calendar now = Calendar.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(now, "Calendar.getInstance()");
        // The calendar uses the default time zone and locale and takes the Date's instant.
        return withTime(now, receiver);
    }

    /**
     * Replaces the whole instant, date included, with the Date's milliseconds, not just the time
     * of day.
     */
    public static final Calendar withTime(Calendar receiver, Date date) {
        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(date, "date");
        Calendar copyCalendar = copyCalendar(receiver);
        copyCalendar.setTimeInMillis(date.getTime());
        Intrinsics.checkExpressionValueIsNotNull(copyCalendar, "copy().apply {\n        t…nMillis = date.time\n    }");
        return normalize(copyCalendar);
    }
}
