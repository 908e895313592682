/*
 * Parcelable duty assignment linking an event, a member, a team and a list of duty transfers. The
 * member-specific transfer queries go through getPendingTransfer, which returns the first transfer
 * whose status is exactly pending, so later pending entries are never examined. Parcelling carries
 * the ids and the member, event and team objects but not dutyTransfers, so a duty rebuilt from a
 * parcel reports no pending transfer. Equality depends on id alone.
 */
package com.ixbeto.teamstuff.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixbeto.teamstuff.model.data.Event;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Duty implements Parcelable {

    public String id;
    public String eventId;
    public String memberId;
    public String name;
    public String playerName;

    public Member member;
    public Event event;
    public Team team;
    public ArrayList<DutyTransfer> dutyTransfers;

    public Duty() {

    }

    /**
     * Reads in writeToParcel's order; dutyTransfers is not in the parcel and stays null.
     */
    public Duty(Parcel in) {
        id = in.readString();
        eventId = in.readString();
        memberId = in.readString();
        name = in.readString();
        playerName = in.readString();
        member = in.readParcelable(Member.class.getClassLoader());
        event = in.readParcelable(Event.class.getClassLoader());
        team = in.readParcelable(Team.class.getClassLoader());
    }

    public static final Creator<Duty> CREATOR = new Creator<Duty>() {
        @Override
        public Duty createFromParcel(Parcel in) {
            return new Duty(in);
        }

        @Override
        public Duty[] newArray(int size) {
            return new Duty[size];
        }
    };

    /**
     * True when any transfer has status pending; a null or empty list gives false.
     */
    public boolean hasPendingTransfer() {
        if (dutyTransfers != null && dutyTransfers.size() > 0) {
            for (DutyTransfer transfer : dutyTransfers) {
                if (transfer.isPending()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares the first pending transfer's recipient id with memberId. For transfers [accepted to
     * A, pending to B, pending to C] the result is true only for B. No transfers, no pending one,
     * or a null toMember all give false, while a null memberId matches a recipient whose id is
     * null.
     */
    public boolean hasPendingTransferForMember(String memberId) {
        boolean result = dutyTransfers != null && dutyTransfers.size() > 0;
        DutyTransfer pendingTransfer = result ? getPendingTransfer() : null;

        if (pendingTransfer != null && pendingTransfer.toMember != null) {
            result = TextUtils.equals(pendingTransfer.toMember.id, memberId);
        } else {
            result = false;
        }

        return result;
    }

    /**
     * True if any id in the list is the recipient of the first pending transfer. An empty list
     * gives false, and each id rescans the transfers.
     */
    public boolean hasPendingTransferForMembers(List<String> memberIds) {
        boolean result = false;

        for (String memberId : memberIds) {
            if (hasPendingTransferForMember(memberId)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Same as hasPendingTransferForMember but compares the sender, fromMember, so for a pending
     * transfer from A the result is true only for A.
     */
    public boolean hasPendingTransferFromMember(String memberId) {
        boolean result = dutyTransfers != null && dutyTransfers.size() > 0;
        DutyTransfer pendingTransfer = result ? getPendingTransfer() : null;

        if (pendingTransfer != null && pendingTransfer.fromMember != null) {
            result = TextUtils.equals(pendingTransfer.fromMember.id, memberId);
        } else {
            result = false;
        }

        return result;
    }

    public boolean hasPendingTransferFromMembers(List<String> memberIds) {
        boolean result = false;

        for (String memberId : memberIds) {
            if (hasPendingTransferFromMember(memberId)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the first pending transfer in list order, or null when the list is null, empty or
     * holds none.
     */
    public DutyTransfer getPendingTransfer() {
        if (dutyTransfers != null && dutyTransfers.size() > 0) {
            for (DutyTransfer transfer : dutyTransfers) {
                if (transfer.isPending()) {
                    return transfer;
                }
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(eventId);
        dest.writeString(memberId);
        dest.writeString(name);
        dest.writeString(playerName);
        dest.writeParcelable(member, 0);
        dest.writeParcelable(event, 0);
        dest.writeParcelable(team, 0);
    }

    /**
     * Requires exactly the same class, so a subclass instance is never equal. Ids are then
     * compared with TextUtils.equals, under which two duties with null ids are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || o.getClass() != getClass()) {
            return false;
        }

        return TextUtils.equals(id, ((Duty) o).id);
    }

    @Override
    public String toString() {
        // Prints the nested member, event and team through their own toString but leaves out
        // dutyTransfers.
        return "Duty{" +
                "id='" + id + '\'' +
                ", eventId='" + eventId + '\'' +
                ", memberId='" + memberId + '\'' +
                ", name='" + name + '\'' +
                ", playerName='" + playerName + '\'' +
                ", member=" + member +
                ", event=" + event +
                ", team=" + team +
                '}';
    }

    /**
     * One hand-over of a duty from fromMember to toMember, with status strings defined for
     * pending, accepted and declined.
     */
    public static class DutyTransfer implements Parcelable {

        public static final String PENDING_STATUS = "pending";
        public static final String ACCEPTED_STATUS = "accepted";
        public static final String DECLINED_STATUS = "declined";

        public String id;
        public String status;
        public Duty duty;
        public String dutyId;
        public Date createdAt;
        public Date acceptedAt;
        public Date declinedAt;

        public Member fromMember;
        public Member toMember;

        public DutyTransfer() {

        }

        public boolean isPending() {
            return TextUtils.equals(status, PENDING_STATUS);
        }

        /**
         * Reads in writeToParcel's order. createdAt, acceptedAt and declinedAt are not parcelled
         * and come back null, and duty is read in Duty's parcel format, which carries no
         * transfers.
         */
        protected DutyTransfer(Parcel in) {
            id = in.readString();
            status = in.readString();
            duty = in.readParcelable(Duty.class.getClassLoader());
            dutyId = in.readString();

            fromMember = in.readParcelable(Member.class.getClassLoader());
            toMember = in.readParcelable(Member.class.getClassLoader());
        }

        public static final Creator<DutyTransfer> CREATOR = new Creator<DutyTransfer>() {
            @Override
            public DutyTransfer createFromParcel(Parcel in) {
                return new DutyTransfer(in);
            }

            @Override
            public DutyTransfer[] newArray(int size) {
                return new DutyTransfer[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(status);
            dest.writeParcelable(duty, flags);
            dest.writeString(dutyId);

            dest.writeParcelable(fromMember, flags);
            dest.writeParcelable(toMember, flags);
        }

    }
}
