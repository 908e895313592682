/*
 * Carries a sponsor between components as a Parcelable. The name, description and image URL are
 * written and read back in that single order, and CREATOR rebuilds instances and arrays for
 * Android. A null field survives the round trip, because Parcel's string methods carry null.
 */
package com.ixbeto.teamstuff.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A club sponsor: shown as a row on the club info page and as the team page's banner image.
 */
public class Sponsor implements Parcelable {

    public String name;
    public String description;
    public String imageUrl;

    public Sponsor() {
    }

    protected Sponsor(Parcel in) {
        name = in.readString();
        description = in.readString();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sponsor> CREATOR = new Creator<Sponsor>() {
        @Override
        public Sponsor createFromParcel(Parcel in) {
            return new Sponsor(in);
        }

        @Override
        public Sponsor[] newArray(int size) {
            return new Sponsor[size];
        }
    };
}
