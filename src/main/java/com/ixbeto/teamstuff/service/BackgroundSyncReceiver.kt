/*
 * Forwards every broadcast it receives, with the intent unchanged, to
 * BackgroundSyncJobIntentService's queue; TeamstuffMessagingService's Accept and Decline actions
 * are aimed at it.
 */
package com.ixbeto.teamstuff.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Hands a notification action's intent on to BackgroundSyncJobIntentService: from API 26 a job
 * intent service takes work only through enqueueWork, not from a pending intent's start command.
 */
class BackgroundSyncReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        BackgroundSyncJobIntentService.enqueueWork(context, intent)
    }
}
