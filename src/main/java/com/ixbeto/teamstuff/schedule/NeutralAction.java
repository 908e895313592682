package com.ixbeto.teamstuff.schedule;

import c.f.a.a_2;
import c.f.b.k;
import c.n;

final class NeutralAction extends k implements a_2
{
    final NeutralClickListener listener;

    /**
     * Reports attendance 0 for the sheet's roster entry, passing it on as is; no listener means no
     * report.
     */
    public void pickAttendance()
    {
        AttendancePickedListener attendancePickedListener = listener.sheet.getAttendancePickedListener();
        if (attendancePickedListener != null)
        {
        attendancePickedListener.onAttendancePicked(listener.sheet.getRosterEntry(), 0);
        }
    }

    public Object a()
    {
        pickAttendance();
        return n.a;
    }

    NeutralAction(NeutralClickListener listener1)
    {
        super(0);
        this.listener = listener1;
    }
}
