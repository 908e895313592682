/*
 * Checks typed card details before a payment is sent. getType reads the issuer from the leading
 * digits, and validateNumber, validateExpiryDate and validateCVC each check one field of the
 * immutable instance. digitsOf strips the number before any check, and the number's type also sets
 * the allowed CVC length. The static length helpers give input limits per type.
 */
package com.ixbeto.teamstuff.model.payments;

import java.util.Calendar;

/**
 * Card details typed into the pay screen, with the checks run before a payment is sent. The number
 * may hold the spaces the screen inserts between digit groups.
 */
public class CreditCard {

    /**
     * getType returns these type names, and the length helpers compare against them with equals.
     */
    public static final String AMERICAN_EXPRESS = "American Express";
    public static final String VISA = "Visa";
    public static final String MASTERCARD = "MasterCard";
    public static final String DISCOVER = "Discover";
    public static final String JCB = "JCB";
    public static final String DINERS_CLUB = "Diners Club";
    public static final String UNKNOWN = "Unknown";

    private final String number;
    private final Integer month;
    private final Integer year;
    private final String cvc;

    public CreditCard(String number, Integer month, Integer year, String cvc) {
        this.number = number;
        this.month = month;
        this.year = year;
        this.cvc = cvc;
    }

    /**
     * The card type from the leading digits, e.g. "4..." is Visa and "34..." American Express. An
     * empty number gives "", and digits that match no type give "Unknown".
     */
    public static String getType(String number) {
        String digits = digitsOf(number);
        if (digits.isEmpty()) {
            return "";
        }
        // Only digits remain, so parseInt cannot fail. A prefix is -1 when there are too few
        // digits, so it matches no range. For example, "52" gives two = 52, three = -1 and four =
        // -1, which makes it MasterCard.
        int two = digits.length() >= 2 ? Integer.parseInt(digits.substring(0, 2)) : -1;
        int three = digits.length() >= 3 ? Integer.parseInt(digits.substring(0, 3)) : -1;
        int four = digits.length() >= 4 ? Integer.parseInt(digits.substring(0, 4)) : -1;
        if (two == 34 || two == 37) {
            return AMERICAN_EXPRESS;
        } else if (digits.startsWith("4")) {
            return VISA;
        } else if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return MASTERCARD;
        } else if (four == 6011 || two == 65 || (three >= 644 && three <= 649)) {
            return DISCOVER;
        } else if (four >= 3528 && four <= 3589) {
            return JCB;
        } else if ((three >= 300 && three <= 305) || two == 36 || two == 38) {
            return DINERS_CLUB;
        }
        return UNKNOWN;
    }

    /**
     * Longest number text for the type, counting the spaces between groups: American Express
     * (4-6-5) and Diners Club (4-4-4-2) give 17, the 16-digit types 19.
     */
    public static int lengthForCardType(String type) {
        return AMERICAN_EXPRESS.equals(type) || DINERS_CLUB.equals(type) ? 17 : 19;
    }

    public static int maxCVCLengthForCardType(String type) {
        return AMERICAN_EXPRESS.equals(type) ? 4 : 3;
    }

    /**
     * True for a number of a known type, of that type's length, that passes the Luhn check.
     */
    public boolean validateNumber() {
        String digits = digitsOf(number);
        // This rejects a null number and any character other than digits and spaces: removing the
        // spaces must leave exactly the digits, so "4111-1111" fails while "4111 1111" passes this
        // step.
        if (number == null || !number.replace(" ", "").equals(digits)) {
            return false;
        }
        String type = getType(digits);
        int length = digits.length();
        boolean lengthOk;
        if (AMERICAN_EXPRESS.equals(type)) {
            lengthOk = length == 15;
        } else if (DINERS_CLUB.equals(type)) {
            lengthOk = length == 14;
        } else if (VISA.equals(type)) {
            lengthOk = length == 13 || length == 16;
        } else {
            // MasterCard, Discover and JCB need 16 digits, and an Unknown or empty type always
            // fails here.
            lengthOk = length == 16 && !UNKNOWN.equals(type) && !type.isEmpty();
        }
        return lengthOk && passesLuhn(digits);
    }

    /**
     * True when the month is 1 to 12 and the card has not expired: it is valid to the end of its
     * month. A two-digit year means 20xx.
     */
    public boolean validateExpiryDate() {
        if (month == null || year == null || month < 1 || month > 12) {
            return false;
        }
        // A year below 100 is taken as 20xx, so 27 becomes 2027; a year of 100 or more is used as
        // written.
        int fullYear = year < 100 ? 2000 + year : year;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // Calendar months count from 0, so one is added to compare with the card's months 1 to 12.
        int thisMonth = now.get(Calendar.MONTH) + 1;
        return fullYear > thisYear || (fullYear == thisYear && month >= thisMonth);
    }

    /**
     * Three digits, or three or four for American Express.
     */
    public boolean validateCVC() {
        if (cvc == null || cvc.isEmpty() || !cvc.equals(digitsOf(cvc))) {
            return false;
        }
        // The upper bound follows the number's type, so an invalid or empty number still allows a
        // three-digit CVC, and a four-digit CVC passes only with an American Express number.
        return cvc.length() >= 3 && cvc.length() <= maxCVCLengthForCardType(getType(number));
    }

    private static String digitsOf(String text) {
        // Null becomes an empty string, so callers need no null check of their own.
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    private static boolean passesLuhn(String digits) {
        int sum = 0;
        boolean doubled = false;
        // This is the Luhn check: from the rightmost digit, every second digit is doubled, less 9
        // when the result exceeds 9. For example, "79927398713" sums to 42 + 28 = 70, which
        // passes.
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (doubled) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
