/*
 * Holds one person's membership in a team: a role string, the linked member, child and team
 * records, and player number, position and note. It answers the TeamMember accessors and the
 * PhotoView image-source hooks from these fields. Instances pass between Android components as
 * Parcelables, so the Parcel constructor must read fields in exactly the order writeToParcel
 * writes them. Display helpers derive text from the fields: a role string becomes a string
 * resource id, number and position are joined, and a display name is chosen from playerName, then
 * the member, then parentNickname. The image hooks build placeholders from that same name.
 */
package com.ixbeto.teamstuff.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.image.PhotoView;

import java.util.ArrayList;
import java.util.List;

public final class TeamMembership extends TeamMember implements PhotoView.ImageSource {
    public String id;
    public String memberType;
    public Member member;
    public Member child;
    public String teamId;
    public Team team;
    public String memberId;
    public String playerNumber;
    public String position;
    public String note;
    public String inviterId;
    public String guid;
    public String playerName;
    public String parentNickname;

    /**
     * Android uses this creator to rebuild instances from a Parcel; it delegates to the Parcel
     * constructor below.
     */
    public final static Parcelable.Creator<TeamMembership> CREATOR = new Parcelable.Creator<TeamMembership>() {
        @Override
        public TeamMembership createFromParcel(Parcel pc) {
            return new TeamMembership(pc);
        }

        @Override
        public TeamMembership[] newArray(int size) {
            return new TeamMembership[size];
        }
    };

    public TeamMembership() {
    }

    /**
     * Reads in the same order writeToParcel writes: id, memberType, member, child, team, then the
     * remaining strings. Reordering one side without the other assigns values to the wrong fields.
     */
    public TeamMembership(Parcel pc) {
        this.id = pc.readString();
        this.memberType = pc.readString();
        this.member = pc.readParcelable(Member.class.getClassLoader());
        this.child = pc.readParcelable(Member.class.getClassLoader());
        this.team = pc.readParcelable(Team.class.getClassLoader());
        this.teamId = pc.readString();
        this.memberId = pc.readString();
        this.playerNumber = pc.readString();
        this.position = pc.readString();
        this.note = pc.readString();
        this.inviterId = pc.readString();
        this.guid = pc.readString();
        this.playerName = pc.readString();
        this.parentNickname = pc.readString();
    }

    /**
     * Copy constructor. It copies references, so member, child and team are shared with the
     * source, not duplicated.
     */
    public TeamMembership(TeamMembership p) {
        this.id = p.id;
        this.memberType = p.memberType;
        this.member = p.member;
        this.child = p.child;
        this.team = p.team;
        this.teamId = p.teamId;
        this.memberId = p.memberId;
        this.playerNumber = p.playerNumber;
        this.position = p.position;
        this.note = p.note;
        this.inviterId = p.inviterId;
        this.guid = p.guid;
        this.playerName = p.playerName;
        this.parentNickname = p.parentNickname;
    }

    /**
     * Maps a role string to its string resource id, for example "coach_and_manager" to
     * R.string.coach_and_manager. Null or unrecognised strings give -1, so callers must check for
     * -1 before resolving the resource.
     */
    public static int getMemberTypeResource(String memberType) {
        if ("player".equals(memberType)) {
            return R.string.player;
        } else if ("parent".equals(memberType)) {
            return R.string.parent;
        } else if ("manager".equals(memberType)) {
            return R.string.manager;
        } else if ("coach".equals(memberType)) {
            return R.string.coach;
        } else if ("coach_and_manager".equals(memberType)) {
            return R.string.coach_and_manager;
        }
        return -1;
    }

    @Override
    public int getMemberTypeResource() {
        return getMemberTypeResource(this.memberType);
    }

    /**
     * Joins the non-empty parts with ", " and prefixes digit-only numbers with "#". For example,
     * "7" and "Goalie" give "#7, Goalie", "A1" with no position gives "A1", and both empty give
     * "".
     */
    @Override
    public String getPlayerNumberAndPosition() {
        List<String> numPos = new ArrayList<>(2);
        if (!TextUtils.isEmpty(this.playerNumber)) {
            if (TextUtils.isDigitsOnly(this.playerNumber)) {
                numPos.add("#" + this.playerNumber);
            } else {
                numPos.add(this.playerNumber);
            }
        }
        if (!TextUtils.isEmpty(this.position)) {
            numPos.add(this.position);
        }
        return TextUtils.join(", ", numPos);
    }

    public boolean isPlayer() {
        return "player".equals(this.memberType);
    }

