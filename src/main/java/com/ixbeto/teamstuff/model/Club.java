/*
 * Parcelable club record with contact details, sport, logo, memberships, sponsors, teams and
 * banner URLs, also serving as an alert and as an image source for photo and profile views. The
 * parcel constructor and writeToParcel must keep the same field order. isManager and
 * getManagerEmail scan clubMemberships for entries whose memberType is manager, and the image
 * methods expose logoMediumUrl, with a shield glyph as the fallback when it is null.
 */
package com.ixbeto.teamstuff.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.alerts.Alert;
import com.ixbeto.teamstuff.ui.image.PhotoView;
import com.ixbeto.teamstuff.util.ProfileImageSource;

import java.util.ArrayList;
import java.util.List;

public final class Club implements Parcelable, Alert, PhotoView.ImageSource, ProfileImageSource {

    public String address;
    public String emailAlias;
    public boolean gamesPageEnabled;
    public String locationData;
    public String name;
    public String phoneNumber;
    public String publicEmail;
    public String slug;
    public String url;
    public Sport sport;
    public String logoMediumUrl;
    public String gamesPageUrl;
    public List<ClubMembership> clubMemberships;
    public int numberOfRecentMessages;
    public List<String> bannerUrls;

    public List<Sponsor> sponsors;
    public List<Team> teams;

    public String id;
    public Club() {

    }

    public Club(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The lists are created first because readTypedList and readStringList fill a list that is
     * passed in rather than returning one. Reads follow writeToParcel's order exactly, and a club
     * built here always has non-null lists.
     */
    public Club(Parcel source) {
        clubMemberships = new ArrayList<>();
        sponsors = new ArrayList<>();
        teams = new ArrayList<>();
        bannerUrls = new ArrayList<>();
        id = source.readString();
        address = source.readString();
        emailAlias = source.readString();
        // gamesPageEnabled travels as a byte written as 1 or 0, so any positive byte reads back as
        // true.
        gamesPageEnabled = source.readByte() > 0;
        locationData = source.readString();
        name = source.readString();
        phoneNumber = source.readString();
        publicEmail = source.readString();
        slug = source.readString();
        url = source.readString();
        sport = source.readParcelable(Sport.class.getClassLoader());
        logoMediumUrl = source.readString();
        gamesPageUrl = source.readString();
        source.readTypedList(clubMemberships, ClubMembership.CREATOR);
        numberOfRecentMessages = source.readInt();
        source.readStringList(bannerUrls);
        source.readTypedList(sponsors, Sponsor.CREATOR);
        source.readTypedList(teams, Team.CREATOR);

    }

    public static final Creator<Club> CREATOR = new Creator<Club>() {
        @Override
        public Club createFromParcel(Parcel source) {
            return new Club(source);
        }

        @Override
        public Club[] newArray(int size) {
            return new Club[size];
        }
    };

    /**
     * Returns true as soon as one membership has memberType manager and a memberId equal to the
     * argument. clubMemberships must be non-null, which only the parcel constructor guarantees.
     */
    public boolean isManager(String memberId) {
        boolean result = false;

        for (ClubMembership membership : clubMemberships) {
            if (TextUtils.equals("manager", membership.memberType) && TextUtils.equals(memberId, membership.memberId)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the email of the first manager membership that has a loaded member, even if that
     * email is null. Managers without a member object are skipped, and the result is null when
     * none qualify.
     */
    public String getManagerEmail() {
        String managerEmail = null;

        for (ClubMembership cm : clubMemberships) {
            if (TextUtils.equals("manager", cm.memberType) && cm.member != null) {
                managerEmail = cm.member.email;
                break;
            }
        }

        return managerEmail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(address);
        dest.writeString(emailAlias);
        dest.writeByte((byte) (gamesPageEnabled ? 1 : 0));
        dest.writeString(locationData);
        dest.writeString(name);
        dest.writeString(phoneNumber);
        dest.writeString(publicEmail);
        dest.writeString(slug);
        dest.writeString(url);
        dest.writeParcelable(sport, 0);
        dest.writeString(logoMediumUrl);
        dest.writeString(gamesPageUrl);
        dest.writeTypedList(clubMemberships);
        dest.writeInt(numberOfRecentMessages);
        dest.writeStringList(bannerUrls);
        dest.writeTypedList(sponsors);
        dest.writeTypedList(teams);
    }

    /**
     * Returns the raw logo URL, which may be null, unlike getDraweeImageUri.
     */
    @Override
    public String getImageUri() {
        return logoMediumUrl;
    }

    public String getImageContentDescription() {
        return name;
    }

    @Override
    public String getDraweeImageUri() {
        return logoMediumUrl != null ? logoMediumUrl : "";
    }

    @Override
    public String getDraweeTitle(Context context) {
        return name;
    }

    /**
     * The shield glyph is returned only for a null logo URL; an empty but non-null URL gives an
     * empty string here.
     */
    @Override
    public String getDraweeImageText(Context context) {
        return logoMediumUrl == null ? context.getString(R.string.ic_shield) : "";
    }
}
