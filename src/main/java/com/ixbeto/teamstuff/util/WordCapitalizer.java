package com.ixbeto.teamstuff.util;

import android.text.TextUtils;

/**
 * Helper class for string word capitalizations.
 */
public class WordCapitalizer {
    /**
     * Convert the first character of each word in a string to uppercase using
     * the default whitespace delimiters.
     */
    public static String capitalizeWords(String string) {
        return capitalizeWordsWithSeparators(string, null);
    }

    /**
     * Convert the first character of each word in a string to uppercase using
     * the given delimiters that separate words in the string.
     */
    public static String capitalizeWordsWithSeparators(String string, char... separators) {
        // Null separators map to -1 and mean whitespace. An empty array maps to 0 and returns the
        // input unchanged, as do null and empty strings.
        int separatorCount = separators == null ? -1 : separators.length;
        if (TextUtils.isEmpty(string) || separatorCount == 0) {
            return string;
        }
        final char[] buffer = string.toCharArray();
        boolean capitalizeNext = true;
        for (int i = 0; i < buffer.length; i++) {
            final char ch = buffer[i];
            // Runs of separators keep the flag set, so the first non-separator after them is
            // capitalized. Example: "hello  world" becomes "Hello  World".
            if (isSeparator(ch, separators)) {
                capitalizeNext = true;
            } else if (capitalizeNext) {
                // Title case is used rather than upper case. Characters other than the first of
                // each word are left as they are.
                buffer[i] = Character.toTitleCase(ch);
                capitalizeNext = false;
            }
        }
        return new String(buffer);
    }

    /**
     * Convert the first character of each word in a string to uppercase and
     * convert all other characters to lowercase using the default whitespace
     * delimiters.
     */
    public static String normalizeCapitalization(String string) {
        return normalizeCapitalizationWithSeparators(string, null);
    }

    /**
     * Convert the first character of each word in a string to uppercase and
     * convert all other characters to lowercase using the given delimiters that
     * separate words in the string.
     */
    public static String normalizeCapitalizationWithSeparators(String string, char... separators) {
        int separatorCount = separators == null ? -1 : separators.length;
        if (TextUtils.isEmpty(string) || separatorCount == 0) {
            return string;
        }
        // Lowercasing happens first, so "hELLO wORLD" becomes "Hello World". toLowerCase uses the
        // default locale.
        return capitalizeWordsWithSeparators(string.toLowerCase(), separators);
    }

    private static boolean isSeparator(char ch, char[] separators) {
        if (separators != null) {
            for (char separator : separators) {
                if (ch == separator) {
                    return true;
                }
            }
            return false;
        }
        // Only a null separators array falls back to whitespace.
        return Character.isWhitespace(ch);
    }
}
