/*
 * Maps CalendarView.ViewMode ordinals to switch case numbers: MONTH maps to 1, and every other
 * mode stays 0.
 */
package com.ixbeto.teamstuff.schedule;

public final class CalendarViewSwitchMap
{

    public static final int[] $EnumSwitchMapping$0 = new int[CalendarView.ViewMode.values().length];

    static
    {
        $EnumSwitchMapping$0[CalendarView.ViewMode.MONTH.ordinal()] = 1;
    }
}
