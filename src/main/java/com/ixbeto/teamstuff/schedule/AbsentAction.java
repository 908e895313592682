package com.ixbeto.teamstuff.schedule;

import c.f.a.a_2;
import c.f.b.j;
import c.f.b.k;
import c.n;

import com.ixbeto.teamstuff.model.RosterEntry;

final class AbsentAction extends k implements a_2
{
    final AbsentClickListener listener;

    /**
     * Reports attendance -1 for the sheet's roster entry; does nothing when the sheet has no
     * attendance listener.
     */
    public void pickAttendance()
    {
        AttendancePickedListener attendancePickedListener = listener.sheet.getAttendancePickedListener();
        if (attendancePickedListener != null)
        {
            RosterEntry rosterEntry = listener.sheet.getRosterEntry();
            j.a(rosterEntry, "rosterEntry");
            attendancePickedListener.onAttendancePicked(rosterEntry, -1);
        }
    }

    public Object a()
    {
        pickAttendance();
        return n.a;
    }

    AbsentAction(AbsentClickListener listener1)
    {
        super(0);
        this.listener = listener1;
    }
}
