/*
 * Models one member's roster entry for an event, keeping attendance as a status string that the
 * int constants mirror, plus a comment and the member. getAttendanceStatus and setAttendanceStatus
 * translate between the two forms, and the toggles, is-checks and colour, icon and text lookups
 * all go through them. The static getPeopleInvolved turns a list of entries into a readable phrase
 * of names, treating the logged-in member specially. Entries are written to a Parcel field by
 * field in a fixed order and sort by member id.
 */
package com.ixbeto.teamstuff.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class RosterEntry implements Parcelable, Comparable<RosterEntry> {

    /**
     * Int codes returned by getAttendanceStatus; NO_RESPONSE is also the result for any status
     * string not listed below.
     */
    public static final int NO_RESPONSE   = -1;
    public static final int NOT_ATTENDING = 0;
    public static final int ATTENDING     = 1;
    public static final int ROSTERED_OFF  = 2;

    /**
     * String forms actually stored in status.
     */
    public static final String ATTENDANCE_ATTENDING = "attending";
    public static final String ATTENDANCE_NOT_ATTENDING = "not_attending";
    public static final String ATTENDANCE_ROSTERED_OFF = "rostered_off";
    public static final String ATTENDANCE_NO_RESPONSE = "no_response";

    public String id;
    public String status;

    public String eventId;
    public String memberId;
    public String comment;

    /**
     * Its nickname is what getPeopleInvolved shows for each entry other than the current member's.
     */
    public Member member;

    public Date createdAt;
    public Date updatedAt;

    public RosterEntry() {}

    /**
     * Reads in the order writeToParcel writes; the dates come back as Serializable values.
     */
    public RosterEntry(Parcel in) {
        this.id = in.readString();
        this.status = in.readString();
        this.eventId = in.readString();
        this.memberId = in.readString();
        this.comment = in.readString();
        this.member = in.readParcelable(Member.class.getClassLoader());
        this.createdAt = (Date) in.readSerializable();
        this.updatedAt = (Date) in.readSerializable();
    }

    public static final Parcelable.Creator<RosterEntry> CREATOR = new Parcelable.Creator<RosterEntry>() {
        public RosterEntry createFromParcel(Parcel source) {
            return new RosterEntry(source);
        }

        public RosterEntry[] newArray(int size) {
            return new RosterEntry[size];
        }
    };

    /**
     * Get the names of the people attending/involved for this {@link RosterEntry}
     * @param rosterEntries A list of roster entries
     * @param currentMemberId Currently logged in member's id
     * @param isPersonalized Define if the resulting string will be personalized; only attending entries are then included
     * @param isIncludingOtherComments Optionally include comments from other players
     */
    public static String getPeopleInvolved(Context context, List<RosterEntry> rosterEntries, String currentMemberId, boolean isPersonalized, boolean isIncludingOtherComments) {
        TranslationManager translator = TranslationManager.getInstance(context);

        // Same value as ATTENDING.
        final int attendingMember = 1;
        boolean isUserAttending = false;
        String ownComment = null;
        // Each pair holds a nickname and that entry's comment, or null when other comments are
        // excluded.
        List< Pair<String, String> > attendingOthers = new ArrayList<>(rosterEntries.size());
        for (RosterEntry entry : rosterEntries) {
            // In personalized mode only entries that are attending pass. Otherwise every entry
            // passes, whatever its status.
            if (entry.getAttendanceStatus() == attendingMember || !isPersonalized) {
                // The current member's entry is never added to the list; it only marks the user as
                // involved and keeps the user's comment, so if several entries match, the last
                // comment wins.
                if (TextUtils.equals(entry.memberId, currentMemberId)) {
                    isUserAttending = true;
                    ownComment = entry.comment;
                } else {
                    attendingOthers.add(new Pair<>(entry.member.nickname, isIncludingOtherComments ? entry.comment : null));
                }
            }
        }

        String result;
        // Only the current member is involved: personalized wraps the translated you, otherwise me
        // is shown with the own comment in brackets if there is one.
        if (attendingOthers.isEmpty() && isUserAttending) {
            // no one else is involved except you
            if (isPersonalized) {
                result = String.format("%s %s %s", translator.getString(R.string.countdown_personalized_text_multiple_1), translator.getString(R.string.you), translator.getString(R.string.countdown_personalized_text_multiple_2));
            } else if (TextUtils.isEmpty(ownComment)) {
                result = String.format("%s", translator.getString(R.string.me));
            } else {
                result = String.format("%s (%s)", translator.getString(R.string.me), ownComment);
            }
        } else if (attendingOthers.isEmpty()) {
            // list is empty, you must not be involved with this roster entry
            result = null;
        } else if (attendingOthers.size() == 1 && !isUserAttending) {
            // there must be one person and it is not you
            if (isPersonalized) {
                result = String.format("%s %s %s", translator.getString(R.string.countdown_personalized_text_1), attendingOthers.get(0).first, translator.getString(R.string.countdown_personalized_text_2));
            } else {
                result = attendingOthers.get(0).first;
            }
        } else {
            String middleSeparator = ", ";
            String finalSeparator = " & ";

            // personalized text puts "you" first, otherwise "me" goes last
            if (isUserAttending) {
                if (isPersonalized) {
                    attendingOthers.add(0, new Pair<>(translator.getString(R.string.you), ownComment));
                } else {
                    attendingOthers.add(new Pair<>(translator.getString(R.string.me), ownComment));
                }
            }

            StringBuilder sb = new StringBuilder();
            // The last name gets no separator, the second-to-last gets the ampersand and all
            // others a comma, so two names read A & B.
            for (int len = 0; len < attendingOthers.size(); len++) {
                Pair<String, String> entry = attendingOthers.get(len);
                String finalString = middleSeparator;
                if (len == attendingOthers.size() - 1) {
                    finalString = "";
                } else if (len == attendingOthers.size() - 2) {
                    finalString = finalSeparator;
                }

                // A non-empty comment follows the name in brackets.
                if (TextUtils.isEmpty(entry.second)) {
                    sb.append(String.format("%s%s", entry.first, finalString));
                } else {
                    sb.append(String.format("%s (%s)%s", entry.first, entry.second, finalString));
                }
            }

            if (isPersonalized) {
                result = String.format("%s %s %s", translator.getString(R.string.countdown_personalized_text_multiple_1), sb.toString(), translator.getString(R.string.countdown_personalized_text_multiple_2));
            } else {
                result = sb.toString();
            }
        }

        return result;
    }

    /**
     * Same as the full overload with other players' comments included.
     */
    public static String getPeopleInvolved(Context context, List<RosterEntry> rosterEntries, String currentMemberId, boolean isPersonalized) {
        return getPeopleInvolved(context, rosterEntries, currentMemberId, isPersonalized, true);
    }

    /**
     * A null or unknown status maps to NO_RESPONSE.
     */
    public int getAttendanceStatus() {
        if (ATTENDANCE_ATTENDING.equals(status)) return ATTENDING;
        if (ATTENDANCE_NOT_ATTENDING.equals(status)) return NOT_ATTENDING;
        if (ATTENDANCE_ROSTERED_OFF.equals(status)) return ROSTERED_OFF;
        return NO_RESPONSE;
    }

    /**
     * Any other int, including NO_RESPONSE, stores no_response.
     */
    public void setAttendanceStatus(int status) {
        if (ATTENDING == status) this.status = ATTENDANCE_ATTENDING;
        else if (NOT_ATTENDING == status) this.status = ATTENDANCE_NOT_ATTENDING;
        else if (ROSTERED_OFF == status) this.status = ATTENDANCE_ROSTERED_OFF;
        else this.status = ATTENDANCE_NO_RESPONSE;
    }

    /**
     * Cycles attending, then not attending, then no response, then attending again; rostered off
     * or a null status also go to attending. The comment is cleared to an empty string each time.
     */
    public void toggleAttendance() {
        if (ATTENDANCE_ATTENDING.equals(status)) status = ATTENDANCE_NOT_ATTENDING;
        else if (ATTENDANCE_NOT_ATTENDING.equals(status)) status = ATTENDANCE_NO_RESPONSE;
        else status = ATTENDANCE_ATTENDING;

        comment = "";
    }

    /**
     * Switches between rostered off and no response, clearing the comment.
     */
    public void toggleRostered() {
        if (TextUtils.equals(ATTENDANCE_ROSTERED_OFF, status)) {
            status = ATTENDANCE_NO_RESPONSE;
        } else {
            status = ATTENDANCE_ROSTERED_OFF;
        }

        comment = "";
    }

    /**
     * Leaving rostered off restores the given status; from any other state it sets rostered off.
     * The given comment replaces the old one in both cases.
     */
    public void toggleRostered(String status, String comment) {
        if (TextUtils.equals(ATTENDANCE_ROSTERED_OFF, this.status)) this.status = status;
        else this.status = ATTENDANCE_ROSTERED_OFF;

        this.comment = comment;
    }

    public boolean isAttending() {
        return getAttendanceStatus() == ATTENDING;
    }

    public boolean isNotAttending() {
        return getAttendanceStatus() == NOT_ATTENDING;
    }

    public boolean isNoResponse() {
        return getAttendanceStatus() == NO_RESPONSE;
    }

    public boolean isRosteredOff() {
        return getAttendanceStatus() == ROSTERED_OFF;
    }

    /* Convenience methods */
    public int getAttendanceStatusColorResource() {
        // Green for attending, red for not attending, orange for no response, grey for rostered
        // off.
        int colour = R.color.teamstuff_orange;
        if (isAttending()) {
            colour = R.color.teamstuff_green;
        } else if (isNotAttending()) {
            colour = R.color.teamstuff_red;
        } else if (isNoResponse()) {
            colour = R.color.teamstuff_orange;
        } else if (isRosteredOff()) {
            colour = R.color.dustyGray;
        }

        return colour;
    }

    public int getAttendanceIconResource() {
        // Icons are string resources; not attending and rostered off share the close icon.
        int icon = R.string.ic_notcoming_close;
        if (isAttending()) {
            icon = R.string.ic_coming;
        } else if (isNotAttending()) {
            icon = R.string.ic_notcoming_close;
        } else if (isNoResponse()) {
            icon = R.string.ic_unconfirmed;
        } else if (isRosteredOff()) {
            icon = R.string.ic_notcoming_close;
        }

        return icon;
    }

    public int getDisplayStatusResource() {
        // No response is shown as maybe attending.
        int stringRes = R.string.roster_maybe_attending;
        if (isAttending()) {
            stringRes = R.string.roster_attending;
        } else if (isNotAttending()) {
            stringRes = R.string.roster_not_attending;
        } else if (isNoResponse()) {
            stringRes = R.string.roster_maybe_attending;
        } else if (isRosteredOff()) {
            stringRes = R.string.rostered_off;
        }

        return stringRes;
    }

    /**
     * Translated counterpart of getDisplayStatusResource, using the same status-to-text mapping.
     */
    public String getDisplayStatus(TranslationManager translator) {
        String stringRes = "";
        int attendanceStatus = getAttendanceStatus();
        if (attendanceStatus == ATTENDING) {
            stringRes = translator.getString(R.string.roster_attending);
        } else if (attendanceStatus == NOT_ATTENDING) {
            stringRes = translator.getString(R.string.roster_not_attending);
        } else if (attendanceStatus == NO_RESPONSE) {
            stringRes = translator.getString(R.string.roster_maybe_attending);
        } else if (attendanceStatus == ROSTERED_OFF) {
            stringRes = translator.getString(R.string.rostered_off);
        }

        return stringRes;
    }

    public String getKey() {
        // Key is eventId and memberId joined by a pipe; a null part prints as the word null.
        return String.format("%s|%s", eventId, memberId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.status);
        dest.writeString(this.eventId);
        dest.writeString(this.memberId);
        dest.writeString(this.comment);
        // The member is written with flags 0 and read back with Member's class loader.
        dest.writeParcelable(this.member, 0);
        dest.writeSerializable(this.createdAt);
        dest.writeSerializable(this.updatedAt);
    }

    @Override
    public int compareTo(RosterEntry o) {
        // Orders by memberId string; when the other entry or either member id is null the result
        // is -1.
        int result = -1;
        if (memberId != null && o != null && o.memberId != null) {
            return memberId.compareTo(o.memberId);
        }

        return result;
    }

    @Override
    public String toString() {
        return "RosterEntry{" +
                "id='" + id + '\'' +
                ", status='" + status + '\'' +
                ", eventId='" + eventId + '\'' +
                ", memberId='" + memberId + '\'' +
                ", comment='" + comment + '\'' +
                ", member=" + member +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
