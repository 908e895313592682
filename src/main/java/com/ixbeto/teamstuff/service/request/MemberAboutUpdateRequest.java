/*
 * Immutable nickname, name and optional birthdate for a member. It is compared field by field with
 * another request and is valid whenever a nickname is present.
 */
package com.ixbeto.teamstuff.service.request;

import android.text.TextUtils;

import com.ixbeto.teamstuff.model.ui.Profile;
import com.ixbeto.teamstuff.util.TextHelper;

import java.util.Date;

public final class MemberAboutUpdateRequest implements IUpdateable<MemberAboutUpdateRequest>, IValidatable {
    public final String nickname;

    public final String name;

    /**
     * Formatted text form of birthdate; null when no birthdate was given.
     */
    public final String birthday;

    /**
     * Private, so only the formatted birthday is a public field; the Date is kept for comparison
     * and getBirthdate.
     */
    private final Date birthdate;

    public MemberAboutUpdateRequest(String nickname, String name) {
        this.nickname = nickname;
        this.name = name;
        this.birthday = null;
        this.birthdate = null;
    }

    public MemberAboutUpdateRequest(String nickname, String name, Date birthdate) {
        this.nickname = nickname;
        this.name = name;
        // Formats once at construction through Profile.formatBirthdate; a null date skips
        // formatting.
        this.birthday = null == birthdate ? null : Profile.formatBirthdate(birthdate);
        this.birthdate = birthdate;
    }

    public Date getBirthdate() {
        return this.birthdate;
    }

    /**
     * Compares the Date objects, not the formatted birthday strings.
     */
    private boolean isUpdated(String nickname, String name, Date otherBirthdate) {
        return TextHelper.areDifferent(this.nickname, nickname)
                || TextHelper.areDifferent(this.name, name)
                || TextHelper.areDifferent(this.birthdate, otherBirthdate);
    }

    @Override
    public boolean isUpdated(MemberAboutUpdateRequest other) {
        return isUpdated(other.nickname, other.name, other.birthdate);
    }

    @Override
    public boolean isValid() {
        // Only the nickname is required; name and birthdate may be empty or null.
        return !TextUtils.isEmpty(nickname);
    }
}
