/*
 * Models a payment account with its type, supported currencies and Stripe publishable key, and
 * passes it between components as a Parcelable. Equality and the hash code depend only on id, so
 * two accounts with the same id match in sets and maps whatever their other fields.
 */
package com.ixbeto.teamstuff.model.payments;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class PaymentAccount implements Parcelable {

    /**
     * isCashAccount compares paymentType against this value exactly.
     */
    public static final String TYPE_CASH = "cash";

    public String id;
    public String name;
    public String paymentType;
    public Currency[] supportedCurrencies;
    public String stripePublishableKey;

    public String getName() {
        return name;
    }

    protected PaymentAccount(Parcel in) {
        id = in.readString();
        name = in.readString();
        paymentType = in.readString();
        // Pairs with writeTypedArray, using Currency.CREATOR to rebuild each supported currency.
        supportedCurrencies = in.createTypedArray(Currency.CREATOR);
        stripePublishableKey = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public Currency[] getSupportedCurrencies() {
        return supportedCurrencies;
    }

    public String getStripePublishableKey() {
        return stripePublishableKey;
    }

    public PaymentAccount(){}

    @Override
    public boolean equals(Object obj) {
        boolean retVal = false;

        if (obj instanceof PaymentAccount){
            // TextUtils.equals treats two null ids as equal, and a null id as different from any
            // non-null id.
            retVal = TextUtils.equals(this.id, ((PaymentAccount) obj).id);

        }

        return retVal;
    }

    @Override
    public int hashCode() {
        // Dereferences id directly, so hashing an account whose id is null throws
        // NullPointerException.
        return this.id.hashCode();
    }

    @Override

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(paymentType);
        dest.writeTypedArray(supportedCurrencies, flags);
        dest.writeString(stripePublishableKey);
    }

    public static final Creator<PaymentAccount> CREATOR = new Creator<PaymentAccount>() {
        @Override
        public PaymentAccount createFromParcel(Parcel in) {
            return new PaymentAccount(in);
        }

        @Override
        public PaymentAccount[] newArray(int size) {
            return new PaymentAccount[size];
        }
    };

    /**
     * True only when paymentType is exactly "cash"; a null type gives false.
     */
    public boolean isCashAccount(){
        return TextUtils.equals(getPaymentType(), TYPE_CASH);
    }
}
