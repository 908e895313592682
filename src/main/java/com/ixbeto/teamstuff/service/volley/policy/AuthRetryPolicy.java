package com.ixbeto.teamstuff.service.volley.policy;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * Class that retries all requests and
 * attempts to refresh the authentication token when an auth error is encountered.
 */
public abstract class AuthRetryPolicy implements RetryPolicy {

    protected final Request request;

    /** The current timeout in milliseconds. */
    protected int currentTimeoutMs;

    /** The current retry count. */
    protected int currentRetryCount;

    /** The maximum number of attempts. */
    protected final int maxNumRetries;

    /** The backoff multiplier for the policy. */
    protected final float backoffMultiplier;

    protected static final String TAG = "AuthRetryPolicy";

    /**
     * Defaults allow one retry. A multiplier of 1.0 doubles the timeout on each retry: 30000 ms,
     * then 60000 ms.
     */
    public AuthRetryPolicy(Request request) {
        this.request = request;

        currentRetryCount = 0;
        currentTimeoutMs = 30000;
        maxNumRetries = 1;
        backoffMultiplier = 1.0F;
    }

    @Override
    public int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        currentRetryCount++;
        // The compound assignment narrows the float result back to int.
        currentTimeoutMs += (currentTimeoutMs * backoffMultiplier);
        if (!hasAttemptRemaining()) {
            Log.d(TAG, "Request exceeded max retries with error:" + error.toString());
            throw new AuthRetryFailureError();
        }
    }

    /**
     * Returns true if this policy has attempts remaining, false otherwise.
     */
    protected boolean hasAttemptRemaining() {
        // With maxNumRetries 1, the first retry passes (count 1) and the second throws (count 2).
        // A request is therefore sent at most twice.
        return currentRetryCount <= maxNumRetries;
    }

    /**
     * Marker subclasses of AuthFailureError, so deliverError can tell a cancelled attempt from a
     * final auth failure.
     */
    public static class RequestCancelledError extends AuthFailureError {}
    public static class AuthRetryFailureError extends AuthFailureError {}
}
