/*
 * Turns each push message's data into a notification and keeps the push token in Preferences,
 * sending it to the server only while the user is signed in. A message with a duty-transfer id
 * gets two actions. Their pending intents broadcast to BackgroundSyncReceiver, which hands them to
 * BackgroundSyncJobIntentService with the transfer id and this notification's id.
 */
package com.ixbeto.teamstuff.service

import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixbeto.teamstuff.MainActivity
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.service.helper.TeamstuffService
import com.ixbeto.teamstuff.util.Preferences

/**
 * Receives push messages and tokens from the push host. A message's data carries "title" and
 * "body"; one with "duty_transfer_id" also gets Accept and Decline actions for that transfer.
 */
class TeamstuffMessagingService : FirebaseMessagingService() {

    companion object {
        /**
         * Keys looked up in the message's data map.
         */
        val DATA_TITLE = "title"
        val DATA_BODY = "body"
        val DATA_DUTY_TRANSFER_ID = "duty_transfer_id"
    }

    override fun onNewToken(token: String) {
        val prefs = Preferences.getInstance(this)
        prefs.setGcmToken(token)
        // Signed out, the token is only kept.
        if (prefs.hasApiKey()) {
            TeamstuffService.registerGcmId(applicationContext, token)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        // A new id for each message, so one never replaces another.
        val notificationId = System.currentTimeMillis().toInt()
        // Without a transfer id, actions stays null and the notification gets no buttons.
        val actions = data[DATA_DUTY_TRANSFER_ID]?.let {
            listOf(dutyTransferAction(R.drawable.icon_tick, R.string.accept, BackgroundSyncJobIntentService.ACTION_ACCEPT_DUTY_TRANSFER,
                            BackgroundSyncJobIntentService.REQUEST_ACCEPT_DUTY_TRANSFER, it, notificationId),
                    dutyTransferAction(R.drawable.icon_cross, R.string.decline, BackgroundSyncJobIntentService.ACTION_DECLINE_DUTY_TRANSFER,
                            BackgroundSyncJobIntentService.REQUEST_DECLINE_DUTY_TRANSFER, it, notificationId))
        }
        // A missing title or body key passes null; the whole data map goes along as well.
        NotificationService(this).generateNotification(notificationId, MainActivity::class.java, data[DATA_TITLE], data[DATA_BODY],
                data[DATA_BODY], null, actions, data)
        // Runs after every message, whether or not it carries a transfer.
        NotificationAlertsHelper.addDrawerNotification(this)
    }

    private fun dutyTransferAction(icon: Int, title: Int, action: String, requestCode: Int, transferId: String,
                                   notificationId: Int): NotificationService.NotificationAction {
        // The transfer's id in the data keeps each transfer's pending intent apart from another's.
        val intent = Intent(action, Uri.fromParts("duty-transfer", transferId, null), this, BackgroundSyncReceiver::class.java)
                .putExtra(BackgroundSyncJobIntentService.EXTRA_ID, transferId)
                .putExtra(BackgroundSyncJobIntentService.EXTRA_NOTIFICATION_ID, notificationId)
        // Each action has its own fixed request code, and FLAG_UPDATE_CURRENT overwrites the
        // extras of an equal pending intent. FLAG_IMMUTABLE stops the app that fires it from
        // filling in or changing the intent.
        val pendingIntent = PendingIntent.getBroadcast(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        return NotificationService.NotificationAction(icon, getString(title), pendingIntent)
    }
}
