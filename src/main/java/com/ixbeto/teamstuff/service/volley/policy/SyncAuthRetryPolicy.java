package com.ixbeto.teamstuff.service.volley.policy;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ixbeto.teamstuff.service.SessionManager;

/**
 * Class that retries all requests and
 * attempts to refresh the authentication token when an auth error is encountered.
 */
public class SyncAuthRetryPolicy extends AuthRetryPolicy {

    protected final SessionManager sessionManager;

    public SyncAuthRetryPolicy(Context context, Request request) {
        super(request);

        this.sessionManager = SessionManager.getInstance(context);
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        super.retry(error);

        if (error instanceof AuthFailureError) {
            // The refresh blocks the thread running the retry. If another refresh is already in
            // progress, this returns normally and the request is resent with its current header.
            if (sessionManager.hasApiKey() && !SessionManager.isRequestingAuth()) {
                Log.d(TAG, "Attempting to reacquire auth token...");
                boolean success = sessionManager.refreshTokenSync();
                // Returning normally lets Volley resend with the new key. A failed refresh ends
                // retries with the error that gets delivered.
                if (success) {
                    //Refresh the api key
                    request.getHeaders().put("X-API-Token", sessionManager.getApiKey());
                }
                else {
                    // Indicate the authentication retry failed is unfixable.
                    throw new AuthRetryFailureError();
                }
            }
        }
    }
}
