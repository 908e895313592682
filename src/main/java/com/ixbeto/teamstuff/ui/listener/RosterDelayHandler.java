/*
 * Debounces roster entries per entry. The message code is the numeric id, or 0 when the id is
 * null, so a new send for the same id replaces the pending one, which is delivered 2000 ms later.
 */
package com.ixbeto.teamstuff.ui.listener;

import android.os.Handler;

import com.ixbeto.teamstuff.model.RosterEntry;

public final class RosterDelayHandler extends Handler {

    private final long delayMillis = 2000;

    public RosterDelayHandler(Callback callback) {
        super(callback);
    }

    public void sendDelayedEntry(RosterEntry msg) {
        final int key = (msg.id != null) ? Integer.parseInt(msg.id) : 0;
        removeMessages(key);
        sendMessageDelayed(obtainMessage(key, msg), delayMillis);
    }

}
