/*
 * Holds card-processing fee settings for a payment item: one fixed amount and separate percentages
 * for domestic and international cards. Values are set once, from the field constructor, the
 * service model or a Parcel, and are then only read through getters; the class has no setters.
 */
package com.ixbeto.teamstuff.model.payments;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixbeto.teamstuff.service.response.teamstuff.PaymentItemList;

public class StripeFee implements Parcelable {
	public static final Creator<StripeFee> CREATOR = new Creator<StripeFee>() {
		@Override
		public StripeFee createFromParcel(Parcel in) {
			return new StripeFee(in);
		}

		@Override
		public StripeFee[] newArray(int size) {
			return new StripeFee[size];
		}
	};

	private float fixedAmount;
	private float domesticCardPercent;
	private float internationalCardPercent;

	public StripeFee() {
	}

	public StripeFee(float fixedAmount, float domesticCardPercent, float internationalCardPercent) {
		this.fixedAmount = fixedAmount;
		this.domesticCardPercent = domesticCardPercent;
		this.internationalCardPercent = internationalCardPercent;
	}

	/**
	 * Reads the three floats in the same order that writeToParcel writes them.
	 */
	public StripeFee(Parcel in) {
		fixedAmount = in.readFloat();
		domesticCardPercent = in.readFloat();
		internationalCardPercent = in.readFloat();
	}

	/**
	 * The service fee object must be non-null; PaymentItem checks this before calling.
	 */
	public StripeFee(PaymentItemList.StripeFee fees) {
		fixedAmount = fees.fixedAmount;
		domesticCardPercent = fees.domesticCardPercent;
		internationalCardPercent = fees.internationalCardPercent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(fixedAmount);
		dest.writeFloat(domesticCardPercent);
		dest.writeFloat(internationalCardPercent);
	}

	public float getFixedAmount() {
		return fixedAmount;
	}

	public float getDomesticCardPercent() {
		return domesticCardPercent;
	}

	public float getInternationalCardPercent() {
		return internationalCardPercent;
	}
}
