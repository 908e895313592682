package com.ixbeto.teamstuff.schedule;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

final class NeutralAction extends Lambda implements Function0
{
    final NeutralClickListener listener;

    /**
     * Reports attendance -1 for the sheet's roster entry, passing it on as is; no listener means no
     * report.
     */
    public void pickAttendance()
    {
        AttendancePickedListener attendancePickedListener = listener.sheet.getAttendancePickedListener();
        if (attendancePickedListener != null)
        {
        attendancePickedListener.onAttendancePicked(listener.sheet.getRosterEntry(), -1);
        }
    }

    public Object invoke()
    {
        pickAttendance();
        return Unit.INSTANCE;
    }

    NeutralAction(NeutralClickListener listener1)
    {
        super(0);
        this.listener = listener1;
    }
}
