/*
 * Carries the attendance-change notification settings for a team: an on/off flag and a period in
 * seconds for each of four channels, alert, email, push and SMS. All values are set once in the
 * constructor on the nested holder, which starts non-null.
 */
package com.ixbeto.teamstuff.service.request;

public class TeamSettingsLateChangeUpdateRequest {
    public TeamHolder team = new TeamHolder();

    /**
     * Arguments come in two groups of four, flags then periods, each in the order alert, email,
     * push, SMS; swapping two arguments of the same type compiles without complaint.
     */
    public TeamSettingsLateChangeUpdateRequest(boolean attendanceChangesAlertEnabled,
                                               boolean attendanceChangesEmailEnabled, boolean attendanceChangesPushEnabled,
                                               boolean attendanceChangesSmsEnabled, int attendanceChangesAlertPeriodInSeconds,
                                               int attendanceChangesEmailPeriodInSeconds, int attendanceChangesPushPeriodInSeconds,
                                               int attendanceChangesSmsPeriodInSeconds) {
        this.team.attendanceChangesAlertEnabled = attendanceChangesAlertEnabled;
        this.team.attendanceChangesEmailEnabled = attendanceChangesEmailEnabled;
        this.team.attendanceChangesPushEnabled = attendanceChangesPushEnabled;
        this.team.attendanceChangesSmsEnabled = attendanceChangesSmsEnabled;
        this.team.attendanceChangesAlertPeriodInSeconds = attendanceChangesAlertPeriodInSeconds;
        this.team.attendanceChangesEmailPeriodInSeconds = attendanceChangesEmailPeriodInSeconds;
        this.team.attendanceChangesPushPeriodInSeconds = attendanceChangesPushPeriodInSeconds;
        this.team.attendanceChangesSmsPeriodInSeconds = attendanceChangesSmsPeriodInSeconds;
    }

    public static class TeamHolder {
        public boolean attendanceChangesAlertEnabled;
        public boolean attendanceChangesEmailEnabled;
        public boolean attendanceChangesPushEnabled;
        public boolean attendanceChangesSmsEnabled;
        /**
         * Periods are plain ints with no range check.
         */
        public int attendanceChangesAlertPeriodInSeconds;
        public int attendanceChangesEmailPeriodInSeconds;
        public int attendanceChangesPushPeriodInSeconds;
        public int attendanceChangesSmsPeriodInSeconds;
    }


}
