/*
 * Carries a season between components as a Parcelable. Its three strings are written and read in
 * one fixed order, which writeToParcel and the Parcel constructor must both keep or the fields
 * come back swapped. CREATOR rebuilds instances and arrays for Android. The two-argument
 * constructor sets only the name and the team id and leaves the id null.
 */
package com.ixbeto.teamstuff.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A team's season. Read from the team's season list and sent as the season attributes of a new
 * event, so it carries the team id too.
 */
public class Season implements Parcelable {

    public String id;
    public String name;
    public String teamId;

    public Season() {
    }

    public Season(String name, String teamId) {
        this.name = name;
        this.teamId = teamId;
    }

    /**
     * Reads in the order writeToParcel writes: id, name, teamId.
     */
    protected Season(Parcel in) {
        id = in.readString();
        name = in.readString();
        // Any of the three can come back null, because Parcel's readString returns the null that
        // writeString wrote.
        teamId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(teamId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Season> CREATOR = new Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel in) {
            return new Season(in);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };
}
