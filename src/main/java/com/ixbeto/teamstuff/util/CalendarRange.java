/*
 * Models a closed span between two Calendar values that can be tested for membership, ordered and
 * iterated in field-based steps. The given Calendar objects are kept as they are, together with a
 * CalendarRangeStep. withStep and the byDays, byWeeks and byMonths helpers build a new range over
 * the same bounds instead of changing this one. Iteration hands the bounds and a step to
 * CalendarProgression, flipping the step's sign when the start lies after the end. Ordering,
 * equality and hashing look at the start alone.
 */
package com.ixbeto.teamstuff.util;

import java.util.Calendar;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.ranges.ClosedRange;

public final class CalendarRange implements KMappedMarker, ClosedRange, Comparable, Iterable<Calendar> {
    /**
     * Bridge for the untyped ClosedRange interface; an argument that is not a Calendar fails the
     * cast with ClassCastException.
     */
    public boolean contains(Comparable comparable) {
        return contains((Calendar) comparable);
    }
    private final Calendar start;
    private final Calendar endInclusive;
    private final CalendarRangeStep step;
    private final Calendar startSnapshot;
    private final Calendar endSnapshot;

    public CalendarRange(Calendar start, Calendar endInclusive, CalendarRangeStep step) {
        Intrinsics.checkParameterIsNotNull(start, "start");
        Intrinsics.checkParameterIsNotNull(endInclusive, "endInclusive");
        Intrinsics.checkParameterIsNotNull(step, "step");
        this.start = start;
        this.endInclusive = endInclusive;
        this.step = step;
        this.startSnapshot = getStartCalendar();
        this.endSnapshot = getEndCalendar();
    }

    public boolean contains(Calendar value) {
        Intrinsics.checkParameterIsNotNull(value, "value");
        // ClosedRange's default tests start <= value <= endInclusive with Calendar.compareTo,
        // which compares instants in milliseconds, so both bounds count as inside.
        return ClosedRange.DefaultImpls.contains(this, (Comparable) value);
    }

    // ClosedRange's default, which a Java class has to state: empty when the start is after the end.
    @Override
    public boolean isEmpty() {
        return ClosedRange.DefaultImpls.isEmpty(this);
    }

    @Override
    public Comparable getStart() {
        return (Comparable) getStartCalendar();
    }

    public Calendar getStartCalendar() {
        return this.start;
    }

    @Override
    public Comparable getEndInclusive() {
        return (Comparable) getEndCalendar();
    }

    public Calendar getEndCalendar() {
        return this.endInclusive;
    }

    @Override
    public int compareTo(Object o) {
        return compareStartTo((CalendarRange) o);
    }

    /**
     * Orders ranges by start instant only, so two ranges with the same start compare as 0 whatever
     * their ends or steps.
     */
    public int compareStartTo(CalendarRange other) {
        Intrinsics.checkParameterIsNotNull(other, "other");
        return getStartCalendar().compareTo(other.getStartCalendar());
    }

    @Override
    public boolean equals(Object obj) {
        // Equality follows the start only, matching hashCode below; ranges with equal starts but
        // different ends are equal.
        if (obj instanceof CalendarRange) {
            return Intrinsics.areEqual((Object) getStartCalendar(), (Object) ((CalendarRange) obj).getStartCalendar());
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return getStartCalendar().hashCode();
    }

    public final Calendar getStartSnapshot() {
        return this.startSnapshot;
    }

    @Override
    public Iterator<Calendar> iterator() {
        // Example: a start after the end with step size 2 gives -2 here, so a new step with the
        // same field and size -2 is built; otherwise the stored step is reused as is.
        int directStep = getStartCalendar().compareTo(getEndCalendar()) > 0 ? -this.step.getStepSize() : this.step.getStepSize();
        if (directStep == this.step.getStepSize()) {
            return new CalendarProgression(getStartCalendar(), getEndCalendar(), this.step);
        }
        return new CalendarProgression(getStartCalendar(), getEndCalendar(), new CalendarRangeStep(this.step.getField(), directStep));
    }

    public final CalendarRange withStep(CalendarRangeStep step) {
        Intrinsics.checkParameterIsNotNull(step, "step");
        return new CalendarRange(getStartCalendar(), getEndCalendar(), step);
    }

    public final CalendarRange byDays(int step) {
        return withStep(new CalendarRangeStep(6, step));
    }

    public final CalendarRange byWeeks(int step) {
        return withStep(new CalendarRangeStep(3, step));
    }

    public final CalendarRange byMonths(int step) {
        return withStep(new CalendarRangeStep(2, step));
    }

    public /* synthetic */ CalendarRange(Calendar calendar, Calendar calendar2, CalendarRangeStep calendarRangeStep, int i, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 4 of the mask marks the step argument as omitted, and then a step built with both of
        // its own defaults is used.
        this(calendar, calendar2, (i & 4) != 0 ? new CalendarRangeStep(0, 0, 3, (DefaultConstructorMarker) null) : calendarRangeStep);
    }
}
