/*
 * Holds two string constants, an ID and a display name for a general notification channel. The
 * class has no behaviour.
 */
package com.ixbeto.teamstuff.service;

public final class NotificationConstants {

    public static final NotificationConstants INSTANCE = new NotificationConstants();

    public static final String NOTIFICATION_CHANNEL_ID_GENERAL = "teamstuff.general";
    public static final String NOTIFICATION_CHANNEL_NAME_GENERAL = "General";

    private NotificationConstants() {
    }

}
