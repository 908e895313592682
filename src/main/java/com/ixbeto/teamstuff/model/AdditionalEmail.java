package com.ixbeto.teamstuff.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdditionalEmail implements Parcelable {

    public long memberId;
    public String email;
    public Long id;

    /**
     * Reads in the same order writeToParcel writes: id, email, memberId.
     */
    protected AdditionalEmail(Parcel in) {
        id = in.readLong();
        email = in.readString();
        memberId = in.readLong();
    }

    public AdditionalEmail() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is a boxed Long that is unboxed here, so it must be set before the object is
        // parcelled.
        dest.writeLong(id);
        dest.writeString(email);
        dest.writeLong(memberId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdditionalEmail> CREATOR = new Creator<AdditionalEmail>() {
        @Override
        public AdditionalEmail createFromParcel(Parcel in) {
            return new AdditionalEmail(in);
        }

        @Override
        public AdditionalEmail[] newArray(int size) {
            return new AdditionalEmail[size];
        }
    };

    public AdditionalEmail(long memberId, String email) {
        this.memberId = memberId;
        this.email = email;
    }
}
