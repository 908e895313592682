/*
 * Base Volley request that turns each HTTP exchange into a ServiceResponse. A success body is
 * parsed with Jackson into clazz, and every failure is also delivered as a ServiceResponse with
 * its error field set, never through an error listener. Results go to whichever of callback or
 * future the constructor was given. Errors are sorted into auth, connection or other, reported to
 * analytics, then delivered, while successful responses are cached under an entry stamped with
 * cacheTag.
 */
package com.ixbeto.teamstuff.service.volley.request;

import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.RequestFuture;
import com.ixbeto.teamstuff.service.JSONMapper;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.volley.cache.HttpHeaderParser;
import com.ixbeto.teamstuff.service.volley.cache.TaggableCacheEntry;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Map;

public abstract class ServiceRequest<T> extends JsonRequest<ServiceResponse<T>> {

    protected ObjectMapper objectMapper;

    protected final Class<T> clazz;

    protected final Map<String, String> headers;

    protected final String cacheTag;

    private static final String TAG = "ServiceRequest";

    protected RequestFuture<ServiceResponse<T>> future;

    protected TeamstuffCallback<T> callback;

    public ServiceRequest(int method, String url, Class<T> clazz, String body,
                          String cacheTag, Map<String, String> headers,
                          RequestFuture<ServiceResponse<T>> future) {
        // The future is passed as both listeners, but delivery goes through the overrides below,
        // which call future.onResponse for errors as well as successes.
        super(method, url, body, future, future);

        this.objectMapper = JSONMapper.getInstance();
        this.clazz = clazz;
        this.headers = headers;
        this.future = future;
        this.cacheTag = cacheTag;
    }

    public ServiceRequest(int method, String url, Class<T> clazz, String body,
                          String cacheTag, Map<String, String> headers,
                          TeamstuffCallback<T> callback) {
        // No Volley listeners are needed, since deliverResponse and deliverError call the callback
        // themselves; future stays null here, so only the callback is notified.
        super(method, url, body, null, null);

        this.objectMapper = JSONMapper.getInstance();
        this.clazz = clazz;
        this.headers = headers;
        this.callback = callback;
        this.cacheTag = cacheTag;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With no headers map, Volley's default headers are used; with one, this same map is
        // returned, so a retry policy that writes into it changes what the next attempt sends.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected Response<ServiceResponse<T>> parseNetworkResponse(NetworkResponse response) {
        try {
            ServiceResponse<T> serviceResponse = createServiceResponse(response);
            // The cache entry comes from HttpHeaderParser.parseIgnoreCacheHeaders and carries this
            // request's tag, which is null for request kinds built without one.
            TaggableCacheEntry cacheEntry = HttpHeaderParser.parseIgnoreCacheHeaders(response);
            cacheEntry.cacheTag = cacheTag;
            return Response.success(serviceResponse, cacheEntry);
        }
        catch (IOException ex) {
            ex.printStackTrace();
            return Response.error(new VolleyError(ex));
        }
    }

    @Override
    protected void deliverResponse(ServiceResponse<T> response) {
        if (callback != null) {
            callback.onResponse(response);
        }

        if (future != null) {
            future.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        Log.d(TAG, "Request error: " + error.toString());
        ServiceResponse<T> serviceResponse = createServiceError(error);

        // Tracking runs before delivery, so each failure is sent to analytics even if a listener
        // throws.
        trackHttpServiceError(serviceResponse);

        if (callback != null) {
            callback.onResponse(serviceResponse);
        }

        if (future != null) {
            future.onResponse(serviceResponse);
        }
    }

    private ServiceResponse<T> createServiceResponse(NetworkResponse response) throws IOException {
        String dataString = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
        Log.d(TAG, String.format("Response: %d %s", response.statusCode, dataString));
        ServiceResponse<T> serviceResponse = new ServiceResponse<>();

        // Void.class or an empty body leaves result null; for example, a 204 with no content gives
        // statusCode 204 and result null.
        if (clazz != Void.class && !dataString.isEmpty()) {
            serviceResponse.result = objectMapper.readValue(dataString, clazz);
        }
        serviceResponse.statusCode = response.statusCode;

        return serviceResponse;
    }

    private ServiceResponse<T> createServiceError(VolleyError error) {
        ServiceResponse<T> serviceError = new ServiceResponse<>();

        // Checked first, so RequestCancelledError and AuthRetryFailureError, both AuthFailureError
        // subclasses, also map to 403 with invalidLogin set, whatever status the server sent.
        if (error instanceof AuthFailureError) {
            Log.d(TAG, "Auth retry failed");
            serviceError.statusCode = 403;
            serviceError.error = new ServiceResponse.ServiceError("Login expired.");
            serviceError.error.invalidLogin = true;
            serviceError.error.exception = error;
        }
        else if (error instanceof TimeoutError || error instanceof NetworkError) {
            Log.d(TAG, "Auth retry failed");
            serviceError.statusCode = 503;
            serviceError.error = new ServiceResponse.ServiceError(error.getMessage());
            serviceError.error.connectionError = true;
            serviceError.error.exception = error;
        }
        else {
            if (error.networkResponse != null) {
                if (error.networkResponse.data != null) {
                    // The server's error body is parsed as clazz into result; if it does not
                    // parse, result stays null and only the status code and error are kept.
                    try {
                        String dataString = new String(error.networkResponse.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        serviceError.result = objectMapper.readValue(dataString, clazz);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                serviceError.statusCode = error.networkResponse.statusCode;
            }
            serviceError.error = new ServiceResponse.ServiceError(error);
        }

        return serviceError;
    }

    private void trackHttpServiceError(ServiceResponse<T> serviceError) {
        // Each branch sends one event labelled with the URL and status; only the generic branch
        // also sends a non-fatal exception hit.
        if (serviceError.error.connectionError) {
            AnalyticsExtensionsKt.sendHit(AnalyticsTracker.INSTANCE.newEventBuilder()
                    .setCategory("Http Service")
                    .setAction("Connection Error")
                    .setLabel(this.getUrl())
                    .setValue(serviceError.statusCode));
        }
        else if (serviceError.error.invalidLogin) {
            AnalyticsExtensionsKt.sendHit(AnalyticsTracker.INSTANCE.newEventBuilder()
                    .setCategory("Http Service")
                    .setAction("Invalid Auth")
                    .setLabel(this.getUrl())
                    .setValue(serviceError.statusCode));
        }
        else {
            AnalyticsExtensionsKt.sendHit(AnalyticsTracker.INSTANCE.newEventBuilder()
                    .setCategory("Http Service")
                    .setAction("Error")
                    .setLabel(this.getUrl())
                    .setValue(serviceError.statusCode));
            // The description prefers the error's errorMessage, then the exception's message, then
            // this default.
            String errorMessage = "No error given.";
            if (serviceError.error != null) {
                if (serviceError.error.errorMessage != null) {
                    errorMessage = serviceError.error.errorMessage;
                }
                else if (serviceError.error.exception != null) {
                    errorMessage = serviceError.error.exception.getMessage();
                }
            }

            AnalyticsExtensionsKt.sendHit(AnalyticsTracker.INSTANCE.newExceptionBuilder()
                    .setDescription("HTTP Service Error: " + errorMessage)
                    .setFatal(false));
        }
    }

}
