/*
 * Deferred absent action: when AttendanceSheet.runAction invokes it, it reports attendance code 0
 * for the sheet's roster entry to the sheet's attendance listener.
 */
package com.ixbeto.teamstuff.schedule;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import com.ixbeto.teamstuff.model.RosterEntry;

final class AbsentAction extends Lambda implements Function0
{
    final AbsentClickListener listener;

    /**
     * Reports attendance 0 for the sheet's roster entry; does nothing when the sheet has no
     * attendance listener.
     */
    public void pickAttendance()
    {
        AttendancePickedListener attendancePickedListener = listener.sheet.getAttendancePickedListener();
        if (attendancePickedListener != null)
        {
            RosterEntry rosterEntry = listener.sheet.getRosterEntry();
            // Throws if the sheet has no roster entry, before anything is reported.
            Intrinsics.checkExpressionValueIsNotNull(rosterEntry, "rosterEntry");
            attendancePickedListener.onAttendancePicked(rosterEntry, 0);
        }
    }

    public Object invoke()
    {
        pickAttendance();
        // Function0 must return a value, so Unit stands in for the lack of a result.
        return Unit.INSTANCE;
    }

    AbsentAction(AbsentClickListener listener1)
    {
        super(0);
        this.listener = listener1;
    }
}
