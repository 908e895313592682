/*
 * Small helpers for rounding, joining names for display and collecting e-mail addresses out of
 * free text.
 */
package com.ixbeto.teamstuff.util;

import com.ixbeto.teamstuff.TeamstuffLinks;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public final class Utils {

    private Utils() {
    }

    /** value rounded half up to the given number of decimals: (2.345, 1) gives 2.3. */
    public static double roundTo(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        // Math.round sends ties toward positive infinity: (0.25, 1) gives 0.3 and (-0.25, 1) gives
        // -0.2. Negative decimals round to tens, hundreds and so on.
        return Math.round(value * scale) / scale;
    }

    /** The names as one display string, "a, b & c" (TeamstuffUtilsKt.joinWithAmpersand). */
    public static String listStringItems(List<String> names) {
        return TeamstuffUtilsKt.joinWithAmpersand(names, true, null);
    }

    /** Every e-mail address found in the text (pasted lists with any separators), in order. */
    public static List<String> getValidEmailsFromString(String text) {
        List<String> emails = new ArrayList<>();
        if (text != null) {
            Matcher matcher = TeamstuffLinks.EMAIL_PATTERN.matcher(text);
            // find resumes after each match, so addresses come back without overlaps; null text
            // gives an empty list.
            while (matcher.find()) {
                emails.add(matcher.group());
            }
        }
        return emails;
    }
}
