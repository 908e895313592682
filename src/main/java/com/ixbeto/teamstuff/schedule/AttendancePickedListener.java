package com.ixbeto.teamstuff.schedule;

import com.ixbeto.teamstuff.model.RosterEntry;

public interface AttendancePickedListener
{
    /**
     * attendance is 1 from the present action, 0 from neutral and -1 from absent.
     */
    void onAttendancePicked(RosterEntry rosterEntry, int attendance);
}
