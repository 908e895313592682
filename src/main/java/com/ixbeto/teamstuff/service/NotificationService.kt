/*
 * Posts app notifications: generateNotification builds a tap intent that opens a given activity
 * with string extras, builds the notification with optional action buttons on the fixed
 * "teamstuff.general" channel, makes sure that channel exists on API 26 and up, and then posts it
 * under the caller's id.
 */
package com.ixbeto.teamstuff.service

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.ixbeto.teamstuff.R

class NotificationService(private val context: Context) {

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * One action button; iconCode is the drawable resource id passed to addAction, and
     * pendingIntent fires when the button is tapped.
     */
    data class NotificationAction(val iconCode: Int, val title: String, val pendingIntent: PendingIntent)

    /**
     * Posting with an id that is already shown replaces that notification. The channel is created
     * before notify because on API 26+ a notification on a missing channel is not shown.
     */
    fun generateNotification(id: Int, intentActivityClass: Class<out Activity>, title: String?, ticker: String?, text: CharSequence?, group: String?, actions: List<NotificationService.NotificationAction>?, extraParams: Map<String, String>?) {
        val pendingIntent = buildNotificationTapPendingIntent(intentActivityClass, extraParams)
        val notification = buildNotification(title, ticker, text, group, actions, pendingIntent)

        createNotificationChannelIfNecessary("teamstuff.general", "General")

        notificationManager.notify(id, notification)
    }

    private fun buildNotificationTapPendingIntent(intentActivityClass: Class<out Activity>, extraParams: Map<String, String>?): PendingIntent {
        val intent = Intent(context, intentActivityClass)

        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.action = Intent.ACTION_MAIN
        intent.action = Intent.CATEGORY_LAUNCHER

        // A null map adds no extras, and each value goes in as a String extra.
        extraParams?.keys?.forEach {
            intent.putExtra(it, extraParams[it])
        }

        // Request code 0 is shared, and extras don't count when PendingIntents are matched. So for
        // the same activity class, FLAG_UPDATE_CURRENT overwrites an earlier notification's tap
        // extras with these.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun buildNotification(title: String?, ticker: String?, text: CharSequence?, group: String?,
                                  actions: List<NotificationService.NotificationAction>?, pendingIntent: PendingIntent): Notification {
        // The channel id must match the one generateNotification creates. OnlyAlertOnce makes
        // re-posts under the same id update silently, AutoCancel dismisses on tap, and
        // BigTextStyle shows the full text when expanded.
        val notificationBuilder = NotificationCompat.Builder(context, "teamstuff.general")
                .setSmallIcon(R.drawable.ic_notification)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setTicker(ticker)
                .setContentText(text)
                .setGroup(group)
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))

        actions?.let {
            for (action in it) {
                notificationBuilder.addAction(action.iconCode, action.title, action.pendingIntent)
            }
        }

        return notificationBuilder.build()
    }

    @SuppressLint("WrongConstant")
    private fun createNotificationChannelIfNecessary(channelId: String, channelName: String): NotificationChannel? {
        // Channels only exist from API 26; below that this returns null and the builder ignores
        // the channel id.
        if (Build.VERSION.SDK_INT < 26) {
            return null
        }

        var channel = notificationManager.getNotificationChannel(channelId)

        // An existing channel is returned untouched, so changes to these settings reach only
        // installs that haven't created it yet.
        if (channel == null) {
            channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT)
            channel!!.enableLights(true)
            channel.enableVibration(true)
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            notificationManager.createNotificationChannel(channel)
        }

        return channel
    }

}
