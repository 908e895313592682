/*
 * Parcelable link between a club and a member, holding the member's type (Club checks it for
 * manager), an active flag, a personal message and optionally the full member.
 */
package com.ixbeto.teamstuff.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ClubMembership implements Parcelable {

    public String id;
    public String clubId;
    public String memberId;
    public boolean active;
    public String memberType;
    public String personalMessage;
    public Member member;

    public ClubMembership() {

    }

    /**
     * Reads fields in the same order writeToParcel writes them. active comes back true for any
     * positive byte, and member is a nested parcelable, so a membership written with a null member
     * reads back with member null.
     */
    public ClubMembership(Parcel source) {
        id = source.readString();
        clubId = source.readString();
        memberId = source.readString();
        active = source.readByte() > 0;
        memberType = source.readString();
        personalMessage = source.readString();
        member = source.readParcelable(Member.class.getClassLoader());
    }

    public static final Creator<ClubMembership> CREATOR = new Creator<ClubMembership>() {
        @Override
        public ClubMembership createFromParcel(Parcel source) {
            return new ClubMembership(source);
        }

        @Override
        public ClubMembership[] newArray(int size) {
            return new ClubMembership[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(clubId);
        dest.writeString(memberId);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeString(memberType);
        dest.writeString(personalMessage);
        dest.writeParcelable(member, 0);
    }
}
