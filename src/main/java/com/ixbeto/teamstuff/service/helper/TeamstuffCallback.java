/*
 * Base for API callbacks that sorts each ServiceResponse into success or failure. Failures are
 * logged with Log.w unless the caller turned logging off or listed the status code.
 */
package com.ixbeto.teamstuff.service.helper;

import android.util.Log;

import com.ixbeto.teamstuff.service.response.ServiceResponse;

import java.util.Arrays;

/**
 * Receives the ServiceResponse of an API call. onResponse is the entry point for every outcome;
 * by default it passes a successful response to onSuccess and anything else to onFailure.
 * Subclasses override whichever of the three they need.
 */
public abstract class TeamstuffCallback<T> {

    private static final String TAG = "TeamstuffCallback";

    /** False when the caller reports failures itself, so nothing is logged here. */
    private final boolean recordFailure;

    /** Status codes the caller expects as a normal outcome; their failures aren't logged. */
    private final Integer[] ignoreResponseCodes;

    public TeamstuffCallback() {
        this(true);
    }

    public TeamstuffCallback(boolean recordFailure) {
        this(recordFailure, new Integer[0]);
    }

    public TeamstuffCallback(boolean recordFailure, Integer... ignoreResponseCodes) {
        this.recordFailure = recordFailure;
        // A null varargs array becomes an empty one, so the contains check in onResponse never
        // meets null.
        this.ignoreResponseCodes = ignoreResponseCodes != null ? ignoreResponseCodes : new Integer[0];
    }

    /**
     * A success has no error and came from the server (a status code) or carries a result. An
     * empty response, such as the one a login refused during another login returns, is a failure.
     */
    public void onResponse(ServiceResponse<T> response) {
        // Example: an isOk response with a null result but status 204 succeeds, while one with a
        // null result and status 0 fails.
        if (response != null && response.isOk() && (response.result != null || response.statusCode != 0)) {
            onSuccess(response);
        } else {
            // Example: with ignoreResponseCodes holding 404, a 404 failure goes to onFailure
            // unlogged, while a null response is logged whenever recordFailure is true.
            if (recordFailure && (response == null || !Arrays.asList(ignoreResponseCodes).contains(response.statusCode))) {
                Log.w(TAG, "Service call failed: " + (response == null ? "no response"
                        : response.statusCode + " " + response.error));
            }
            // onFailure runs for every failure, logged or not, and may receive null.
            onFailure(response);
        }
    }

    public void onSuccess(ServiceResponse<T> response) {
    }

    public void onFailure(ServiceResponse<T> response) {
    }
}
