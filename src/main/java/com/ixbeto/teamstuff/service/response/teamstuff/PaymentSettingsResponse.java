/*
 * Wraps a set of payment settings whose inner type implements Parcelable so it can be passed
 * between Android components. writeToParcel and the Parcel constructor work as a pair, writing and
 * reading the fields in the same order, and CREATOR calls that constructor to rebuild an instance.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixbeto.teamstuff.model.payments.Currency;
import com.ixbeto.teamstuff.model.payments.PaymentAccount;

public class PaymentSettingsResponse {
    public PaymentSetting paymentSetting;

    public static class PaymentSetting implements Parcelable {
        public String id;
        public String memberId;
        public String clubId;
        public PaymentAccount paymentAccount;
        public Currency currency;
        public String stripePublishableKey;
        public boolean notifyOwingMembers;

        protected PaymentSetting(Parcel in) {
            id = in.readString();
            memberId = in.readString();
            clubId = in.readString();
            // Nested parcelables are read with their own class loaders, and each read must match
            // the order in writeToParcel; moving a line on either side misaligns every later
            // field.
            paymentAccount = in.readParcelable(PaymentAccount.class.getClassLoader());
            currency = in.readParcelable(Currency.class.getClassLoader());
            stripePublishableKey = in.readString();
            // The boolean travels as one byte, 1 for true and 0 for false, so any other byte reads
            // as false.
            notifyOwingMembers = in.readByte() == 1;
        }

        /**
         * Leaves every field at its default, for building an instance outside a parcel.
         */
        public PaymentSetting() {}

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(memberId);
            dest.writeString(clubId);
            dest.writeParcelable(paymentAccount, flags);
            dest.writeParcelable(currency, flags);
            dest.writeString(stripePublishableKey);
            dest.writeByte((byte) (notifyOwingMembers ? 1 : 0));
        }

        @Override
        public int describeContents() {
            // 0 tells Android the parcel holds no special objects such as file descriptors.
            return 0;
        }

        public static final Parcelable.Creator<PaymentSetting> CREATOR = new Parcelable.Creator<PaymentSetting>() {

            @Override
            public PaymentSetting createFromParcel(Parcel source) {
                return new PaymentSetting(source);
            }

            @Override
            public PaymentSetting[] newArray(int size) {
                return new PaymentSetting[size];
            }
        };
    }
}
