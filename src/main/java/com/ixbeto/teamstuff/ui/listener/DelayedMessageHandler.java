/*
 * Each send removes any queued message with code 100 and queues the new value delayMillis later,
 * so only the latest value arrives.
 */
package com.ixbeto.teamstuff.ui.listener;

import android.os.Handler;

public class DelayedMessageHandler<T> extends Handler {

    protected int delayMillis = 200;

    public DelayedMessageHandler(Callback callback) {
        super(callback);
    }

    public void sendDelayedMessage(T msg) {
        removeMessages(100);
        sendMessageDelayed(obtainMessage(100, msg), delayMillis);
    }

}
