/*
 * Runs saves of images, roster entries, game scores, messages and duty deletions as background
 * tasks, tracking each one under a key built from a type prefix and the item's own key. saveImage
 * and saveRosterEntry store the newest request in currentlySaving and start a task only when none
 * is tracked for that key. Each task reports back through a SaveListener callback. On success the
 * callback either sends the stored request again (game scores and roster entries whose values
 * differ) or drops the key, and stops the service once nothing is tracked. On failure the key
 * joins failedSaves and a notification offers retry or cancel, and both come back through
 * onStartCommand.
 */
package com.ixbeto.teamstuff.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.TranslationManager;
import com.ixbeto.teamstuff.model.ImageState;
import com.ixbeto.teamstuff.model.RosterEntry;
import com.ixbeto.teamstuff.model.data.TeamMessage;
import com.ixbeto.teamstuff.model.ui.TeamMessageKt;
import com.ixbeto.teamstuff.service.listeners.SaveListener;
import com.ixbeto.teamstuff.service.request.GameScoreUpdateRequest;
import com.ixbeto.teamstuff.service.task.SaveImageTask;
import com.ixbeto.teamstuff.service.task.SaveMessageTask;
import com.ixbeto.teamstuff.service.task.UpdateGameAttendanceTask;
import com.ixbeto.teamstuff.service.task.UpdateGameScoreTask;

import java.util.ArrayList;
import java.util.HashMap;

public class BackgroundSaveService extends Service implements SaveListener {

  private static final String TAG = "BackgroundSaveService";
  /**
   * Notification ids: the in-progress one is only cancelled in this class, while the failure one
   * is posted by showRetryNotification and replaced in place on each later failure.
   */
  private static final int SAVE_NOTIFICATION = 1;
  private static final int SAVE_FAILED_NOTIFICATION = 2;
  private static final String ACTION_RETRY = "retry";
  private static final String ACTION_CANCEL = "cancel";
  /**
   * retryFailedSaves picks the task type from these prefixes alone. No prefix is the start of
   * another, so a startsWith check can't match the wrong type.
   */
  private static final String GAME_SCORE_KEY_PREFIX = "gs|";
  private static final String MESSAGE_KEY_PREFIX = "msg|";
  private static final String ROSTER_ENTRY_KEY_PREFIX = "re|";
  private static final String DUTY_KEY_PREFIX = "du|";
  private static final String IMAGE_KEY_PREFIX = "i|";

  private final BackgroundSaveBinder binder = new BackgroundSaveBinder();

  /**
   * Keys whose last task reported failure, in the order they failed; retryFailedSaves empties it
   * by restarting them, clearFailedSaves by dropping them.
   */
  protected final ArrayList<String> failedSaves = new ArrayList<>(5);
  /**
   * Newest request per key. Callbacks compare it with what the finished task sent, and retries
   * resend whatever is stored here.
   */
  protected final HashMap<String, Object> currentlySaving = new HashMap<>(5);
  protected NotificationManager notificationMgr;
  protected TranslationManager lang;

  /**
   * Each key is its prefix followed by the item's key; e.g. duty id "42" gives "du|42".
   */
  private static String getDutyKey(String dutyId) {
    return String.format("%s%s", DUTY_KEY_PREFIX, dutyId);
  }

  private static String getRosterEntryKey(RosterEntry event) {
    return String.format("%s%s", ROSTER_ENTRY_KEY_PREFIX, event.getKey());
  }

  private static String getGameScoreKey(GameScoreUpdateRequest event) {
    return String.format("%s%s", GAME_SCORE_KEY_PREFIX, event.getKey());
  }

  private static String getMessageKey(TeamMessage event) {
    return String.format("%s%s", MESSAGE_KEY_PREFIX, TeamMessageKt.getKey(event));
  }

