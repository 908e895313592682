/*
 * Extends Event with club-specific data: invitation lists, counts of adults and children
 * attending, extra people a member brings, an admin-view flag and a description. Jackson maps it
 * to JSON through public accessors only; Lombok generates most of them and a few are written by
 * hand. As a Parcelable, it writes Event's fields first through super and then appends its own.
 * Two nested parcelable types carry the lists' contents: MemberExtraPeople holds one member's
 * extra adult and child counts, and ClubEventInvitation holds one invitation's audience flags,
 * counts and sender.
 */
package com.ixbeto.teamstuff.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixbeto.teamstuff.alerts.Alert;
import com.ixbeto.teamstuff.model.Member;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSetter;

import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Restricts Jackson to public getters and setters, so each private field below is mapped only
 * through its generated or handwritten accessor.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public class ClubEvent extends Event implements Parcelable, Alert, Comparable<Event> {

    public static final Creator<ClubEvent> CREATOR = new Creator<ClubEvent>() {
        @Override
        public ClubEvent createFromParcel(Parcel source) {
            return new ClubEvent(source);
        }

        @Override
        public ClubEvent[] newArray(int size) {
            return new ClubEvent[size];
        }
    };

    @Setter
    @Getter
    private MemberExtraPeople memberExtraPeople;
    private List<ClubEventInvitation> invitations;
    private List<ClubEventInvitation> memberInvitations;

    @Getter
    @Setter
    private int numAdultsAttending;
    @Getter
    @Setter
    private int numChildrenAttending;
    private boolean isBeingViewedByClubAdmin;

    @Getter
    @Setter
    private String eventDescription;

    public List<ClubEventInvitation> getInvitations() {
        return invitations;
    }

    public void setInvitations(List<ClubEventInvitation> invitations) {
        this.invitations = invitations;
    }

    public List<ClubEventInvitation> getMemberInvitations() {
        return memberInvitations;
    }

    public void setMemberInvitations(List<ClubEventInvitation> memberInvitations) {
        this.memberInvitations = memberInvitations;
    }

    /**
     * The boolean getter name isBeingViewedByClubAdmin would otherwise map to
     * "beingViewedByClubAdmin". The annotations pin the JSON key on both read and write.
     */
    @JsonGetter("is_being_viewed_by_club_admin")
    public boolean isBeingViewedByClubAdmin() {
        return isBeingViewedByClubAdmin;
    }

    @JsonSetter("is_being_viewed_by_club_admin")
    public void setBeingViewedByClubAdmin(boolean isBeingViewedByClubAdmin) {
        this.isBeingViewedByClubAdmin = isBeingViewedByClubAdmin;
    }

    public ClubEvent(){}

    /**
     * Kept out of JSON because it is a fixed value, not data from the server.
     */
    @Override
    @JsonIgnore
    public int getEventType() {
        return 2;
    }

    /**
     * super(in) must run first because Event's fields come first in the Parcel, and the reads
     * below follow writeToParcel's order.
     */
    protected ClubEvent(Parcel in) {
        super(in);
        memberExtraPeople = in.readParcelable(MemberExtraPeople.class.getClassLoader());
        // Both lists are rebuilt with ClubEventInvitation.CREATOR; a list written as null comes
        // back as null.
        invitations = in.createTypedArrayList(ClubEventInvitation.CREATOR);
        memberInvitations = in.createTypedArrayList(ClubEventInvitation.CREATOR);
        numAdultsAttending = in.readInt();
        numChildrenAttending = in.readInt();
        // Any positive byte reads back as true, matching the 1 or 0 written by writeToParcel.
        isBeingViewedByClubAdmin = in.readByte() > 0;
        eventDescription = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes Event's fields before the subclass fields, the same layout the Parcel constructor
        // reads.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(memberExtraPeople, 0);
        dest.writeTypedList(invitations);
        dest.writeTypedList(memberInvitations);
        dest.writeInt(numAdultsAttending);
        dest.writeInt(numChildrenAttending);
        dest.writeByte((byte) (isBeingViewedByClubAdmin ? 1 : 0));
        dest.writeString(eventDescription);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Counts of extra adults and children tied to an id, parcelled as id, adults, then children.
     */
    @JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
    public static class MemberExtraPeople implements Parcelable{

        @Getter
        @Setter
        private String id;

        @Getter
        @Setter
        private int adults;

        @Getter
        @Setter
        private int children;

        public MemberExtraPeople(){}
        public MemberExtraPeople(String id, int adults, int children) {
            this.id = id;
            this.adults = adults;
            this.children = children;
        }

        /**
         * Order must match writeToParcel: id, adults, children.
         */
        protected MemberExtraPeople(Parcel in) {
            id = in.readString();
            adults = in.readInt();
            children = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeInt(adults);
            dest.writeInt(children);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MemberExtraPeople> CREATOR = new Creator<MemberExtraPeople>() {
            @Override
            public MemberExtraPeople createFromParcel(Parcel in) {
                return new MemberExtraPeople(in);
            }

            @Override
            public MemberExtraPeople[] newArray(int size) {
                return new MemberExtraPeople[size];
            }
        };
    }

    /**
     * One invitation to a club event: message, target flags (everyone, coaches, managers, family
     * and friends), number of members invited, timestamps and the sending member.
     */
    @JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY, setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
    public static class ClubEventInvitation implements Parcelable{

        @Getter
        @Setter
        private String id;

        @Getter
        @Setter
        private String eventId;

        @Getter
        @Setter
        private String message;

        @Getter
        @Setter
        private boolean toEveryone;

        @Getter
        @Setter
        private boolean toCoaches;

        @Getter
        @Setter
        private boolean toManagers;

        @Getter
        @Setter
        private Date createdAt;

        @Getter
        @Setter
        private Date updatedAt;

        @Getter
        @Setter
        private boolean familyAndFriendsInvited;

        @Getter
        @Setter
        private int numMembersInvited;

        @Getter
        @Setter
        private String byMemberId;

        @Getter
        @Setter
        private Member byMember;

        public ClubEventInvitation(){}

        /**
         * Reads in writeToParcel's order. Each boolean is one byte, and any nonzero value is true.
         */
        protected ClubEventInvitation(Parcel in) {
            id = in.readString();
            eventId = in.readString();
            message = in.readString();
            toEveryone = in.readByte() != 0;
            toCoaches = in.readByte() != 0;
            toManagers = in.readByte() != 0;
            familyAndFriendsInvited = in.readByte() != 0;
            numMembersInvited = in.readInt();
            byMemberId = in.readString();
            byMember = in.readParcelable(Member.class.getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(eventId);
            dest.writeString(message);
            dest.writeByte((byte) (toEveryone ? 1 : 0));
            dest.writeByte((byte) (toCoaches ? 1 : 0));
            dest.writeByte((byte) (toManagers ? 1 : 0));
            dest.writeByte((byte) (familyAndFriendsInvited ? 1 : 0));
            dest.writeInt(numMembersInvited);
            dest.writeString(byMemberId);
            // Passes the caller's flags on to the nested Member, while the outer class writes its
            // nested objects with 0.
            dest.writeParcelable(byMember, flags);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ClubEventInvitation> CREATOR = new Creator<ClubEventInvitation>() {
            @Override
            public ClubEventInvitation createFromParcel(Parcel in) {
                return new ClubEventInvitation(in);
            }

            @Override
            public ClubEventInvitation[] newArray(int size) {
                return new ClubEventInvitation[size];
            }
        };
    }

}
