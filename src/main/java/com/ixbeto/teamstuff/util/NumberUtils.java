/*
 * Small numeric helpers that share one Random for the whole process.
 */
package com.ixbeto.teamstuff.util;

import java.util.Random;

public final class NumberUtils {

    private static final Random random = new Random();

    private NumberUtils() {
    }

    /** Digits only (e.g. a player number); false for null or empty text. */
    public static boolean isNumeric(String text) {
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Character.isDigit accepts any Unicode decimal digit, not only 0-9, and the length of
            // the text is not limited.
            if (!Character.isDigit(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** A uniformly chosen number from min to max, both included. */
    public static int randomInt(int min, int max) {
        // With 1 and 6, nextInt(6) gives 0..5, so the result is 1..6; a min above max makes the
        // bound non-positive, and nextInt then throws.
        return min + random.nextInt(max - min + 1);
    }
}
