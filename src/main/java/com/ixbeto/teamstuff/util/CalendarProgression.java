/*
 * Steps a calendar from a start value toward endInclusive as a read-only Kotlin iterator, moving
 * the step's calendar field by its step size on each call. The cursor next begins at
 * CalendarKt.copyCalendar(start) and is the only state that changes while iterating.
 */
package com.ixbeto.teamstuff.util;

import java.util.Calendar;
import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class CalendarProgression implements KMappedMarker, Iterator {
    private final Calendar start;
    private final Calendar endInclusive;
    private final CalendarRangeStep step;

    // the value returned by the next call to nextValue(); advanced by one step on each call
    private Calendar next;

    public CalendarProgression(Calendar start, Calendar endInclusive, CalendarRangeStep step) {
        this.start = start;
        this.endInclusive = endInclusive;
        this.step = step;
        next = CalendarKt.copyCalendar(this.start);
    }

    @Override
    public Object next() {
        return nextValue();
    }

    @Override
    public boolean hasNext() {
        // The sign of the step size sets the direction: a positive step continues while next is
        // before endInclusive, and a zero or negative step continues while next is after it.
        final int stepSize = step.getStepSize();
        if (stepSize > 0) {
            return next.compareTo(endInclusive) < 0;
        } else {
            return next.compareTo(endInclusive) > 0;
        }
    }

    public Calendar nextValue() {
        // The value to return is taken before next is advanced, so the first call yields the start
        // position. nextValue does not check hasNext, so calling it past the end keeps stepping.
        final Calendar tickedValue = CalendarKt.copyCalendar(next);
        next.add(step.getField(), step.getStepSize());
        return tickedValue;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
