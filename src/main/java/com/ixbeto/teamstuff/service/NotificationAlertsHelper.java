package com.ixbeto.teamstuff.service;

import android.content.Context;
import android.content.Intent;

import c.f.b.Intrinsics;

import com.ixbeto.teamstuff.util.Preferences;

public final class NotificationAlertsHelper {

    public static final NotificationAlertsHelper INSTANCE = new NotificationAlertsHelper();

    private NotificationAlertsHelper() {
    }

    public static final void addDrawerNotification(Context context) {
        Intrinsics.b(context, "context");
        INSTANCE.updateDrawerNotifications(context, false);
    }

    public static final void clearDrawerNotifications(Context context) {
        Intrinsics.b(context, "context");
        INSTANCE.updateDrawerNotifications(context, true);
    }

    /**
     *
     * @param clearCount true - clear the notification count, false - add 1 to the notification count
     */
    private final void updateDrawerNotifications(Context context, boolean clearCount) {
        Preferences preferences = Preferences.getPreferences(context);
        Intrinsics.a(preferences, "Preferences.getPreferences(context)");
        int notifications = preferences.getNotifications();

        if (clearCount) {
            notifications = 0;
        } else {
            notifications++;
        }

        Preferences prefs = Preferences.getPreferences(context);
        Intrinsics.a(prefs, "Preferences.getPreferences(context)");
        prefs.setNotifications(notifications);

        Intent intent = new Intent(context, BackgroundSyncJobIntentService.class);
        intent.putExtra(BackgroundSyncJobIntentService.EXTRA_NOTIFICATIONS, notifications);
        intent.setAction(BackgroundSyncJobIntentService.Companion.getACTION_NOTIFICATIONS());
        BackgroundSyncJobIntentService.Companion.enqueueWork(context, intent);
    }
}
