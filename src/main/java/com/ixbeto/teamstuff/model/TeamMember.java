/*
 * Defines the contract shared by memberships and invitations, which Team.getTeamMembers collects
 * into one list of this type. Equality compares member id and email. Ordering puts an invitation
 * after a non-invitation when their nicknames differ. Member type checks go through isMemberType,
 * which treats a null type as matching nothing, and the default placeholder text is the nickname's
 * first character.
 */
package com.ixbeto.teamstuff.model;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixbeto.teamstuff.alerts.Alert;
import com.ixbeto.teamstuff.util.ProfileImageSource;

public abstract class TeamMember implements Parcelable, Alert, ProfileImageSource, Comparable<TeamMember> {

    /**
     * Member type values compared against getMemberType().
     */
    public static final String MEMBER_TYPE_COACH_AND_MANAGER = "coach_and_manager";

    public static final String MEMBER_TYPE_PLAYER            = "player";

    public static final String MEMBER_TYPE_PARENT            = "parent";

    public static final String MEMBER_TYPE_MANAGER           = "manager";

    public static final String MEMBER_TYPE_COACH             = "coach";

    /**
     * Returns 0 when equals holds. With the same nickname, members are ordered by email, and a
     * null email on either side gives 0. With different nicknames, the receiver sorts after when
     * it alone is an invitation and before when only the argument is one; otherwise nicknames are
     * compared.
     */
    @Override
    public int compareTo(TeamMember teamMember) {
        int value = 0;
        if (!this.equals(teamMember)) {
            if (TextUtils.equals(getNickname(), teamMember.getNickname())) {
                if (getEmail() != null && teamMember.getEmail() != null) {
                    value = getEmail().compareTo(teamMember.getEmail());
                }
            } else {
                value = this instanceof TeamInvitation && !(teamMember instanceof TeamInvitation) ? 1
                        : teamMember instanceof TeamInvitation && !(this instanceof TeamInvitation) ? -1
                        : getNickname().compareTo(teamMember.getNickname());
            }
        }
        return value;
    }

    public abstract String getId();

    public abstract Member getMember();

    public abstract String getMemberId();

    public abstract boolean isActive();

    public abstract String getPlayerNumber();

    public abstract String getPlayerPosition();

    public abstract String getPlayerNumberAndPosition();

    public abstract String getNickname();

    public abstract String getMemberType();

    public abstract int getMemberTypeResource();

    public abstract String getPhoneNumber();

    public abstract String getEmail();

    public abstract String getSmallPhotoUrl();

    /**
     * Uses the nickname's first character, e.g. "Sam" gives "S".
     */
    @Override
    public String getDraweeImageText(Context context) {
        // An empty nickname gives no placeholder text.
        return TextUtils.isEmpty(getNickname()) ? "" : getNickname().substring(0, 1);
    }

    /**
     * Both member id and email must match, each compared null-safely; two objects with null member
     * ids and the same email are equal.
     */
    @Override
    public boolean equals(Object obj) {
        return TextUtils.equals(getMemberId(),
                ((TeamMember) obj).getMemberId())
                && TextUtils.equals(getEmail(), ((TeamMember) obj).getEmail());
    }

    /**
     * A null member type matches nothing.
     */
    public boolean isMemberType(String type) {
        return getMemberType() != null && getMemberType().equals(type);
    }

    /**
     * Returns true as soon as any given type matches; an empty argument list gives false.
     */
    public boolean isMemberType(String... types) {
        boolean isMemberType = false;
        for (String type : types) {
            if (isMemberType(type)) {
                isMemberType = true;
                break;
            }
        }
        return isMemberType;
    }
}
