/*
 * Records one member's share of a payment item: amounts paid, owed and outstanding, when it was
 * fully paid, the member, and that member's transactions. Items are built from the service
 * response by createFromServiceModel, passed between components as Parcelables, and serve as the
 * image and title source for member photo views. Only the (id, destroy) constructor can set
 * __destroy; the service and Parcel constructors set it to false, and writeToParcel does not write
 * it.
 */
package com.ixbeto.teamstuff.model.payments;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.model.Member;
import com.ixbeto.teamstuff.service.response.teamstuff.PaymentItemList;
import com.ixbeto.teamstuff.ui.image.PhotoView;
import com.ixbeto.teamstuff.util.ProfileImageSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MemberPaymentItem implements Parcelable, PhotoView.ImageSource, ProfileImageSource {

    private String id;
    private double paidAmount;
    private double totalAmount;
    private double balanceAmount;
    private Date fullyPaidAt;
    private Member member;
    private ArrayList<MemberPaymentTransaction> memberTransactions;
    private boolean __destroy;

    public MemberPaymentItem(){}

    /**
     * Only id and the flag are set; the amounts stay 0, and fullyPaidAt, member and
     * memberTransactions stay null.
     */
    public MemberPaymentItem(String id, boolean destroy){
        this.id = id;
        this.__destroy = destroy;
    }

    public MemberPaymentItem(PaymentItemList.MemberPaymentItem svcItem){
        this.id = svcItem.id;
        this.paidAmount = svcItem.paidAmount;
        this.totalAmount = svcItem.totalAmount;
        this.balanceAmount = svcItem.balanceAmount;
        this.fullyPaidAt = svcItem.fullyPaidAt;
        this.member = svcItem.member;
        // Each service transaction is converted in order; a null service list becomes an empty
        // list, not null.
        this.memberTransactions = MemberPaymentTransaction.createFromServiceModel(svcItem.memberPaymentTransactions);
        this.__destroy = false;
    }

    /**
     * Reads fields in the order writeToParcel writes them; because __destroy is not parcelled, it
     * is always false after unparcelling.
     */
    public MemberPaymentItem(Parcel in) {
        this.id = in.readString();
        this.paidAmount = in.readDouble();
        this.totalAmount = in.readDouble();
        this.balanceAmount = in.readDouble();
        this.fullyPaidAt = (Date) in.readSerializable();
        this.member = in.readParcelable(Member.class.getClassLoader());
        // Pairs with writeTypedList, using the transaction CREATOR to rebuild each element.
        this.memberTransactions = in.createTypedArrayList(MemberPaymentTransaction.CREATOR);
        this.__destroy = false;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isDestroy() {
        return __destroy;
    }

    public double getPaidAmount() {
        return paidAmount;
    }

    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getBalanceAmount() {
        return balanceAmount;
    }

    public void setBalanceAmount(double balanceAmount) {
        this.balanceAmount = balanceAmount;
    }

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public ArrayList<MemberPaymentTransaction> getMemberTransactions() {
        return memberTransactions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeDouble(this.paidAmount);
        dest.writeDouble(this.totalAmount);
        dest.writeDouble(this.balanceAmount);
        dest.writeSerializable(this.fullyPaidAt);
        dest.writeParcelable(this.member, flags);
        dest.writeTypedList(this.memberTransactions);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MemberPaymentItem> CREATOR = new Creator<MemberPaymentItem>() {
        @Override
        public MemberPaymentItem createFromParcel(Parcel source) {
            return new MemberPaymentItem(source);
        }

        @Override
        public MemberPaymentItem[] newArray(int size) {
            return new MemberPaymentItem[size];
        }
    };

    /**
     * Converts each service item in list order; null input yields an empty list, so callers can
     * iterate the result without a null check.
     */
    public static ArrayList<MemberPaymentItem> createFromServiceModel(List<PaymentItemList.MemberPaymentItem> svcItems) {
        ArrayList<MemberPaymentItem> retVal;

        if (svcItems != null) {
            retVal = new ArrayList<>(svcItems.size());

            for (PaymentItemList.MemberPaymentItem svcItem : svcItems){
                retVal.add(new MemberPaymentItem(svcItem));

            }

        } else {
            retVal = new ArrayList<>();

        }

        return retVal;
    }

    /**
     * Requires both a balance of exactly 0 and a fullyPaidAt date: a balance of 0.0 with no date
     * gives false, and because doubles are compared exactly, a balance of 0.0001 also gives false.
     */
    public boolean isPaid(){
        return (balanceAmount == 0 && fullyPaidAt != null);

    }

    /**
     * Returns null when there is no member, whereas getDraweeImageUri returns an empty string in
     * the same case.
     */
    @Override
    public String getImageUri() {
        String retVal;

        if (member == null){
            retVal = null;

        } else {
            retVal = member.getPhotoUrl();

        }

        return retVal;

    }

    /**
     * Uses the member's name or nickname as the image description, or null when there is no
     * member.
     */
    public String getImageContentDescription() {
        String retVal;

        if (member == null){
            retVal = null;

        } else {
            retVal = member.getNameOrNickname();

        }

        return retVal;

    }

    /**
     * Returns the empty string when there is no member or the member has no photo URL.
     */
    @Override
    public String getDraweeImageUri() {
        String retVal = null;

        if (member != null && member.getPhotoUrl() != null){
            retVal = member.getPhotoUrl();

        } else {
            retVal = "";

        }

        return retVal;

    }

    /**
     * Applies the same null checks as getDraweeImageUri with the results swapped: the member icon
     * text when no photo URL exists, and empty text when one does.
     */
    @Override
    public String getDraweeImageText(Context context) {
        String retVal = null;

        if (member == null || member.getPhotoUrl() == null){
            retVal = context.getString(R.string.ic_member);

        } else {
            retVal = "";

        }

        return retVal;

    }

    /**
     * Falls back to the empty string when there is no member.
     */
    @Override
    public String getDraweeTitle(Context context) {
        String retVal;

        if (member != null){
            retVal = member.getNameOrNickname();

        } else {
            retVal = "";

        }

        return retVal;

    }
}
