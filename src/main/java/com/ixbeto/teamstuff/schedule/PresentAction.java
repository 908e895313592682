/*
 * Deferred present action: when AttendanceSheet.runAction invokes it, it reports attendance code 1
 * for the sheet's roster entry; nothing happens when the sheet has no attendance listener.
 */
package com.ixbeto.teamstuff.schedule;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.ixbeto.teamstuff.model.RosterEntry;

final class PresentAction extends Lambda implements Function0
{
    final PresentClickListener listener;

    public void pickAttendance()
    {
        AttendancePickedListener attendancePickedListener = listener.sheet.getAttendancePickedListener();
        if (attendancePickedListener != null)
        {
            RosterEntry rosterEntry = listener.sheet.getRosterEntry();
            // Throws if the sheet has no roster entry, so a null entry never reaches the listener.
            Intrinsics.checkExpressionValueIsNotNull(rosterEntry, "rosterEntry");
            attendancePickedListener.onAttendancePicked(rosterEntry, 1);
        }
    }

    public Object invoke()
    {
        pickAttendance();
        return Unit.INSTANCE;
    }

    PresentAction(PresentClickListener listener1)
    {
        super(0);
        this.listener = listener1;
    }
}
