/*
 * Static checks over text. areDifferent compares form values and treats empty text as unset, the
 * is- methods match whole inputs against shared patterns, and regexGroups pulls captured groups
 * off the start of a string.
 */
package com.ixbeto.teamstuff.util;

import android.text.TextUtils;
import android.util.Patterns;

import com.ixbeto.teamstuff.TeamstuffLinks;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text comparisons and the input checks the forms and request bodies use.
 */
public final class TextHelper {

    private TextHelper() {
    }

    /**
     * Null-safe inequality. For text, null and empty count as the same (an unset field edited
     * to nothing is no change).
     */
    public static boolean areDifferent(Object first, Object second) {
        // The text rules apply when either side is text: (null, "") gives false, while ("", "a")
        // gives true.
        if (first instanceof CharSequence || second instanceof CharSequence) {
            boolean firstEmpty = first == null || TextUtils.isEmpty((CharSequence) first);
            boolean secondEmpty = second == null || TextUtils.isEmpty((CharSequence) second);
            if (firstEmpty || secondEmpty) {
                return firstEmpty != secondEmpty;
            }
            // Compares characters, so a String and a StringBuilder with the same content count as
            // equal.
            return !TextUtils.equals((CharSequence) first, (CharSequence) second);
        }
        // (null, null) gives false; otherwise the first value's equals decides.
        return first == null ? second != null : !first.equals(second);
    }

    /** A phone number (TeamstuffLinks.PHONE_PATTERN), whole input. */
    public static boolean isPhoneNumber(String text) {
        return text != null && TeamstuffLinks.PHONE_PATTERN.matcher(text).matches();
    }

    /** The part of an e-mail address before the @ (TeamstuffLinks.LOCAL_PART_PATTERN), whole input. */
    public static boolean isEmailLocalPart(String text) {
        return text != null && TeamstuffLinks.LOCAL_PART_PATTERN.matcher(text).matches();
    }

    /** An e-mail address (TeamstuffLinks.EMAIL_PATTERN), whole input. */
    public static boolean isEmailAddress(String text) {
        // Only this check trims, so surrounding spaces are accepted here but not in the other
        // checks.
        return text != null && TeamstuffLinks.EMAIL_PATTERN.matcher(text.trim()).matches();
    }

    public static boolean isWebUrl(String text) {
        return text != null && Patterns.WEB_URL.matcher(text).matches();
    }

    /**
     * The groups of regex matched from the start of text, without the ones that matched
     * nothing; null when text does not start with a match.
     */
    public static String[] regexGroups(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // lookingAt anchors at the start but need not reach the end: (\d+)-(\d+)? on "12-x"
        // matches "12-" and yields ["12"].
        if (!matcher.lookingAt()) {
            return null;
        }
        List<String> groups = new ArrayList<>();
        for (int i = 1; i <= matcher.groupCount(); i++) {
            if (matcher.group(i) != null) {
                groups.add(matcher.group(i));
            }
        }
        // Dropped groups shift the ones after them, so an index in the result no longer names a
        // fixed group.
        return groups.toArray(new String[0]);
    }
}
