package com.ixbeto.teamstuff.schedule;

import com.ixbeto.teamstuff.model.RosterEntry;

public interface AttendancePickedListener
{
    /**
     * attendance is 1 from the present action, -1 from neutral and 0 from absent (RosterEntry codes).
     */
    void onAttendancePicked(RosterEntry rosterEntry, int attendance);
}
