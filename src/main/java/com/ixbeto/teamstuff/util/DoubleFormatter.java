/*
 * Formats amounts with DecimalFormat in two forms: a grouped form in the device locale for
 * display, and a plain US-style form for input fields. The display form can sit behind a symbol,
 * which formatSpanned draws at 70% size. computeFeeWithCap and toDecimal do the arithmetic behind
 * such amounts.
 */
package com.ixbeto.teamstuff.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Money amounts: two decimals, with the currency symbol in front.
 */
public final class DoubleFormatter {

    private DoubleFormatter() {
    }

    /** "1,234.50" in the device locale. */
    private static String formatAmount(double amount) {
        // Uses the default locale's separators and rounds half-even, DecimalFormat's default.
        return new DecimalFormat("#,##0.00").format(amount);
    }

    /** "1234.50", the form an amount field is typed and parsed in. */
    public static String formatNumber(double amount) {
        // US symbols keep '.' as the decimal point, with no grouping, whatever the device locale.
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    public static String formatWithPrefix(String prefix, double amount) {
        return (prefix != null ? prefix : "") + formatAmount(amount);
    }

    /** As formatWithPrefix, with the symbol drawn smaller than the amount. */
    public static CharSequence formatSpanned(String symbol, double amount) {
        String prefix = symbol != null ? symbol : "";
        SpannableString text = new SpannableString(prefix + formatAmount(amount));
        text.setSpan(new RelativeSizeSpan(0.7f), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    /** fixedFee + amount * percentFraction, but never more than cap. */
    public static double computeFeeWithCap(double amount, float fixedFee, float percentFraction, double cap) {
        // Example: amount 100 with fee 0.30 and fraction 0.029 gives about 3.20, which a cap of 2
        // brings down to 2.00.
        return Math.min(fixedFee + amount * percentFraction, cap);
    }

    /** An amount in minor units (cents) as a decimal: (2, 1999) -> 19.99. */
    public static double toDecimal(int fractionDigits, int minorUnits) {
        // With 0 fraction digits the units come back unchanged, e.g. (0, 500) -> 500.0.
        return minorUnits / Math.pow(10, fractionDigits);
    }
}
