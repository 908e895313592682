/*
 * Records a single payment against a member payment item: amount, payment and client type,
 * creation time and the member who recorded it. Transactions are built from the service response
 * by createFromServiceModel and parcelled inside MemberPaymentItem's typed list.
 * getFormattedPaymentType turns the payment type into a translated label.
 */
package com.ixbeto.teamstuff.model.payments;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentItemList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemberPaymentTransaction implements Parcelable {

    /**
     * paymentType from the service is matched against these strings exactly and case-sensitively
     * through TextUtils.equals.
     */
    private static final String TYPE_CASH = "cash";
    private static final String TYPE_WEB = "web";
    private static final String TYPE_MOBILE = "mobile";

    private String id;
    private double amount;
    private String paymentType;
    private String clientType;
    private Date createdAt;
    private Member createdByMember;

    public MemberPaymentTransaction(PaymentItemList.MemberPaymentTransactions svcItem){
        this.id = svcItem.id;
        this.amount = svcItem.amount;
        this.paymentType = svcItem.paymentType;
        this.clientType = svcItem.clientType;
        this.createdAt = svcItem.createdAt;
        this.createdByMember = svcItem.createdByMember;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    public MemberPaymentTransaction(Parcel in) {
        this.id = in.readString();
        this.amount = in.readDouble();
        this.paymentType = in.readString();
        this.clientType = in.readString();
        this.createdAt = (Date) in.readSerializable();
        this.createdByMember = in.readParcelable(Member.class.getClassLoader());
    }

    public double getAmount() {
        return amount;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Member getCreatedByMember() {
        return createdByMember;
    }

    /**
     * Picks a translated label from paymentType and appends the account name when one is given.
     * For example, "cash" with account "Club fund" gives the cash_to text, a space, then "Club
     * fund"; a null or empty account gives the bare label.
     */
    public String getFormattedPaymentType(Context context, String paymentAccount){
        String retVal = "";

        // TextUtils.equals accepts a null paymentType, which matches none of the constants and
        // reaches the last branch.
        if (TextUtils.equals(paymentType, TYPE_CASH)){
            if (TextUtils.isEmpty(paymentAccount)){
                retVal = TranslationManager.getInstance(context).getString(R.string.cash);

            } else {
                retVal = String.format("%s %s", TranslationManager.getInstance(context).getString(R.string.cash_to), paymentAccount);

            }

        } else if (TextUtils.equals(paymentType, TYPE_WEB)) {
            if (TextUtils.isEmpty(paymentAccount)){
                retVal = TranslationManager.getInstance(context).getString(R.string.online_payment);

            } else {
                retVal = String.format("%s %s", TranslationManager.getInstance(context).getString(R.string.online_payment_from), paymentAccount);

            }

        } else if (TextUtils.equals(paymentType, TYPE_MOBILE)) {
            if (TextUtils.isEmpty(paymentAccount)){
                retVal = TranslationManager.getInstance(context).getString(R.string.mobile_payment);

            } else {
                retVal = String.format("%s %s", TranslationManager.getInstance(context).getString(R.string.mobile_payment_from), paymentAccount);

            }

        } else {
            if (TextUtils.isEmpty(paymentAccount)){
                retVal = TranslationManager.getInstance(context).getString(R.string.mobile_payment);

            } else {
                retVal = String.format("%s %s", TranslationManager.getInstance(context).getString(R.string.mobile_payment_from), paymentAccount);

            }

        }

        return retVal;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeDouble(this.amount);
        dest.writeString(this.paymentType);
        dest.writeString(this.clientType);
        dest.writeSerializable(this.createdAt);
        dest.writeParcelable(this.createdByMember, flags);
    }

    public static final Creator<MemberPaymentTransaction> CREATOR = new Creator<MemberPaymentTransaction>() {
        @Override
        public MemberPaymentTransaction createFromParcel(Parcel source) {
            return new MemberPaymentTransaction(source);
        }

        @Override
        public MemberPaymentTransaction[] newArray(int size) {
            return new MemberPaymentTransaction[size];
        }
    };

    /**
     * Converts each service transaction in order; null input gives an empty list rather than null.
     */
    public static ArrayList<MemberPaymentTransaction> createFromServiceModel(List<PaymentItemList.MemberPaymentTransactions> svcItems) {
        ArrayList<MemberPaymentTransaction> retVal;

        if (svcItems != null) {
            retVal = new ArrayList<>(svcItems.size());

            for (PaymentItemList.MemberPaymentTransactions svcItem : svcItems){
                retVal.add(new MemberPaymentTransaction(svcItem));

            }

        } else {
            retVal = new ArrayList<>();

        }

        return retVal;
    }
}
