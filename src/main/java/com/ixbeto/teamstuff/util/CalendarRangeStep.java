/*
 * Holds a Calendar field number and a signed amount per step, compared and hashed by value so that
 * equal steps are interchangeable.
 */
package com.ixbeto.teamstuff.util;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CalendarRangeStep {
    private final int field;
    private final int stepSize;

    public CalendarRangeStep(int field, int stepSize) {
        this.field = field;
        this.stepSize = stepSize;
    }

    // Defaults: one day of the year per step
    public /* synthetic */ CalendarRangeStep(int field, int stepSize, int mask, DefaultConstructorMarker marker) {
        // Each set mask bit replaces its argument: bit 1 replaces the field with 6 and bit 2
        // replaces the step size with 1, and the no-arg constructor passes mask 3 to take both.
        this((mask & 1) != 0 ? 6 : field, (mask & 2) != 0 ? 1 : stepSize);
    }

    public final int getField() {
        return this.field;
    }

    public final int getStepSize() {
        return this.stepSize;
    }

    public CalendarRangeStep() {
        this(0, 0, 3, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (!(o instanceof CalendarRangeStep)) {
                return false;
            }
            CalendarRangeStep other = (CalendarRangeStep) o;
            if (this.field != other.field || this.stepSize != other.stepSize) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Example: field 6 with step size 1 hashes to 6 * 31 + 1 = 187.
        return this.field * 31 + this.stepSize;
    }

    @Override
    public String toString() {
        return "CalendarRangeStep(field=" + this.field + ", stepSize=" + this.stepSize + ")";
    }
}
