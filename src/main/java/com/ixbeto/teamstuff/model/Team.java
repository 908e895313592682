/*
 * Holds a team's settings, memberships, invitations, messages and upcoming games, and passes them
 * between Android components as a Parcelable whose constructor reads fields in exactly the order
 * writeToParcel writes them. Memberships and invitations live in two separate lists.
 * getTeamMembers merges them into one cached list that invalidateTeamMembers drops, so callers
 * that change either list must invalidate before reading the merged list again. getPlayerCount
 * likewise fills playerCount once from the memberships when it is null. Identity rests on the id
 * string alone, and the image methods give the medium logo URL or, without one, a team icon text.
 */
package com.ixbeto.teamstuff.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.alerts.Alert;
import com.ixbeto.teamstuff.model.data.Game;
import com.ixbeto.teamstuff.model.data.TeamMessage;
import com.ixbeto.teamstuff.ui.image.PhotoView;
import com.ixbeto.teamstuff.util.ProfileImageSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Team implements Parcelable, Alert, PhotoView.ImageSource, ProfileImageSource {

    public static final String RESULT_STRING_WIN_COUNT = "win_count";

    public static final String RESULT_STRING_WDL = "won_drawn_lost";

    public static final String RESULT_STRING_LAST_FIVE = "last_five";

    public static final String RESULT_STRING_NONE = "none";

    public static final String RESULT_WIN = "W";

    public static final String RESULT_LOSS = "L";

    public static final String RESULT_DRAW = "D";

    /**
     * Regex for a count followed by words, e.g. "12 wins" captures 12 in group 1.
     */
    public static final String FORMAT_WIN_COUNT = "(\\d+) [\\w ]+";

    /**
     * Regex for three dash-separated counts, e.g. "5-2-3" captures 5, 2 and 3 in groups 1 to 3.
     */
    public static final String FORMAT_WDL = "(\\d+)-(\\d+)-(\\d+)";

    /**
     * Regex for exactly five characters, each a word character or a dash and each in its own
     * group, e.g. "WWL-D" gives W, W, L, - and D.
     */
    public static final String FORMAT_LAST_FIVE = "(\\w|-)(\\w|-)(\\w|-)(\\w|-)(\\w|-)";

    public String id;

    public String leagueId;

    public String name;

    public Sport sport;

    /**
     * See {@link TeamMembership}
     */
    public List<TeamMembership> teamMemberships;

    /**
     * See {@link TeamInvitation}
     */
    public List<TeamInvitation> teamInvitations;

    public List<TeamMessage> messages;

    public List<String> alerts;

    public String moreInfo;

    public int numberOfWins;

    public League league;

    public Date lastInvitedAt;

    public String address;

    public String emailAlias;

    public String phoneNumber;

    public String url;

    public String locationData;

    public String logoMediumUrl;

    public String currentSeasonId;

    public String clubId;

    public String clubName;

    public String clubGamesPageUrl;

    public boolean currentMemberIsAdminOfTeam;

    public boolean isBeingViewedByTeamAdmin;

    public boolean playersCanClaimDuties;

    /**
     * Boxed so that null can mean not known; getPlayerCount then counts players from
     * teamMemberships and stores the result here, and parceling writes null as -1.
     */
    public Integer playerCount;

    public String openInvitationUrl;

    public String resultsStringFormat;

    public String resultsString;

    public int predictedMeetPeriodInSeconds;

    public Date predictedGameDate;

    public int predictedGameDuration;

    public List<Game> nextGames;

    public String limitPlayerPerGame;

    public boolean limitAttendanceEnabled;

    public boolean bccEmails;

    public boolean kidsTeam;

    public boolean attendanceChangesAlertsEnabled;

    public boolean attendanceChangesAlertEnabled;

    public boolean attendanceChangesEmailEnabled;

    public boolean attendanceChangesPushEnabled;

    public boolean attendanceChangesSmsEnabled;

    public int attendanceChangesAlertPeriodInSeconds;

    public int attendanceChangesEmailPeriodInSeconds;

    public int attendanceChangesPushPeriodInSeconds;

    public int attendanceChangesSmsPeriodInSeconds;

    public String defaultTrainingRosterEntryStatus;

    public String defaultGameRosterEntryStatus;

    public boolean wholeTeamMessagingEnabled;

    public boolean hasSingleAdmin;

    /**
     * Lazily built merge of teamMemberships and teamInvitations; it is transient and not parceled,
     * so a Team read from a Parcel rebuilds it on its first getTeamMembers call.
     */
    private transient ArrayList<TeamMember> teamMembers;

    public Team() {
    }

    public Team(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; adding, removing or moving a field
     * in one method without the other shifts every later read. The lists are created empty first
     * because readTypedList and readStringList fill an existing list.
     */
    public Team(Parcel in) {
        this.teamMemberships = new ArrayList<>();
        this.teamInvitations = new ArrayList<>();
        this.messages = new ArrayList<>();
        this.alerts = new ArrayList<>();
        this.nextGames = new ArrayList<>();
        this.id = in.readString();
        this.leagueId = in.readString();
        this.name = in.readString();
        this.sport = in.readParcelable(Sport.class.getClassLoader());
        in.readTypedList(this.teamMemberships, TeamMembership.CREATOR);
        in.readTypedList(this.teamInvitations, TeamInvitation.CREATOR);
        in.readTypedList(this.messages, TeamMessage.CREATOR);
        in.readStringList(this.alerts);
        this.moreInfo = in.readString();
        this.numberOfWins = in.readInt();
        this.league = in.readParcelable(League.class.getClassLoader());
        this.lastInvitedAt = (Date) in.readSerializable();
        this.address = in.readString();
        this.emailAlias = in.readString();
        this.phoneNumber = in.readString();
        this.url = in.readString();
        this.locationData = in.readString();
        this.logoMediumUrl = in.readString();
        this.currentSeasonId = in.readString();
        this.clubId = in.readString();
        this.clubName = in.readString();
        this.clubGamesPageUrl = in.readString();
        this.currentMemberIsAdminOfTeam = (in.readByte() > 0);
        this.isBeingViewedByTeamAdmin = (in.readByte() > 0);
        this.playersCanClaimDuties = (in.readByte() > 0);
        this.playerCount = in.readInt();
        // -1 is the marker writeToParcel uses for a null count, so it becomes null again here; a
        // written count of 5 reads back as 5.
        this.playerCount = this.playerCount == -1 ? null : playerCount;
        this.openInvitationUrl = in.readString();
        this.resultsStringFormat = in.readString();
        this.resultsString = in.readString();
        this.predictedMeetPeriodInSeconds = in.readInt();
        this.predictedGameDate = (Date) in.readSerializable();
        this.predictedGameDuration = in.readInt();
        in.readTypedList(this.nextGames, Game.CREATOR);
        this.limitPlayerPerGame = in.readString();
        this.limitAttendanceEnabled = (in.readByte() > 0);
        this.bccEmails = (in.readByte() > 0);
        this.kidsTeam = (in.readByte() > 0);
        this.attendanceChangesAlertsEnabled = (in.readByte() > 0);
        this.attendanceChangesAlertEnabled = (in.readByte() > 0);
        this.attendanceChangesEmailEnabled = (in.readByte() > 0);
        this.attendanceChangesPushEnabled = (in.readByte() > 0);
        this.attendanceChangesSmsEnabled = (in.readByte() > 0);
        this.attendanceChangesAlertPeriodInSeconds = in.readInt();
        this.attendanceChangesEmailPeriodInSeconds = in.readInt();
        this.attendanceChangesPushPeriodInSeconds = in.readInt();
        this.attendanceChangesSmsPeriodInSeconds = in.readInt();
        this.defaultTrainingRosterEntryStatus = in.readString();
        this.defaultGameRosterEntryStatus = in.readString();
        this.wholeTeamMessagingEnabled = (in.readByte() > 0);
        this.hasSingleAdmin = (in.readByte() > 0);
    }

    /**
     * True when teamInvitations holds at least one entry; a null or empty list gives false.
     */
    public boolean hasInactiveMembers() {
        return teamInvitations != null && !teamInvitations.isEmpty();
    }

    /**
     * Builds the merged list once, memberships first and invitations after, and returns that same
     * instance until invalidateTeamMembers clears it. For example, 3 memberships and 2 invitations
     * give 5 entries with the invitations at positions 3 and 4. Later changes to either source
     * list do not show up until the cache is cleared.
     */
    public List<TeamMember> getTeamMembers() {
        if (teamMembers == null) {
            ArrayList<TeamMember> teamMembers = new ArrayList<>();
            if (teamMemberships != null) {
                teamMembers.addAll(teamMemberships);
            }
            if (teamInvitations != null) {
                teamMembers.addAll(teamInvitations);
            }
            this.teamMembers = teamMembers;
        }
        return teamMembers;
    }

    /**
     * Drops the cached merged list so the next getTeamMembers call rebuilds it from the current
     * memberships and invitations.
     */
    public void invalidateTeamMembers() {
        if (teamMembers != null) {
            teamMembers = null;
        }
    }

    /**
     * Uses the stored playerCount when present. When it is null, the method counts memberships
     * whose memberType is player and caches that count, so later membership changes do not alter
     * the result. For example, memberships of types player, coach and player give 2, and a null
     * teamMemberships caches 0.
     */
    public int getPlayerCount() {
        int count = 0;
        if (playerCount != null) {
            count = playerCount;
        } else {
            if (teamMemberships != null) {
                for (TeamMembership membership : teamMemberships) {
                    if (TeamMember.MEMBER_TYPE_PLAYER.equals(membership.memberType)) {
                        count++;
                    }
                }
            }
            playerCount = count;
        }
        return count;
    }

    /**
     * Either flag on its own is enough for admin status.
     */
    public boolean isCurrentMemberAdminOfTeam() {
        return isBeingViewedByTeamAdmin || currentMemberIsAdminOfTeam;
    }

    /**
     * Returns true on the first membership with the given member id that also reports coach or
     * manager; returns false when teamMemberships is null or no entry matches.
     */
    public boolean isCoachOrManager(String memberId) {
        if (teamMemberships != null) {
            for (TeamMembership membership : teamMemberships) {
                if (membership.memberId.equals(memberId) && membership.isCoachOrManager()) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getName() {
        return name;
    }

    /**
     * Parses the string id as a long, e.g. "42" gives 42; a null or non-numeric id makes
     * Long.valueOf throw NumberFormatException.
     */
    public long getId() {
        return Long.valueOf(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as bytes 1 or 0 and a null playerCount as -1, and the order here must
     * match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.leagueId);
        dest.writeString(this.name);
        dest.writeParcelable(this.sport, 0);
        dest.writeTypedList(teamMemberships);
        dest.writeTypedList(teamInvitations);
        dest.writeTypedList(messages);
        dest.writeStringList(this.alerts);
        dest.writeString(this.moreInfo);
        dest.writeInt(this.numberOfWins);
        dest.writeParcelable(this.league, 0);
        dest.writeSerializable(this.lastInvitedAt);
        dest.writeString(this.address);
        dest.writeString(this.emailAlias);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.url);
        dest.writeString(this.locationData);
        dest.writeString(this.logoMediumUrl);
        dest.writeString(this.currentSeasonId);
        dest.writeString(this.clubId);
        dest.writeString(this.clubName);
        dest.writeString(this.clubGamesPageUrl);
        dest.writeByte((byte) (currentMemberIsAdminOfTeam ? 1 : 0));
        dest.writeByte((byte) (isBeingViewedByTeamAdmin ? 1 : 0));
        dest.writeByte((byte) (playersCanClaimDuties ? 1 : 0));
        dest.writeInt(this.playerCount == null ? -1 : playerCount);
        dest.writeString(this.openInvitationUrl);
        dest.writeString(this.resultsStringFormat);
        dest.writeString(this.resultsString);
        dest.writeInt(this.predictedMeetPeriodInSeconds);
        dest.writeSerializable(this.predictedGameDate);
        dest.writeInt(this.predictedGameDuration);
        dest.writeTypedList(nextGames);
        dest.writeString(this.limitPlayerPerGame);
        dest.writeByte((byte) (limitAttendanceEnabled ? 1 : 0));
        dest.writeByte((byte) (bccEmails ? 1 : 0));
        dest.writeByte((byte) (kidsTeam ? 1 : 0));
        dest.writeByte((byte) (attendanceChangesAlertsEnabled ? 1 : 0));
        dest.writeByte((byte) (attendanceChangesAlertEnabled ? 1 : 0));
        dest.writeByte((byte) (attendanceChangesEmailEnabled ? 1 : 0));
        dest.writeByte((byte) (attendanceChangesPushEnabled ? 1 : 0));
        dest.writeByte((byte) (attendanceChangesSmsEnabled ? 1 : 0));
        dest.writeInt(this.attendanceChangesAlertPeriodInSeconds);
        dest.writeInt(this.attendanceChangesEmailPeriodInSeconds);
        dest.writeInt(this.attendanceChangesPushPeriodInSeconds);
        dest.writeInt(this.attendanceChangesSmsPeriodInSeconds);
        dest.writeString(this.defaultTrainingRosterEntryStatus);
        dest.writeString(this.defaultGameRosterEntryStatus);
        dest.writeByte((byte) (wholeTeamMessagingEnabled ? 1 : 0));
        dest.writeByte((byte) (hasSingleAdmin ? 1 : 0));
    }

    /**
     * Two teams are equal when their ids match by TextUtils.equals, whatever their other fields
     * hold.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Team && TextUtils.equals(this.id, ((Team) o).id);
    }

    /**
     * Hashes only the id, in line with equals.
     */
    @Override
    public int hashCode() {
        return id.hashCode();
    }

    /**
     * Lets Android rebuild Team instances and arrays from a Parcel through the Parcel constructor.
     */
    public static final Creator<Team> CREATOR = new Creator<Team>() {
        public Team createFromParcel(Parcel in) {
            return new Team(in);
        }

        public Team[] newArray(int size) {
            return new Team[size];
        }
    };

    @Override
    public String getImageUri() {
        return logoMediumUrl;
    }

    /**
     * The team name serves as the logo's content description.
     */
    public String getImageContentDescription() {
        return name;
    }

    /**
     * Never returns null: a missing logo gives an empty string.
     */
    @Override
    public String getDraweeImageUri() {
        return logoMediumUrl != null ? logoMediumUrl : "";
    }

    /**
     * Returns the team icon text only when there is no logo URL, so the pair gives either a logo
     * or an icon; with a logo set it returns an empty string.
     */
    @Override
    public String getDraweeImageText(Context context) {
        return this.logoMediumUrl == null ? context.getString(R.string.ic_team) : "";
    }

    @Override
    public String getDraweeTitle(Context context) {
        return name;
    }
}
