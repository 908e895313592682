/*
 * Retry policy for callback-based requests that refreshes the API token in the background after an
 * auth failure, without blocking the network thread. retry applies the base attempt limit from
 * AuthRetryPolicy and then starts or joins a refresh through SessionManager. It then throws
 * RequestCancelledError to end the current attempt. When the refresh ends, onTokenRefreshComplete
 * puts the new token in the request's headers and re-queues the request, or onTokenRefreshFailed
 * delivers a final error.
 */
package com.ixbeto.teamstuff.service.volley.policy;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ixbeto.teamstuff.service.SessionManager;
import com.ixbeto.teamstuff.service.volley.IOnApiKeyRefreshed;
import com.ixbeto.teamstuff.service.volley.VolleyService;

public class AsyncAuthRetryPolicy extends AuthRetryPolicy implements IOnApiKeyRefreshed{

    private final Context context;

    protected final SessionManager sessionManager;

    public AsyncAuthRetryPolicy(Context context, Request request) {
        super(request);
        this.context = context;
        this.sessionManager = SessionManager.getInstance(context);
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
    public void onTokenRefreshComplete(String authToken) {
        try {
            //Refresh the api key
            request.getHeaders().put("X-API-Token", authToken);
            VolleyService volleyService = VolleyService.getInstance(context);
            // The re-queued request keeps this policy, so a second auth failure raises the retry
            // count to 2, past the limit of 1, and ends in AuthRetryFailureError instead of
            // another refresh.
            volleyService.getRequestQueue().add(request);
        }
        catch (AuthFailureError ex) {
            onTokenRefreshFailed();
        }
    }

    @Override
    public void onTokenRefreshFailed() {
        // The request delivers a final auth failure, so its callback hears a 403 "Login expired".
        request.deliverError(new AuthRetryFailureError());
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // Without an API key nothing below throws, so Volley re-sends the request unchanged until
        // this base limit is reached.
        super.retry(error);

        if (error instanceof AuthFailureError) {
            if (sessionManager.hasApiKey()) {
                if (!SessionManager.isRequestingAuth()) {
                    sessionManager.refreshTokenAsync(this);
                    Log.d(TAG, "Attempting to reacquire auth token...");
                } else {
                    // Another request's refresh is under way: this one is re-sent when it ends.
                    SessionManager.afterLogin(this);
                }
                // TSAuthServiceRequest drops this error, so the caller hears only the outcome of
                // the re-sent request.
                throw new RequestCancelledError();
            }
        }
    }
}
