/*
 * Represents an invitation as a TeamMember that has no member id. Member-only getters therefore
 * return null and isActive returns false, while the nickname falls back to the email. It is
 * Parcelable, with the Parcel constructor reading fields in the order writeToParcel writes them.
 * It also builds the reduced invitation objects used when accepting. Because TeamMember.equals
 * compares member id and email, two invitations with the same email are equal.
 */
package com.ixbeto.teamstuff.model;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.ui.image.PhotoView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TeamInvitation extends TeamMember implements PhotoView.ImageSource {

    public boolean accepted;

    public String acceptedById;

    public boolean bounced;

    /**
     * Child names set by the four-argument constructor and by getParentAcceptRequest.
     */
    public List<String> childName;

    public List<String> childNames;

    public String email;

    public String inviterId;

    public String memberType;

    public String name;

    public String id;

    public Team team;

    public String teamId;

    public String guid;

    public Date createdAt;

    public TeamInvitation() {
    }

    public TeamInvitation(String email, String memberType, String teamId) {
        this.email = email;
        this.memberType = memberType;
        this.teamId = teamId;
    }

    /**
     * Wraps the single child name in a new one-element childName list.
     */
    public TeamInvitation(String email, String memberType, String teamId, String childName) {
        this.email = email;
        this.memberType = memberType;
        this.teamId = teamId;
        this.childName = new ArrayList<>();
        this.childName.add(childName);
    }

    /**
     * Reads in the order writeToParcel writes; both child name lists are created first because
     * readStringList fills an existing list.
     */
    public TeamInvitation(Parcel in) {
        this.childName = new ArrayList<>();
        this.childNames = new ArrayList<>();
        this.id = in.readString();
        this.accepted = in.readByte() > 0;
        this.acceptedById = in.readString();
        this.bounced = in.readByte() > 0;
        in.readStringList(this.childName);
        in.readStringList(this.childNames);
        this.email = in.readString();
        this.inviterId = in.readString();
        this.memberType = in.readString();
        this.name = in.readString();
        this.team = in.readParcelable(TeamInvitation.class.getClassLoader());
        this.teamId = in.readString();
        this.guid = in.readString();
        // createdAt travels as epoch milliseconds, and a null createdAt is written as 0, so it
        // reads back as a Date at the epoch rather than as null.
        this.createdAt = new Date(in.readLong());
    }

    /**
     * Copy constructor.
     *
     * @param invitation invitation being copied
     */
    public TeamInvitation(TeamInvitation invitation) {
        this.id = invitation.id;
        this.accepted = invitation.accepted;
        this.acceptedById = invitation.acceptedById;
        this.bounced = invitation.bounced;
        // Copies references only: the child name lists, team and createdAt are shared with the
        // source, so changing one list changes both.
        this.childName = invitation.childName;
        this.childNames = invitation.childNames;
        this.email = invitation.email;
        this.inviterId = invitation.inviterId;
        this.memberType = invitation.memberType;
        this.name = invitation.name;
        this.team = invitation.team;
        this.teamId = invitation.teamId;
        this.guid = invitation.guid;
        this.createdAt = invitation.createdAt;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeByte((byte) (accepted ? 1 : 0));
        dest.writeString(this.acceptedById);
        dest.writeByte((byte) (bounced ? 1 : 0));
        dest.writeStringList(this.childName);
        dest.writeStringList(this.childNames);
        dest.writeString(this.email);
        dest.writeString(this.inviterId);
        dest.writeString(this.memberType);
        dest.writeString(this.name);
        dest.writeParcelable(this.team, 0);
        dest.writeString(this.teamId);
        dest.writeString(this.guid);
        dest.writeLong(this.createdAt != null ? this.createdAt.getTime() : 0L);
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * An invitation has no member id, so TeamMember.equals compares invitations on email alone.
     */
    @Override
    public String getMemberId() {
        return null;
    }

    @Override
    public Member getMember() {
        return null;
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public String getPlayerNumber() {
        return null;
    }

    @Override
    public String getPlayerPosition() {
        return null;
    }

    @Override
    public String getPlayerNumberAndPosition() {
        return null;
    }

    /**
     * Falls back to the email when name is null or empty.
     */
    @Override
    public String getNickname() {
        return TextUtils.isEmpty(name) ? email : name;
    }

    @Override
    public String getSmallPhotoUrl() {
        return null;
    }

    @Override
    public String getMemberType() {
        return memberType;
    }

    /**
     * Maps player, parent, manager and coach to their string resources; coach_and_manager, null or
     * any other type gives -1, so callers must check before resolving it.
     */
    @Override
    public int getMemberTypeResource() {
        return MEMBER_TYPE_PLAYER.equals(memberType) ? R.string.player
                : MEMBER_TYPE_PARENT.equals(memberType) ? R.string.parent
                : MEMBER_TYPE_MANAGER.equals(memberType) ? R.string.manager
                : MEMBER_TYPE_COACH.equals(memberType) ? R.string.coach
                : -1;
    }

    @Override
    public String getPhoneNumber() {
        return null;
    }

    @Override
    public String getEmail() {
        return email;
    }

    /**
     * Builds a fresh invitation for accepting as a parent. It carries only id, guid, email, the
     * parent type and the given child names list, which is shared rather than copied. Every other
     * field keeps its default.
     */
    public TeamInvitation getParentAcceptRequest(List<String> childNames) {
        TeamInvitation request = new TeamInvitation();
        request.memberType = TeamMember.MEMBER_TYPE_PARENT;
        request.id = this.id;
        request.guid = this.guid;
        request.childName = childNames;
        request.email = this.email;
        return request;
    }

    /**
     * Like getParentAcceptRequest, but it uses the caller's member type and sets no child names.
     */
    public TeamInvitation getAcceptRequest(String memberType) {
        TeamInvitation request = new TeamInvitation();
        request.memberType = memberType;
        request.id = this.id;
        request.guid = this.guid;
        request.email = this.email;
        return request;
    }

    public static final Creator<TeamInvitation> CREATOR = new Creator<TeamInvitation>() {
        public TeamInvitation createFromParcel(Parcel in) {
            return new TeamInvitation(in);
        }
        public TeamInvitation[] newArray(int size) {
            return new TeamInvitation[size];
        }
    };

    @Override
    public String getImageUri() {
        return null;
    }

    public String getImageContentDescription() {
        return null;
    }

    /**
     * Always empty, since an invitation has no photo.
     */
    @Override
    public String getDraweeImageUri() {
        return "";
    }

    /**
     * Replaces TeamMember's initial-letter placeholder. Coach, manager or coach_and_manager get
     * the admin icon text, and every other type, null included, gets the member icon text.
     */
    @Override
    public String getDraweeImageText(Context context) {
        return isMemberType(MEMBER_TYPE_COACH,
                MEMBER_TYPE_MANAGER,
                MEMBER_TYPE_COACH_AND_MANAGER)
                    ? context.getString(R.string.ic_admin)
                    : context.getString(R.string.ic_member);
    }

    @Override
    public String getDraweeTitle(Context context) {
        return null;
    }
}
