package com.ixbeto.teamstuff.model.ui;

import com.ixbeto.teamstuff.model.data.TeamMessage;

import java.util.Arrays;
import java.util.Locale;

public final class TeamMessageKt {

    /**
     * Gets the key that identifies this message.
     * @return The key composed of the team ID, the member ID,
     * and the created time in millis
     */
    public static final String getKey(TeamMessage message) {
        Locale locale = Locale.getDefault();
        Object[] args = new Object[]{message.getTeamId(), message.getMemberId(), message.getCreatedAt() != null ? Long.valueOf(message.getCreatedAt().getTime()) : null};
        String str = "%s|%s|%d";
        String format = String.format(locale, str, Arrays.copyOf(args, args.length));
        return format;
    }
}
