/*
 * Keeps a stored count of drawer notifications: adding raises the count by one and clearing sets
 * it to zero. Both static entry points go through the singleton's one private update method. That
 * method saves the new count in Preferences and then enqueues a notifications job on
 * BackgroundSyncJobIntentService that carries the same count.
 */
package com.ixbeto.teamstuff.service;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import com.ixbeto.teamstuff.util.Preferences;

public final class NotificationAlertsHelper {

    public static final NotificationAlertsHelper INSTANCE = new NotificationAlertsHelper();

    private NotificationAlertsHelper() {
    }

    public static final void addDrawerNotification(Context context) {
        // Fails at once on a null context, before any stored state is read or written.
        Intrinsics.checkParameterIsNotNull(context, "context");
        INSTANCE.updateDrawerNotifications(context, false);
    }

    public static final void clearDrawerNotifications(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        INSTANCE.updateDrawerNotifications(context, true);
    }

    /**
     *
     * @param clearCount true - clear the notification count, false - add 1 to the notification count
     */
    private final void updateDrawerNotifications(Context context, boolean clearCount) {
        // Read-modify-write on the stored count. For example, a stored 3 becomes 4 when adding and
        // 0 when clearing.
        Preferences preferences = Preferences.getInstance(context);
        Intrinsics.checkExpressionValueIsNotNull(preferences, "Preferences.getInstance(context)");
        int notifications = preferences.getNotifications();

        if (clearCount) {
            notifications = 0;
        } else {
            notifications++;
        }

        Preferences prefs = Preferences.getInstance(context);
        Intrinsics.checkExpressionValueIsNotNull(prefs, "Preferences.getInstance(context)");
        prefs.setNotifications(notifications);

        // The job is given the new total rather than the change, so it sees the same value that
        // was just saved.
        Intent intent = new Intent(context, BackgroundSyncJobIntentService.class);
        intent.putExtra(BackgroundSyncJobIntentService.EXTRA_NOTIFICATIONS, notifications);
        intent.setAction(BackgroundSyncJobIntentService.Companion.getACTION_NOTIFICATIONS());
        BackgroundSyncJobIntentService.Companion.enqueueWork(context, intent);
    }
}
