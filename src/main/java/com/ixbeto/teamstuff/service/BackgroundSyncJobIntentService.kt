/*
 * Runs background work handed in as intents on the JobIntentService queue. onHandleWork matches
 * the intent action and calls one handler, which reads the extras it needs (id, notification id,
 * image path and type). Each handler then either calls a resource service or sends a local
 * broadcast. Duty-transfer replies and image uploads pass their ServiceResponse to onResponse,
 * which shows a failure toast on the main thread and does nothing on success. Work should go
 * through enqueueWork so that every intent uses the same job id, 1001.
 */
package com.ixbeto.teamstuff.service

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.support.v4.app.JobIntentService
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import com.ixbeto.teamstuff.R
import com.ixbeto.teamstuff.model.ImageState
import com.ixbeto.teamstuff.service.helper.TeamstuffService
import com.ixbeto.teamstuff.service.resources.ClubService
import com.ixbeto.teamstuff.service.resources.DutyService
import com.ixbeto.teamstuff.service.resources.MemberProfileService
import com.ixbeto.teamstuff.service.resources.TeamService
import com.ixbeto.teamstuff.service.response.ServiceResponse
import com.ixbeto.teamstuff.ui.ToastHelper
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation
import java.io.ByteArrayOutputStream
import java.io.IOException

class BackgroundSyncJobIntentService : JobIntentService() {

