/*
 * Parcelable holder for an extra email address tied to a member id, with an optional id of its
 * own.
 */
package com.ixbeto.teamstuff.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AdditionalEmail implements Parcelable {

    public long memberId;
    public String email;
    public Long id;

    /**
     * Reads id, email and memberId in exactly the order writeToParcel writes them; changing one
     * side without the other misreads every later field.
     */
    protected AdditionalEmail(Parcel in) {
        id = (Long) in.readValue(Long.class.getClassLoader());
        email = in.readString();
        memberId = in.readLong();
    }

    public AdditionalEmail() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is a boxed Long written as a value, so it may still be null when the object is
        // parcelled.
        dest.writeValue(id);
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

    /**
     * Leaves id null; only the parcel constructor or direct assignment sets it.
     */
    public AdditionalEmail(long memberId, String email) {
        this.memberId = memberId;
        this.email = email;
    }
}