    /**
     * True for any of the three staff role strings and false for "player", "parent", null or
     * unknown values.
     */
    public boolean isCoachOrManager() {
        return "coach".equals(this.memberType) || "manager".equals(this.memberType)
               || "coach_and_manager".equals(this.memberType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor. Nested Parcelables are written with flag 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(memberType);
        dest.writeParcelable(member, 0);
        dest.writeParcelable(child, 0);
        dest.writeParcelable(team, 0);
        dest.writeString(teamId);
        dest.writeString(memberId);
        dest.writeString(playerNumber);
        dest.writeString(position);
        dest.writeString(note);
        dest.writeString(inviterId);
        dest.writeString(guid);
        dest.writeString(playerName);
        dest.writeString(parentNickname);
    }

    @Override
    public String toString() {
        return "TeamMembership{" +
               "id='" + id + '\'' +
               ", memberType='" + memberType + '\'' +
               ", member=" + member +
               ", child=" + child +
               ", teamId=" + teamId +
               ", team=" + team +
               ", memberId='" + memberId + '\'' +
               ", playerNumber='" + playerNumber + '\'' +
               ", position='" + position + '\'' +
               ", note='" + note + '\'' +
               ", inviterId='" + inviterId + '\'' +
               ", guid='" + guid + '\'' +
               ", playerName='" + playerName + '\'' +
               ", parentNickname='" + parentNickname + '\'' +
               '}';
    }

    @Override
    public String getId() {
        return this.id;
    }

    /**
     * Takes the id from the linked Member object rather than the memberId field. It returns null
     * when no member is attached.
     */
    @Override
    public String getMemberId() {
        return this.member == null ? null : this.member.id;
    }

    @Override
    public Member getMember() {
        return this.member;
    }

    @Override
    public String getPlayerNumber() {
        return this.playerNumber;
    }

    @Override
    public String getPlayerPosition() {
        return this.position;
    }

    /**
     * Picks the display name in this order: a non-empty playerName, then the member's name or
     * nickname, then parentNickname, which may itself be null.
     */
    @Override
    public String getNickname() {
        if (playerName != null && !playerName.isEmpty()) {
            return playerName;
        } else if (member != null) {
            return this.member.getNameOrNickname();
        }
        return parentNickname;
    }

    @Override
    public String getSmallPhotoUrl() {
        return this.member == null ? null : this.member.profilePhotoSmallUrl;
    }

    @Override
    public String getMemberType() {
        return this.memberType;
    }

    /**
     * Every membership reports itself active; no field affects this.
     */
    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * Expects member to be set; this method and getEmail read straight from it.
     */
    @Override
    public String getPhoneNumber() {
        return member.phoneNumber;
    }

    @Override
    public String getEmail() {
        return member.email;
    }

    /**
     * Builds a readable list of parent names. A null list gives null and an empty list gives "".
     * Two names give "A & B". Three names give "A, B & C": the last name "C" is removed, the rest
     * are joined as "A, B", and " & C" is appended.
     */
    public static String getParentNames(List<TeamMembership> parents) {
        if (parents == null) {
            return null;
        }
        List<String> parentNames = new ArrayList<>(2);
        for (TeamMembership parent : parents) {
            parentNames.add(parent.getNickname());
        }
        String parentNamesStr;
        if (parentNames.size() > 2) {
            parentNamesStr = parentNames.remove(parentNames.size() - 1);
            parentNamesStr = TextUtils.join(", ", parentNames) + " & " + parentNamesStr;
        } else {
            parentNamesStr = TextUtils.join(" & ", parentNames);
        }
        return parentNamesStr;
    }

    //region PhotoView.ImageSource interface
    @Override
    public String getImageUri() {
        // Null when no member is attached; otherwise the member supplies its own URI.
        return member == null ? null : member.getImageUri();
    }

    /**
     * The same name shown as the title doubles as the accessibility description.
     */
    public String getImageContentDescription() {
        return getNickname();
    }

    @Override
    public String getDraweeImageUri() {
        // Returns "" rather than null when there is no member or the member has no image URI.
        return member == null ||
               member.getImageUri() == null ?
               "" : member.getImageUri();
    }

    @Override
    public String getDraweeImageText(Context context) {
        // Uses the nickname's first letter as placeholder text when there is no image, and none
        // when the nickname is empty.
        return (member == null ||
               member.getImageUri() == null) && !TextUtils.isEmpty(getNickname()) ?
               getNickname().substring(0, 1) : "";
    }

    @Override
    public String getDraweeTitle(Context context) {
        // The placeholder title is the display name chosen by getNickname.
        return getNickname();
    }
    //endregion

}