  private static String getImageKey(ImageState imageState) {
    // Both type and id go into the key, so images of different types that share an id are tracked
    // apart; e.g. type "team" and id "7" give "i|team|7".
    return String.format("%s%s|%s", IMAGE_KEY_PREFIX, imageState.type, imageState.id);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    notificationMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    this.lang = TranslationManager.getInstance(this);
    // The failure notification is posted on the general channel, which must exist from API 26.
    if (Build.VERSION.SDK_INT >= 26) {
      notificationMgr.createNotificationChannel(new NotificationChannel(NotificationConstants.NOTIFICATION_CHANNEL_ID_GENERAL,
              NotificationConstants.NOTIFICATION_CHANNEL_NAME_GENERAL, NotificationManager.IMPORTANCE_DEFAULT));
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String action = intent.getAction();

    // Only the two notification actions do anything; a start with any other action falls through.
    if (ACTION_RETRY.equals(action)) {
      retryFailedSaves();
    } else if (ACTION_CANCEL.equals(action)) {
      clearFailedSaves();
    }

    // With START_NOT_STICKY the system doesn't recreate the service after killing it, so the
    // tracked and failed saves, which live only in memory, are gone.
    return START_NOT_STICKY;
  }

  /**
   * Queues an image save. Tracks for duplicate requests.
   */
  public synchronized void saveImage(ImageState state) {
    String key = getImageKey(state);

    ImageState request = (ImageState) currentlySaving.get(key);
    // Read before the put below, so it reflects whether this key's last save failed.
    boolean retry = failedSaves.indexOf(key) >= 0;

    if (request != null) {
      // hand the newer bitmap to the save that is already in progress
      request.imageBitmap = state.imageBitmap;
    }
    // The newest state always replaces the stored one, whether or not a task is running for the
    // key.
    currentlySaving.put(key, state);
    // Only the first request for a key starts a task. A duplicate only updates the stored state,
    // and if that key is among the failed saves, every failed save is retried at once.
    if (request == null) {
      Log.d(TAG, "Saving image");
      startSavingImage(state);
    } else if (retry) {
      retryFailedSaves();
    }
  }

  private void startSavingImage(ImageState state) {
    SaveImageTask task;
    task = new SaveImageTask(getApplication(), this, state);
    task.execute();
  }

  /**
   * Queues a roster entry save. Tracks for duplicate requests.
   */
  public synchronized void saveRosterEntry(RosterEntry entry) {
    String key = getRosterEntryKey(entry);
    RosterEntry request = (RosterEntry) currentlySaving.get(key);

    // Runs before the put, so the entry stored next carries the id of the entry that is already
    // being saved.
    updateRosterEntryId(entry, request);

    currentlySaving.put(key, entry);
    // A duplicate only replaces the stored entry; rosterEntrySaved later sees its differing status
    // and sends it.
    if (request == null) {
      Log.d(TAG, "Saving roster entry");
      startSavingRosterEntry(entry);
    }
  }

  private void startUpdatingGameScore(GameScoreUpdateRequest event) {
    UpdateGameScoreTask task;
    task = new UpdateGameScoreTask(getApplication(), this, event);
    task.execute();
  }

  private void startSavingRosterEntry(RosterEntry entry) {
    UpdateGameAttendanceTask task;
    task = new UpdateGameAttendanceTask(getApplicationContext(), this, entry);
    task.execute();
  }

  private boolean isNotSaving() {
    // Compares counts only, treating as many failed keys as tracked keys as no task running; e.g.
    // 2 failed out of 2 tracked lets the in-progress notification go, 1 out of 2 doesn't.
    return failedSaves.size() >= currentlySaving.size();
  }

  private boolean isNotProcessingSaves () {
    return currentlySaving.isEmpty();
  }

  private void updateRosterEntryId(RosterEntry newEntry, RosterEntry currentEntry) {
    // A new entry has no id until its first save returns. Copy the id from the entry
    // already being saved so the entry isn't created twice.
    if (newEntry != null && currentEntry != null) {
      // An id already on the new entry wins; only a missing id is filled in.
      if (newEntry.id == null && currentEntry.id != null) {
        newEntry.id = currentEntry.id;
      }
    }
  }

  @Override
  public synchronized void gameScoreSaved(GameScoreUpdateRequest event, boolean failed) {
    String key = getGameScoreKey(event);
    if (failed) {
      // The key stays in currentlySaving, so a retry can resend the stored request.
      failedSaves.add(key);
      notificationMgr.cancel(SAVE_NOTIFICATION);
      showRetryNotification();
    } else {
      // event is what the task sent; request is what is now stored under the key.
      GameScoreUpdateRequest request = (GameScoreUpdateRequest) currentlySaving.get(key);

      // See if the score is now different
      if (!(TextUtils.equals(request.ourScore, event.ourScore)
          && TextUtils.equals(request.theirScore, event.theirScore)
          && TextUtils.equals(request.result, event.result)
          && TextUtils.equals(request.scoreCurrentAt, event.scoreCurrentAt))) {
        UpdateGameScoreTask task;
        task = new UpdateGameScoreTask(getApplicationContext(), this, request);
        task.execute();
      } else {
        // Authoritative values on server match what we just sent
        currentlySaving.remove(key);

        // The last tracked save is done, so every notification is cleared and the service stops;
        // otherwise the in-progress notification goes once only failed saves remain.
        if(isNotProcessingSaves()) {
          Log.d(TAG, "Stopping service");
          notificationMgr.cancelAll();
          stopSelf();
        } else if (isNotSaving()) {
          notificationMgr.cancel(SAVE_NOTIFICATION);
        }
      }
    }
  }

  @Override
  public synchronized void rosterEntrySaved(RosterEntry event, RosterEntry updatedEntry, boolean failed) {
    String key = getRosterEntryKey(event);
    if (failed) {
      failedSaves.add(key);
      notificationMgr.cancel(SAVE_NOTIFICATION);
      showRetryNotification();
    } else {
      // entry is the stored entry, which may be newer than the one sent; updatedEntry is the copy
      // the server returned.
      RosterEntry entry = (RosterEntry) currentlySaving.get(key);

      // The entry being saved may not have its id yet,
      // so take it from the entry that came back from the server.
      updateRosterEntryId(entry, updatedEntry);

      // See if rsvp is now different
      if (!TextUtils.equals(entry.status, updatedEntry.status)) {
        UpdateGameAttendanceTask task;
        task = new UpdateGameAttendanceTask(this, this, entry);
        task.execute();
      } else {
        // Authoritative values on server match what we just sent
        currentlySaving.remove(key);

        if(isNotProcessingSaves()) {
          Log.d(TAG, "Stopping service");
          notificationMgr.cancelAll();
          stopSelf();
        } else if (isNotSaving()) {
          notificationMgr.cancel(SAVE_NOTIFICATION);
        }
      }
    }
  }


  /**
   * When the duty is deleted from the server, we get a callback here.  Remove our copy of the duty's request
   * so we don't keep resending it.
   */
  @Override
  public void dutyDeleted(String id, boolean failed) {
    String key = getDutyKey(id);

    if (failed) {
      // Failure bookkeeping matches the other callbacks: the key is recorded and the in-progress
      // notification is swapped for the retry one.
      failedSaves.add(key);
      notificationMgr.cancel(SAVE_NOTIFICATION);
      showRetryNotification();
    } else {
      // Once the deletion succeeds nothing is left to send, so the key is simply dropped.
      currentlySaving.remove(key);

      if (isNotProcessingSaves()) {
        Log.d(TAG, "Stopping service");
        notificationMgr.cancelAll();
        stopSelf();
      } else if (isNotSaving()) {
        notificationMgr.cancel(SAVE_NOTIFICATION);
      }
    }
  }

  @Override
  public synchronized void imageSaved(ImageState state, boolean failed) {
    String key = getImageKey(state);

    if (failed) {
      failedSaves.add(key);
      notificationMgr.cancel(SAVE_NOTIFICATION);
      showRetryNotification();
    } else {
      // remove our copy of the original request so that we stop tracking it.
      currentlySaving.remove(key);

      if (isNotProcessingSaves()) {
        Log.d(TAG, "Stopping service");
        notificationMgr.cancelAll();
        stopSelf();
      } else if (isNotSaving()) {
        notificationMgr.cancel(SAVE_NOTIFICATION);
      }
    }
  }

  private void startSavingMessage(TeamMessage message) {
    SaveMessageTask task;
    task = new SaveMessageTask(this, this, message);
    task.execute();
  }

  @Override
  public void messageSaved(TeamMessage message, boolean failed) {
    String key = getMessageKey(message);

    if (failed) {
      failedSaves.add(key);
      notificationMgr.cancel(SAVE_NOTIFICATION);
      showRetryNotification();
    } else {
      // remove our copy of the original request so that we stop tracking it.
      currentlySaving.remove(key);

      if (isNotProcessingSaves()) {
        Log.d(TAG, "Stopping service");
        notificationMgr.cancelAll();
        stopSelf();
      } else if (isNotSaving()) {
        notificationMgr.cancel(SAVE_NOTIFICATION);
      }
    }
  }

  @SuppressWarnings("deprecation")
  private void showRetryNotification() {
    Intent intent;

    // Both actions target this service, so a tap or a dismissal arrives in onStartCommand.
    intent = new Intent(this, BackgroundSaveService.class);
    intent.setAction(ACTION_CANCEL);
    // Both PendingIntents use request code 0; their different actions keep them from being treated
    // as the same intent.
    PendingIntent cancelIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

    intent = new Intent(this, BackgroundSaveService.class);
    intent.setAction(ACTION_RETRY);
    PendingIntent retryIntent = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

    // Tapping the notification retries and dismissing it cancels; auto-cancel removes it after the
    // tap.
    Notification notification = new NotificationCompat.Builder(this, NotificationConstants.NOTIFICATION_CHANNEL_ID_GENERAL)
            .setSmallIcon(R.drawable.ic_notification)
            .setWhen(System.currentTimeMillis())
            .setTicker(lang.getString(R.string.save_failed))
            .setContentTitle(lang.getString(R.string.teamstuff_save_failed))
            .setContentText(lang.getString(R.string.save_failed_content))
            .setContentIntent(retryIntent)
            .setDeleteIntent(cancelIntent)
            .setAutoCancel(true)
            .setOnlyAlertOnce(true)
            .build();

    // A fixed id means repeated failures update one notification, and setOnlyAlertOnce keeps those
    // updates silent.
    notificationMgr.notify(SAVE_FAILED_NOTIFICATION, notification);
  }

  private synchronized void clearFailedSaves() {
    Log.d(TAG, "Clear failed saves.");
    // Dropping the keys from currentlySaving too means these requests are never sent again.
    for (String key : failedSaves) {
      currentlySaving.remove(key);
    }
    failedSaves.clear();
  }

  private synchronized void retryFailedSaves() {
    Log.d(TAG, "Retry failed saves.");

    // Copied to an array first, because the loop removes from failedSaves as it goes.
    String[] keys = failedSaves.toArray(new String[failedSaves.size()]);
    for (String key : keys) {
      // Removed before the task restarts, so a fresh failure adds the key back once.
      failedSaves.remove(key);

      if (key.startsWith(ROSTER_ENTRY_KEY_PREFIX)) {
        startSavingRosterEntry((RosterEntry) currentlySaving.get(key));
      } else if (key.startsWith(MESSAGE_KEY_PREFIX)) {
        startSavingMessage((TeamMessage) currentlySaving.get(key));
      } else if (key.startsWith(GAME_SCORE_KEY_PREFIX)) {
        startUpdatingGameScore((GameScoreUpdateRequest) currentlySaving.get(key));
      } else if (key.startsWith(IMAGE_KEY_PREFIX)) {
        startSavingImage((ImageState) currentlySaving.get(key));
      }
    }
  }

  /**
   * Hands bound clients the service instance itself, which works only for clients in the same
   * process.
   */
  public class BackgroundSaveBinder extends Binder {
    public BackgroundSaveService getService() {
      return BackgroundSaveService.this;
    }
  }
}
