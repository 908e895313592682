/*
 * Date helpers on java.util.Calendar that copy the receiver and return the copy, so a caller's
 * calendar is left unchanged; only the millisecond setter changes the receiver. withDateTime and
 * plus are the building blocks. The start, end and weekday helpers set a date at midnight with
 * withDateTime and step with plus, and normalize makes the fields current before a result is
 * returned. Counting between two dates goes through CalendarRange stepping.
 */
@file:JvmName("CalendarKt")

package com.ixbeto.teamstuff.util

import java.util.Calendar
import java.util.Date

/**
 * Only the instant is copied. Calendar.getInstance uses the default time zone and locale, so the
 * copy's fields can differ from a receiver set to another zone.
 */
@JvmName("copyCalendar")
fun Calendar.copy(): Calendar = Calendar.getInstance().apply { timeInMillis = this@copy.timeInMillis }

/**
 * Returns the same instance, not a copy; the helpers here call it only on their own copies.
 */
fun Calendar.normalize(): Calendar {
    // Forces the calendar to recompute its fields
    timeInMillis
    return this
}

/**
 * Read in the calendar's own time zone; the date-setting helpers pass it on to keep the receiver's
 * date.
 */
val Calendar.year: Int get() = get(Calendar.YEAR)

// MONTH is zero-based, so January is 0.
val Calendar.month: Int get() = get(Calendar.MONTH)

/**
 * Values are Calendar constants, from SUNDAY (1) to SATURDAY (7).
 */
val Calendar.dayOfWeek: Int get() = get(Calendar.DAY_OF_WEEK)

val Calendar.dayOfMonth: Int get() = get(Calendar.DAY_OF_MONTH)

/**
 * Unlike the other helpers, setting this changes the receiver itself.
 */
var Calendar.millisecond: Int
    get() = get(Calendar.MILLISECOND)
    set(value) = set(Calendar.MILLISECOND, value)

/**
 * month is zero-based. With the default lenient calendar, out-of-range values roll over: day 0
 * means the last day of the previous month, and month 12 means January of the next year.
 */
fun Calendar.withDateTime(year: Int = 0, month: Int = 0, dayOfMonth: Int = 1, hourOfDay: Int = 0, minute: Int = 0,
                          second: Int = 0, millisecond: Int = 0): Calendar =
    copy().apply {
        set(year, month, dayOfMonth, hourOfDay, minute, second)
        // set(y, m, d, h, min, s) leaves MILLISECOND untouched, so it must be set on its own.
        set(Calendar.MILLISECOND, millisecond)
    }.normalize()

/**
 * Fields are added from largest to smallest, so later additions apply to the already adjusted
 * date. For example, Jan 31 plus one month becomes the last day of February before any days are
 * added.
 */
fun Calendar.plus(years: Int = 0, months: Int = 0, weeks: Int = 0, days: Int = 0, hours: Int = 0, minutes: Int = 0,
                  seconds: Int = 0, milliseconds: Int = 0): Calendar =
    copy().apply {
        add(Calendar.YEAR, years)
        add(Calendar.MONTH, months)
        // WEEK_OF_YEAR steps seven days per week, and add carries into larger fields, so one week
        // after Dec 28 lands in January of the next year.
        add(Calendar.WEEK_OF_YEAR, weeks)
        // For example, one day after Dec 31 gives Jan 1 of the next year, not Jan 1 of the same
        // year.
        add(Calendar.DAY_OF_YEAR, days)
        add(Calendar.HOUR_OF_DAY, hours)
        add(Calendar.MINUTE, minutes)
        add(Calendar.SECOND, seconds)
        // A negative value here is how endOfMonth and withDayOfWeekNextWeek step back one
        // millisecond from midnight.
        add(Calendar.MILLISECOND, milliseconds)
    }.normalize()

/**
 * Compare with a Calendar constant such as Calendar.MONDAY.
 */
fun Calendar.isDayOfWeek(dayOfWeek: Int): Boolean = this.dayOfWeek == dayOfWeek

/**
 * The time is set to midnight and the date kept. Setting DAY_OF_WEEK then moves within the same
 * week, so the result can fall before the receiver.
 */
fun Calendar.withDayOfWeek(dayOfWeek: Int): Calendar =
    copy().withDateTime(year, month, dayOfMonth).apply { set(Calendar.DAY_OF_WEEK, dayOfWeek) }.normalize()

/**
 * The last millisecond before that weekday's midnight one week later; for example, Monday 00:00
 * becomes the next Sunday 23:59:59.999.
 */
fun Calendar.withDayOfWeekNextWeek(dayOfWeek: Int): Calendar =
    copy().withDateTime(year, month, dayOfMonth).apply { set(Calendar.DAY_OF_WEEK, dayOfWeek) }
        .plus(days = 7, milliseconds = -1).normalize()

// The first of the month at midnight.
fun Calendar.startOfMonth(): Calendar = copy().withDateTime(year, month).normalize()

/**
 * Takes midnight on the first of the next month, then subtracts 1 ms to get the month's last
 * millisecond. For December, month 12 rolls over to January of the next year.
 */
fun Calendar.endOfMonth(): Calendar = copy().withDateTime(year, month + 1).plus(milliseconds = -1).normalize()

/**
 * Keeps the date and drops the time: 14:30 on Apr 7 becomes 00:00:00.000 on Apr 7.
 */
fun Calendar.startOfDay(): Calendar = copy().withDateTime(year, month, dayOfMonth).normalize()

/**
 * The first of the previous month. January goes back to December of the year before.
 */
fun Calendar.startOfPreviousMonth(): Calendar = copy().withDateTime(year, month).plus(months = -1).normalize()

/**
 * Both ends are first moved to the same weekday at midnight, so the time of day does not affect
 * the count.
 */
fun Calendar.weeksBetween(other: Calendar, dayOfWeek: Int): Int =
    (withDayOfWeek(dayOfWeek)..other.withDayOfWeek(dayOfWeek)).byWeeks(1).count()

// Both ends are moved to the first of their month at midnight before counting month steps.
fun Calendar.monthsBetween(other: Calendar): Int = (startOfMonth()..other.startOfMonth()).byMonths(1).count()

// The default step is one day.
operator fun Calendar.rangeTo(that: Calendar): CalendarRange = CalendarRange(this, that, null, 4, null)

// The calendar uses the default time zone and locale and takes the Date's instant.
fun Date.toCalendar(): Calendar = Calendar.getInstance().withTime(this)

/**
 * Replaces the whole instant, date included, with the Date's milliseconds, not just the time of
 * day.
 */
fun Calendar.withTime(date: Date): Calendar = copy().apply { timeInMillis = date.time }.normalize()
