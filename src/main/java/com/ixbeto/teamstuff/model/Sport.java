/*
 * Passes a sport between components as a Parcelable. writeToParcel writes the id and then the
 * name, and the Parcel constructor reads them back in that same order, which both sides must keep.
 * CREATOR is the static factory Android uses to rebuild instances and arrays.
 */
package com.ixbeto.teamstuff.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The sport a team or club belongs to, as the server names it.
 */
public class Sport implements Parcelable {

    public String id;
    public String name;

    public Sport() {
    }

    protected Sport(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sport> CREATOR = new Creator<Sport>() {
        @Override
        public Sport createFromParcel(Parcel in) {
            return new Sport(in);
        }

        @Override
        public Sport[] newArray(int size) {
            return new Sport[size];
        }
    };
}
