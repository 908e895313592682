/*
 * Callbacks raised by the attendance list: one for opening each of the four attendance sections
 * and one for reminding a list of roster entries, each receiving the adapter that raised it.
 */
package com.ixbeto.teamstuff.events.attendance;

import com.ixbeto.teamstuff.model.RosterEntry;

import java.util.List;

public interface AttendanceListener {
    void onNotComingOpened(AttendanceAdapter attendanceAdapter);

    void onUnconfirmedOpened(AttendanceAdapter attendanceAdapter);

    void onRemindRoster(AttendanceAdapter attendanceAdapter, List<RosterEntry> list);

    void onRosteredOffOpened(AttendanceAdapter attendanceAdapter);

    void onComingOpened(AttendanceAdapter attendanceAdapter);
}
