/*
 * Describes a currency and can be parcelled or converted to and from java.util.Currency.
 * convertToJavaCurrency resolves isoCode and falls back to the default locale's currency.
 * fromJavaCurrency sets subunitToUnit to 10 raised to the currency's default fraction digits. The
 * Parcel constructor must read fields in the same order writeToParcel writes them.
 */
package com.ixbeto.teamstuff.model.payments;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class Currency implements Parcelable {

    public String id;
    public String decimalMark;
    public String disambiguateSymbol;
    public String isoCode;
    public String name;
    public int priority;
    public float smallestDenomination;
    public String subunit;
    public float  subunitToUnit;
    public String symbol;
    public String thousandsSeparator;
    public boolean symbolFirst;

    public Currency(){}

    /**
     * Sets disambiguateSymbol to the same symbol and puts the symbol first; id, decimalMark,
     * subunit and thousandsSeparator stay null, and priority and smallestDenomination stay 0.
     */
    public Currency(String name, String isoCode, String symbol, float subunitToUnit){
        this.name = name;
        this.isoCode = isoCode;
        this.symbol = symbol;
        this.disambiguateSymbol = symbol;
        this.subunitToUnit = subunitToUnit;
        this.symbolFirst = true;
    }

    protected Currency(Parcel in) {
        id = in.readString();
        decimalMark = in.readString();
        disambiguateSymbol = in.readString();
        isoCode = in.readString();
        name = in.readString();
        priority = in.readInt();
        smallestDenomination = in.readFloat();
        subunit = in.readString();
        subunitToUnit = in.readFloat();
        symbol = in.readString();
        thousandsSeparator = in.readString();
        symbolFirst = in.readByte() != 0;
    }

    public static final Creator<Currency> CREATOR = new Creator<Currency>() {
        @Override
        public Currency createFromParcel(Parcel in) {
            return new Currency(in);
        }

        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(decimalMark);
        dest.writeString(disambiguateSymbol);
        dest.writeString(isoCode);
        dest.writeString(name);
        dest.writeInt(priority);
        dest.writeFloat(smallestDenomination);
        dest.writeString(subunit);
        dest.writeFloat(subunitToUnit);
        dest.writeString(symbol);
        dest.writeString(thousandsSeparator);
        dest.writeByte((byte) (symbolFirst ? 1 : 0));
    }

    /**
     * A null isoCode skips the lookup, and an unrecognised code is caught below; in both cases the
     * method returns the currency of Locale.getDefault().
     */
    public java.util.Currency convertToJavaCurrency(){
        java.util.Currency retVal = null;

        if (isoCode != null) {
            try {
                retVal = java.util.Currency.getInstance(isoCode);

            } catch (IllegalArgumentException ex) {
                retVal = null;

            }
        }

        if (retVal == null){ //Fallback on locale
            retVal = java.util.Currency.getInstance(Locale.getDefault());

        }

        return retVal;

    }

    public static Currency fromJavaCurrency(java.util.Currency currency){
        Currency retVal;

        // getDisplayName() exists only from API 19 (KitKat), so older devices reuse the ISO code
        // as the name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // For example, USD has 2 default fraction digits, giving 100, and JPY has 0, giving 1;
            // pseudo-currencies report -1, giving 0.1.
            retVal = new Currency(currency.getDisplayName(), currency.getCurrencyCode(), currency.getSymbol(), (float) Math.pow(10.0, currency.getDefaultFractionDigits()));

        } else {
            retVal = new Currency(currency.getCurrencyCode(), currency.getCurrencyCode(), currency.getSymbol(), (float) Math.pow(10.0, currency.getDefaultFractionDigits()));

        }

        return retVal;

    }

}
