/*
 * Two tables mapping CalendarView.ViewMode ordinals to switch case numbers; in both, MONTH maps to
 * 1 and every other mode stays 0.
 */
package com.ixbeto.teamstuff.schedule;

public final class CalendarViewSwitchMapLegacy
{

    public static final int[] $EnumSwitchMapping$0 = new int[CalendarView.ViewMode.values().length];

    public static final int[] $EnumSwitchMapping$1 = new int[CalendarView.ViewMode.values().length];

    static
    {
        $EnumSwitchMapping$0[CalendarView.ViewMode.MONTH.ordinal()] = 1;

        $EnumSwitchMapping$1[CalendarView.ViewMode.MONTH.ordinal()] = 1;
    }
}
