package com.ixbeto.teamstuff.util;

import com.ixbeto.teamstuff.TeamstuffLinks;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public final class Utils {

    private Utils() {
    }

    /** Every e-mail address found in the text (pasted lists with any separators), in order. */
    public static List<String> getValidEmailsFromString(String text) {
        List<String> emails = new ArrayList<>();
        if (text != null) {
            Matcher matcher = TeamstuffLinks.EMAIL_PATTERN.matcher(text);
            while (matcher.find()) {
                emails.add(matcher.group());
            }
        }
        return emails;
    }
}