    companion object {
        private var TAG = "BackgroundSyncJobIntentService"

        val ACTION_ACCEPT_DUTY_TRANSFER = "ts_accept_duty_transfer"
        val ACTION_DECLINE_DUTY_TRANSFER = "ts_decline_duty_transfer"
        val ACTION_SAVE_IMAGE = "ts_save_image"
        val ACTION_MARK_CLUB_MESSAGE_READ = "ts_club_message_read"
        val ACTION_SCHEDULE_REFRESH = "ts_schedule_cache_refresh"
        val ACTION_MARK_TEAM_MESSAGE_READ = "ts_team_message_read"
        val ACTION_NOTIFICATIONS = "ts_drawer_alerts_notifications"

        val REQUEST_ACCEPT_DUTY_TRANSFER = 8001
        val REQUEST_DECLINE_DUTY_TRANSFER = 8002

        val EXTRA_ID = "id"
        val EXTRA_NOTIFICATION_ID = "notif_id"
        val EXTRA_IMAGE_URI = "image_uri"
        val EXTRA_IMAGE_TYPE = "image_type"
        @JvmField var EXTRA_NOTIFICATIONS = "EXTRA_NOTIFICATIONS"

        private var IMAGE_QUALITY = 90 // 0-100 where 100 is full quality

        val ACTION_SCHEDULE_REFRESH_COMPLETE = "ACTION_REFRESH_COMPLETE"
        @JvmField var ACTION_NOTIFICATIONS_COMPLETE = "ACTION_NOTIFICATIONS_COMPLETE"

        /**
         * JobIntentService needs one job id for all work on the same service class, so the id is
         * fixed here.
         */
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context,BackgroundSyncJobIntentService::class.java,1001,work)
        }
    }

    @SuppressLint("LongLogTag")
    override fun onHandleWork(intent: Intent) {
        Log.d(TAG,"Intent Service received intent $intent")
        val action = intent.action
        // An unknown or null action matches no branch, and the work ends without any effect.
        when (action) {
            ACTION_ACCEPT_DUTY_TRANSFER -> respondToDutyTransfer(intent,true)
            ACTION_DECLINE_DUTY_TRANSFER -> respondToDutyTransfer(intent,false)
            ACTION_SAVE_IMAGE -> saveImage(intent)
            ACTION_MARK_CLUB_MESSAGE_READ -> markClubMessageRead(intent)
            ACTION_SCHEDULE_REFRESH -> manualRefreshScheduleView(intent)
            ACTION_MARK_TEAM_MESSAGE_READ -> markTeamMessageRead(intent)
            ACTION_NOTIFICATIONS -> sendDrawerNotificationsBroadcast(intent)
        }
    }

    private fun respondToDutyTransfer(intent: Intent, accept: Boolean) {
        // Defaults to -1 when the extra is missing. The notification is cancelled before the
        // server call, so it goes away whether the reply succeeds or fails.
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(notificationId)

        val id = intent.getStringExtra(EXTRA_ID)
        // Passes checkResult = true, so an OK status without a result still counts as a failure
        // and shows the toast.
        onResponse(DutyService.dutyTransferResponse(applicationContext, id, accept), true)
    }

    @SuppressLint("LongLogTag")
    private fun markClubMessageRead(intent: Intent) {
        val id = intent.getStringExtra(EXTRA_ID)
        ClubService.markClubMessageRead(applicationContext, id)
        Log.d(TAG,"Handled mark club message as read intent" + intent)
    }

    @SuppressLint("LongLogTag")
    private fun markTeamMessageRead(intent: Intent) {
        val id = intent.getStringExtra(EXTRA_ID)
        TeamService.markTeamMessageRead(applicationContext, id)
        Log.d(TAG,"Handled mark team message as read intent" + intent)
    }

    @SuppressLint("LongLogTag")
    private fun manualRefreshScheduleView(intent: Intent){
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        // No data is fetched here; it only tells local receivers that the schedule refresh is
        // complete.
        broadcastManager.sendBroadcast(Intent(ACTION_SCHEDULE_REFRESH_COMPLETE))
        Log.d(TAG,"Handled manual schedule list cache refresh" + intent)
    }

    @SuppressLint("LongLogTag")
    private fun sendDrawerNotificationsBroadcast(intent: Intent){
        // The incoming intent is reused, so all of its extras reach the receivers under the new
        // action.
        intent.action = ACTION_NOTIFICATIONS_COMPLETE
        val broadcastManager = LocalBroadcastManager.getInstance(this)
        broadcastManager.sendBroadcast(intent)
        Log.d(TAG,"Handled update of notifications for drawer alerts " + intent)
    }

    /**
     * Synchronized on the service instance, so two saves on that instance never overlap.
     */
    @SuppressLint("LongLogTag")
    @Synchronized
    private fun saveImage(intent: Intent) {
        val imageUri = intent.getStringExtra(EXTRA_IMAGE_URI)
        val imageType = intent.getStringExtra(EXTRA_IMAGE_TYPE)
        val id = intent.getStringExtra(EXTRA_ID)
        val imageState = ImageState()
        imageState.id = id
        imageState.type = imageType
        // Decodes the file at the given path. A null result means the file could not be decoded,
        // and this is reported as a failure.
        val bitmap = BitmapFactoryInstrumentation.decodeFile(imageUri)
        if (bitmap == null) {
            // The explicit Void type argument is needed because a bare null gives onResponse no
            // type to infer.
            onResponse<Void>(null, false)
            return
        }
        imageState.imageBitmap = bitmap

        var response: ServiceResponse<Void>? = null
        try {
            val stream = ByteArrayOutputStream()
            // The image is always re-encoded as JPEG at IMAGE_QUALITY, whatever its source format.
            imageState.imageBitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_QUALITY, stream)
            // Only "profile" and "team" trigger an upload. Any other type leaves response null,
            // which onResponse treats as a failure.
            when (imageState.type) {
                "profile" -> response = MemberProfileService.setProfileImage(applicationContext, imageState.id, stream.toByteArray())
                "team" -> response = TeamstuffService.setTeamImage(applicationContext, imageState.id, stream.toByteArray())
            }
            stream.close()
        } catch (e: IOException) {
            Log.e(TAG, "Failed to close profile image byte stream")
        }

        // Passes checkResult = false because the uploads return Void, so an OK status is enough.
        onResponse(response, false)
    }

    // With checkResult the response must also carry a result, otherwise an OK status is enough
    fun <T : Any> onResponse(response: ServiceResponse<T>?,
                             checkResult: Boolean) {
        // Example: with checkResult true, a response that is OK but has no result fails the first
        // check, so handleFailedTask runs.
        if (response != null
                && (checkResult && response.isOkWithResult || !checkResult && response.isOk)) {
            handleSucceededTask(response)
        } else {
            handleFailedTask(response)
        }
    }

    /**
     * Every failure shows the same toast, and the response itself is never inspected.
     */
    private fun <T : Any> handleFailedTask(response: ServiceResponse<T>?) {
        ToastHelper.showToastOnMainThread(this, R.string.notification_save_failed)
    }

    /**
     * Success needs no follow-up, so this is empty.
     */
    private fun <T : Any> handleSucceededTask(response: ServiceResponse<T>?) {}
}
