/*
 * Holds the fee settings for a club payment. It is copied from the service response type and
 * parcelled, with the Parcel constructor reading fields in the order writeToParcel writes them.
 */
package com.ixbeto.teamstuff.model.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixbeto.teamstuff.service.response.teamstuff.PaymentItemList;

public class ClubFee implements Parcelable {

    public boolean poweredDiscount;
    public float fixedTransactionFee;
    public String name;

    public ClubFee(){}

    protected ClubFee(Parcel in) {
        // Any nonzero byte reads as true, which matches the 1 or 0 that writeToParcel writes.
        poweredDiscount = in.readByte() != 0;
        fixedTransactionFee = in.readFloat();
        name = in.readString();
    }

    /**
     * Copies the three fields from the service model; a null fee throws NullPointerException.
     */
    public ClubFee(PaymentItemList.ClubFee fee){
        poweredDiscount = fee.poweredDiscount;
        fixedTransactionFee = fee.fixedTransactionFee;
        name = fee.name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (poweredDiscount ? 1 : 0));
        dest.writeFloat(fixedTransactionFee);
        dest.writeString(name);
    }

    public static final Creator<ClubFee> CREATOR = new Creator<ClubFee>() {
        @Override
        public ClubFee createFromParcel(Parcel in) {
            return new ClubFee(in);
        }

        @Override
        public ClubFee[] newArray(int size) {
            return new ClubFee[size];
        }
    };
}
