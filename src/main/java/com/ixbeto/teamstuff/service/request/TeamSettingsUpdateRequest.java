/*
 * Carries general team settings, from roster defaults and invitation and messaging switches to the
 * current season id, in a nested team holder filled by the full constructor.
 */
package com.ixbeto.teamstuff.service.request;

public class TeamSettingsUpdateRequest {
    public TeamHolder team;

    /**
     * Leaves team null; only the other constructor creates the holder.
     */
    public TeamSettingsUpdateRequest() {

    }

    /**
     * Copies each argument into the new holder; the player limit per game is passed and stored as
     * a String, not a number, and no value is checked.
     */
    public TeamSettingsUpdateRequest(boolean bccEmails, String defaultTrainingRosterEntryStatus, String defaultGameRosterEntryStatus,
                                     boolean kidsTeam, boolean openInvitationEnabled, String resultsStringFormat, boolean attendanceChangesAlertsEnabled,
                                     boolean limitAttendanceEnabled, String limitPlayerPerGame, boolean wholeTeamMessagingEnabled, String currentSeasonId) {
        this.team = new TeamHolder();
        this.team.currentSeasonId = currentSeasonId;
        this.team.bccEmails = bccEmails;
        this.team.defaultTrainingRosterEntryStatus = defaultTrainingRosterEntryStatus;
        this.team.defaultGameRosterEntryStatus = defaultGameRosterEntryStatus;
        this.team.kidsTeam = kidsTeam;
        this.team.openInvitationEnabled = openInvitationEnabled;
        this.team.resultsStringFormat = resultsStringFormat;
        this.team.attendanceChangesAlertsEnabled = attendanceChangesAlertsEnabled;

        // limitPlayerPerGame and limitAttendanceEnabled are stored independently; neither is
        // checked against the other.
        this.team.limitPlayerPerGame = limitPlayerPerGame;
        this.team.limitAttendanceEnabled = limitAttendanceEnabled;
        this.team.wholeTeamMessagingEnabled = wholeTeamMessagingEnabled;
    }

    public static class TeamHolder {
        public String currentSeasonId;
        public boolean bccEmails;
        public String defaultTrainingRosterEntryStatus;
        public String defaultGameRosterEntryStatus;
        public boolean kidsTeam;
        public boolean openInvitationEnabled;
        public String resultsStringFormat;
        public boolean attendanceChangesAlertsEnabled;
        public boolean limitAttendanceEnabled;
        public String limitPlayerPerGame;
        public boolean wholeTeamMessagingEnabled;
    }


}
