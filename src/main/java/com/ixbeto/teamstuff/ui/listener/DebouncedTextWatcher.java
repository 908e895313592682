package com.ixbeto.teamstuff.ui.listener;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Debounces an input: the latest text is reported only
 * once no further change has arrived within the delay.
 */
public abstract class DebouncedTextWatcher implements TextWatcher {

    /**
     * The handler binds to the looper of the thread that constructs this watcher. onTextDebounced
     * runs there, 200 ms after the last edit.
     */
    private final DelayedMessageHandler<String> debouncer = new DelayedMessageHandler<>(new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (msg != null) {
                onTextDebounced((String) msg.obj);
                return true;
            }
            return false;
        }
    });

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(final Editable s) {
        // The text is copied to a String because the Editable keeps changing after this call.
        debouncer.sendDelayedMessage(s.toString());
    }

    /**
     * Skoro uplynal zadany cas pro pozdrzeni tak to vrati posledni text
     *
     * @param text text ktery je opozden.
     */
    public abstract void onTextDebounced(final String text);

}
