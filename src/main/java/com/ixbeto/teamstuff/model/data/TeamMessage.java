/*
 * Holds one team chat message. Jackson maps it only through its public getters and setters, and
 * Android passes it between components as a Parcelable. writeToParcel and the Parcel constructor
 * must read and write fields in the same order. The nullable Boolean and Integer fields cross the
 * parcel with -1 standing for null. TeamMessageComparator sorts messages newest first.
 */
package com.ixbeto.teamstuff.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixbeto.teamstuff.model.Member;
import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Jackson picks up properties only through public getters and setters, so a private field without
 * one is neither read nor written during JSON mapping.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY,
        setterVisibility = JsonAutoDetect.Visibility.PUBLIC_ONLY)
public final class TeamMessage implements Parcelable {

    private String id;
    private String guid;
    private String teamId;
    private String memberId;
    private String text;
    private Date createdAt;
    private Member member;
    /**
     * These three boxed fields can be null, and null survives a parcel round trip through the -1
     * encoding in writeToParcel.
     */
    private Boolean read;
    private Integer unreadCount;
    private Integer readByCount;
    private boolean trackUnreadMembers;
    private List<String> memberTeamChildNames;

    public TeamMessage() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Integer getReadByCount() {
        return readByCount;
    }

    public void setReadByCount(Integer readByCount) {
        this.readByCount = readByCount;
    }

    public boolean isTrackUnreadMembers() {
        return trackUnreadMembers;
    }

    public void setTrackUnreadMembers(boolean trackUnreadMembers) {
        this.trackUnreadMembers = trackUnreadMembers;
    }

    public List<String> getMemberTeamChildNames() {
        return memberTeamChildNames;
    }

    public void setMemberTeamChildNames(List<String> memberTeamChildNames) {
        this.memberTeamChildNames = memberTeamChildNames;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.guid);
        dest.writeString(this.teamId);
        dest.writeString(this.memberId);
        dest.writeString(this.text);
        dest.writeSerializable(this.createdAt);
        dest.writeParcelable(this.member, 0);
        // Packs the three-state Boolean into one byte: null becomes -1, true becomes 1 and false
        // becomes 0.
        dest.writeByte((byte) (this.read == null ? -1 : this.read ? 1 : 0));
        // A null count is written as -1, so a real count of -1 would come back as null after
        // unparcelling.
        dest.writeInt(this.unreadCount == null ? -1 : this.unreadCount);
        dest.writeInt(this.readByCount == null ? -1 : this.readByCount);
        dest.writeByte((byte) (this.trackUnreadMembers ? 1 : 0));
        // A null list is written with a -1 length, and the constructor reads that into an empty
        // ArrayList, so null comes back as an empty list.
        dest.writeStringList(this.memberTeamChildNames);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; moving one read shifts every
     * later value into the wrong field.
     */
    public TeamMessage(Parcel in) {
        this.id = in.readString();
        this.guid = in.readString();
        this.teamId = in.readString();
        this.memberId = in.readString();
        this.text = in.readString();
        this.createdAt = (Date) in.readSerializable();
        // The Member class loader is passed so the nested Parcelable's CREATOR can be found when
        // unmarshalling.
        this.member = in.readParcelable(Member.class.getClassLoader());
        byte tmpRead = in.readByte();
        // Any positive byte reads as true, so 1 gives true, 0 gives false and -1 gives null.
        this.read = tmpRead == -1 ? null : tmpRead > 0;
        this.unreadCount = in.readInt();
        // Maps the -1 marker back to null; a stored 5 stays 5.
        this.unreadCount = this.unreadCount == -1 ? null : this.unreadCount;
        this.readByCount = in.readInt();
        this.readByCount = this.readByCount == -1 ? null : this.readByCount;
        this.trackUnreadMembers = in.readByte() > 0;
        this.memberTeamChildNames = new ArrayList<>();
        in.readStringList(this.memberTeamChildNames);
    }

    public static final Creator<TeamMessage> CREATOR = new Creator<TeamMessage>() {
        @Override
        public TeamMessage createFromParcel(Parcel source) {
            return new TeamMessage(source);
        }

        @Override
        public TeamMessage[] newArray(int size) {
            return new TeamMessage[size];
        }
    };

    /**
     * Sorts newest first by negating Date.compareTo: if o1 is later than o2, compareTo gives 1,
     * and negating it to -1 puts o1 first.
     */
    public static class TeamMessageComparator implements Comparator<TeamMessage> {
        @Override
        public int compare(TeamMessage o1, TeamMessage o2) {
            int retVal = 0;

            // If either message or either createdAt is null, the method returns 0 and treats the
            // pair as equal.
            if (o1 != null && o1.createdAt != null && o2 != null && o2.createdAt != null) {
                retVal = o1.createdAt.compareTo(o2.createdAt) * -1;

            }

            return retVal;
        }
    }

}
