/*
 * Authenticated request type that picks its retry policy by how the caller waits and filters which
 * errors reach it. Callback constructors install AsyncAuthRetryPolicy, which refreshes the token
 * in the background and re-queues the request. Future constructors install SyncAuthRetryPolicy,
 * which refreshes inline during retry, so the waiting caller gets the result of the same request.
 * The nested classes fix the HTTP method and caching for GET, cached GET, DELETE, POST, PUT and
 * PATCH.
 */
package com.ixbeto.teamstuff.service.volley.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.ixbeto.teamstuff.service.HttpService;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.volley.policy.AsyncAuthRetryPolicy;
import com.ixbeto.teamstuff.service.volley.policy.AuthRetryPolicy;
import com.ixbeto.teamstuff.service.volley.policy.SyncAuthRetryPolicy;

public class TSAuthServiceRequest<T> extends ServiceRequest<T> {

    private static final String TAG = "TSAuthServiceRequest";

    public TSAuthServiceRequest(Context context, int method, String url, Class<T> clazz,
                                String body, String cacheTag, TeamstuffCallback<T> callback) {
        // Headers come from HttpService.getHeaders, and this is the map the retry policies write
        // the refreshed token into.
        super(method, url, clazz, body, cacheTag, HttpService.getHeaders(context), callback);
        // The policy is given this request so it can edit its headers and re-queue it.
        setRetryPolicy(new AsyncAuthRetryPolicy(context, this));
    }

    public TSAuthServiceRequest(Context context, int method, String url, Class<T> clazz,
                                String body, String cacheTag, RequestFuture<ServiceResponse<T>> future) {
        super(method, url, clazz, body, cacheTag, HttpService.getHeaders(context), future);
        // The sync policy blocks on refreshTokenSync inside retry, which Volley calls on its
        // network thread, not on the thread waiting on the future.
        setRetryPolicy(new SyncAuthRetryPolicy(context, this));
    }

    @Override
    public void deliverError(VolleyError error) {
        // Auth failures other than AuthRetryFailureError, including RequestCancelledError, are
        // only logged, so nothing reaches the callback or future for them. AuthRetryFailureError
        // and all non-auth errors pass on to ServiceRequest, which reports AuthRetryFailureError
        // as 403 with the message "Login expired."
        if (error instanceof AuthFailureError && !(error instanceof AuthRetryPolicy.AuthRetryFailureError)) {
            //Pending retry...
            Log.d(TAG, "Request auth failed. Pending retry...");
        }
        else if (!(error instanceof AuthRetryPolicy.RequestCancelledError)) {
            super.deliverError(error);
        }
    }

    /**
     * Plain GET with no cacheTag; caching is left at Volley's default.
     */
    public static class GetRequest<T> extends TSAuthServiceRequest<T> {
        public GetRequest(Context context, String url, Class<T> clazz, TeamstuffCallback<T> callback) {
            super(context, Method.GET, url, clazz, null, null, callback);
        }

        public GetRequest(Context context, String url, Class<T> clazz, RequestFuture<ServiceResponse<T>> future) {
            super(context, Method.GET, url, clazz, null, null, future);
        }
    }

    /**
     * GET whose cache entries are stamped with the given cacheTag.
     */
    public static class CachedGetRequest<T> extends TSAuthServiceRequest<T> {
        public CachedGetRequest(Context context, String url, Class<T> clazz,
                                String cacheTag, TeamstuffCallback<T> callback) {
            super(context, Method.GET, url, clazz, null, cacheTag, callback);
        }

        public CachedGetRequest(Context context, String url, Class<T> clazz,
                                String cacheTag, RequestFuture<ServiceResponse<T>> future) {
            super(context, Method.GET, url, clazz, null, cacheTag, future);
        }
    }

    /**
     * DELETE, POST, PUT and PATCH below all turn caching off, so their responses are neither
     * served from nor stored in the cache.
     */
    public static class DeleteRequest<T> extends TSAuthServiceRequest<T> {
        public DeleteRequest(Context context, String url, Class<T> returnClass, TeamstuffCallback<T> callback) {
            super(context, Method.DELETE, url, returnClass, null, null, callback);
            setShouldCache(false);
        }

        public DeleteRequest(Context context, String url, Class<T> returnClass, RequestFuture<ServiceResponse<T>> future) {
            super(context, Method.DELETE, url, returnClass, null, null, future);
            setShouldCache(false);
        }
    }

    /**
     * The body string is sent as given, as the JSON body of the request.
     */
    public static class PostRequest<T> extends TSAuthServiceRequest<T> {
        public PostRequest(Context context, String url, Class<T> returnClass, String body, TeamstuffCallback<T> callback) {
            super(context, Method.POST, url, returnClass, body, null, callback);
            setShouldCache(false);
        }

        public PostRequest(Context context, String url, Class<T> returnClass, String body, RequestFuture<ServiceResponse<T>> future) {
            super(context, Method.POST, url, returnClass, body, null, future);
            setShouldCache(false);
        }
    }

    public static class PutRequest<T> extends TSAuthServiceRequest<T> {
        public PutRequest(Context context, String url, Class<T> returnClass, String body, TeamstuffCallback<T> callback) {
            super(context, Method.PUT, url, returnClass, body, null, callback);
            setShouldCache(false);
        }

        public PutRequest(Context context, String url, Class<T> returnClass, String body, RequestFuture<ServiceResponse<T>> future) {
            super(context, Method.PUT, url, returnClass, body, null, future);
            setShouldCache(false);
        }
    }

    public static class PatchRequest<T> extends TSAuthServiceRequest<T> {
        public PatchRequest(Context context, String url, Class<T> returnClass, String body, TeamstuffCallback<T> callback) {
            super(context, Method.PATCH, url, returnClass, body, null, callback);
            setShouldCache(false);
        }

        public PatchRequest(Context context, String url, Class<T> returnClass, String body, RequestFuture<ServiceResponse<T>> future) {
            super(context, Method.PATCH, url, returnClass, body, null, future);
            setShouldCache(false);
        }
    }
}
