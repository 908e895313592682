/*
 * Auto-complete text field that debounces filtering. Each filter request is posted to a handler to
 * run after delayMillis and replaces any request still pending, so only the latest text is
 * filtered. An optional progress bar is shown from the request until onFilterComplete.
 */
package com.ixbeto.teamstuff.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class DelayedAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    private int delayMillis = 100;  // delay in milliseconds before triggering the ac filter
    private ProgressBar loadingIndicator;

    /**
     * Bound to the looper of the thread that creates the view. Filtering is skipped if no adapter
     * is set when the message runs.
     */
    private final Handler filterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (null != msg) {
                if (null != DelayedAutoCompleteTextView.this.getAdapter()) {
                    DelayedAutoCompleteTextView.super.performFiltering((CharSequence)msg.obj, msg.arg1);
                }
            }
        }
    };

    public DelayedAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        loadingIndicator = progressBar;
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (null != loadingIndicator) {
            loadingIndicator.setVisibility(View.VISIBLE);
        }
        // Typing three characters 50 ms apart removes the first two messages, so filtering runs
        // once, 100 ms after the last key. arg1 is never set, so the key code passed on is 0.
        filterHandler.removeMessages(100);
        Message msg = filterHandler.obtainMessage(100, text);
        filterHandler.sendMessageDelayed(msg, DelayedAutoCompleteTextView.this.delayMillis);
    }

    @Override
    public void onFilterComplete(int count) {
        if (null != loadingIndicator) {
            loadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    public boolean enoughToFilter() {
        return true;
    }
}
