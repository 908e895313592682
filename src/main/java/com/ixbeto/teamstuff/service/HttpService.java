/*
 * Sends REST calls through Volley as get, cached get, post, multipart post, put, patch and delete,
 * each in a callback form and a blocking form. Every method first rewrites the path with
 * injectTargetGroupToUrl, serialises any body to JSON with the shared ObjectMapper and wraps it in
 * a request object. The callback forms hand it to callAsync and return at once, while the blocking
 * forms pair it with a RequestFuture and wait in call for up to REQUEST_TIMEOUT. callAsync holds
 * requests back while SessionManager reports that reauthentication is under way. Serialisation and
 * waiting failures come back as a ServiceResponse with error set, not as exceptions; getHeaders
 * builds the common header maps, with or without the API token.
 */
package com.ixbeto.teamstuff.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.volley.VolleyService;
import com.ixbeto.teamstuff.service.volley.policy.AsyncAuthRetryPolicy;
import com.ixbeto.teamstuff.service.volley.request.MultipartRequest;
import com.ixbeto.teamstuff.service.volley.request.TSAuthServiceRequest;
import com.ixbeto.teamstuff.util.Preferences;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Matcher;

public final class HttpService {

    public static final String ACCEPT_HEADER = "Accept";
    public static final String ACCEPT_HEADER_VALUE = "application/vnd.teamstuff.com.v13+json, application/json";

    public static final String CONTENT_TYPE_HEADER = "Content-Type";
    public static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    public static final String DEFAULT_CHARSET = "utf-8";

    public static final String API_TOKEN_HEADER = "X-API-Token";
    public static final String APP_VERSION_HEADER = "X-Android-App-Version";
    public static final String APP_ID_HEADER = "X-Android-App-Id";
    public static final String TIMEZONE_HEADER = "X-Teamstuff-Timezone";
    public static final String DEVICE_HEADER = "X-Device-Type";

    /**
     * Milliseconds that call waits for a blocking result: 30000 ms, or 30 seconds.
     */
    public static final int REQUEST_TIMEOUT = 30000;
    private static final String TAG = "HttpService";
    /** System property naming the server that replaces the API hosts, e.g. http://127.0.0.1:8099 */
    public static final String BASE_URL_PROPERTY = "teamstuff.baseUrl";
    /**
     * One shared mapper serialises every request body in this class.
     */
    private static ObjectMapper objectMapper = JSONMapper.getInstance();

    /**
     * One section of a multipart upload: the raw bytes plus the form field name, file name and
     * MIME type.
     */
    public static class Part {
        public byte[] data;
        public String partName;
        public String fileName;
        public String mimeType;
    }

    /**
     * Callback form: it returns at once and the result reaches listener later.
     */
    public static <T> void get(final Class<T> clazz, Context context, String targetPath, TeamstuffCallback<T> listener) {
        String path = injectTargetGroupToUrl(targetPath, Preferences.getInstance(context).getTargetGroup());
        Request request = new TSAuthServiceRequest.GetRequest<>(context, path, clazz, listener);

        // Caching is off so each call goes to the server; cachedGet is the cached variant.
        request.setShouldCache(false);

        callAsync(context, request);
    }

    /**
     * Blocking form: it waits up to REQUEST_TIMEOUT and returns either the response or an error
     * response.
     */
    public static <T> ServiceResponse<T> get(final Class<T> clazz, Context context, String targetPath) {
        String path = injectTargetGroupToUrl(targetPath, Preferences.getInstance(context).getTargetGroup());
        RequestFuture<ServiceResponse<T>> listener = RequestFuture.newFuture();
        Request request = new TSAuthServiceRequest.GetRequest<>(context, path, clazz, listener);

        request.setShouldCache(false);

        return call(context, request, listener);
    }

    public static <T> void cachedGet(final Class<T> clazz, Context context, String urlPath, String cacheKey, boolean refresh, TeamstuffCallback<T> listener) {
        String path = injectTargetGroupToUrl(urlPath, Preferences.getInstance(context).getTargetGroup());
        Request request = new TSAuthServiceRequest.CachedGetRequest<>(context, path, clazz, cacheKey, listener);
        // A full expiry of this request's cache entry means the stale copy isn't served first, so
        // the data is fetched again.
        if (refresh) {
            VolleyService.getInstance(context).getCache().invalidate(request.getCacheKey(), true);
        }
        callAsync(context, request);
    }

    public static <T> ServiceResponse<T> cachedGet(final Class<T> clazz, Context context, String urlPath, String cacheKey, boolean refresh) {
        String path = injectTargetGroupToUrl(urlPath, Preferences.getInstance(context).getTargetGroup());
        RequestFuture<ServiceResponse<T>> listener = RequestFuture.newFuture();
        Request request = new TSAuthServiceRequest.CachedGetRequest<>(context, path, clazz, cacheKey, listener);
        // Same refresh rule as the callback form, applied before the blocking wait.
        if (refresh) {
            VolleyService.getInstance(context).getCache().invalidate(request.getCacheKey(), true);
        }
        return call(context, request, listener);
    }

    public static <T> void post(Class<T> clazz, Context context, String targetPath, Object body, TeamstuffCallback<T> listener) {
        String path = injectTargetGroupToUrl(targetPath, Preferences.getInstance(context).getTargetGroup());
        String content;
        // If serialisation fails, the listener gets an error response right away and nothing is
        // sent.
        try {
            content = objectMapper.writeValueAsString(body);
            // The whole JSON body goes to the debug log.
            Log.d(TAG, "Request: " + content);
        } catch (IOException e) {
            ServiceResponse<T> error = new ServiceResponse<>();
            error.error = new ServiceResponse.ServiceError(e);
            listener.onResponse(error);
            return;
        }

        Request request = new TSAuthServiceRequest.PostRequest<>(context, path, clazz, content, listener);

        callAsync(context, request);
    }

    public static <T> ServiceResponse<T> post(Class<T> clazz, Context context, String targetPath, Object body) {
        String path = injectTargetGroupToUrl(targetPath, Preferences.getInstance(context).getTargetGroup());
        String content;
        // In the blocking form a serialisation failure is returned at once, with no request
        // queued.
        try {
            content = objectMapper.writeValueAsString(body);
            Log.d(TAG, "Request: " + content);
        } catch (IOException e) {
            ServiceResponse<T> error = new ServiceResponse<>();
            error.error = new ServiceResponse.ServiceError(e);
            return error;
        }

        RequestFuture<ServiceResponse<T>> listener = RequestFuture.newFuture();
        Request request = new TSAuthServiceRequest.PostRequest<>(context, path, clazz, content, listener);

        return call(context, request, listener);
    }

    /**
     * Parts go to the request as they are, with no JSON serialisation and no body logging.
     */
    public static <T> ServiceResponse<T> post(Class<T> clazz, Context context, String targetPath, Part[] parts) {

        String path = injectTargetGroupToUrl(targetPath, Preferences.getInstance(context).getTargetGroup());
        RequestFuture<ServiceResponse<T>> listener = RequestFuture.newFuture();
        Request request = new MultipartRequest<>(context, path, clazz, parts, listener);

        return call(context, request, listener);
    }

    public static <T> void put(Class<T> clazz, Context context, String targetPath, Object body, TeamstuffCallback<T> listener) {
        String path = injectTargetGroupToUrl(targetPath, Preferences.getInstance(context).getTargetGroup());
        String content;
        try {
            content = objectMapper.writeValueAsString(body);
            Log.d(TAG, "Request: " + content);
        } catch (IOException e) {
            ServiceResponse<T> error = new ServiceResponse<>();
            error.error = new ServiceResponse.ServiceError(e);
            listener.onResponse(error);
            return;
        }

        Request request = new TSAuthServiceRequest.PutRequest<>(context, path, clazz, content, listener);

        callAsync(context, request);
    }

    public static <T> ServiceResponse<T> put(Class<T> clazz, Context context, String targetPath, Object body) {
        String path = injectTargetGroupToUrl(targetPath, Preferences.getInstance(context).getTargetGroup());
        String content;
        try {
            content = objectMapper.writeValueAsString(body);
            Log.d(TAG, "Request: " + content);
        } catch (IOException e) {
            ServiceResponse<T> error = new ServiceResponse<>();
            error.error = new ServiceResponse.ServiceError(e);
            return error;
        }

        RequestFuture<ServiceResponse<T>> listener = RequestFuture.newFuture();
        Request request = new TSAuthServiceRequest.PutRequest<>(context, path, clazz, content, listener);

        return call(context, request, listener);
    }

    public static <T> void patch(Class<T> clazz, Context context, String targetPath, Object body, TeamstuffCallback<T> listener) {
        String path = injectTargetGroupToUrl(targetPath, Preferences.getInstance(context).getTargetGroup());
        String content;
        try {
            content = objectMapper.writeValueAsString(body);
            Log.d(TAG, "Request: " + content);
        } catch (IOException e) {
            ServiceResponse<T> error = new ServiceResponse<>();
            error.error = new ServiceResponse.ServiceError(e);
            listener.onResponse(error);
            return;
        }

        Request request = new TSAuthServiceRequest.PutRequest<>(context, path, clazz, content, listener);

        callAsync(context, request);
    }

    public static <T> ServiceResponse<T> patch(Class<T> clazz, Context context, String targetPath, Object body) {
        String path = injectTargetGroupToUrl(targetPath, Preferences.getInstance(context).getTargetGroup());
        String content;
        try {
            content = objectMapper.writeValueAsString(body);
            Log.d(TAG, "Request: " + content);
        } catch (IOException e) {
            ServiceResponse<T> error = new ServiceResponse<>();
            error.error = new ServiceResponse.ServiceError(e);
            return error;
        }

        RequestFuture<ServiceResponse<T>> listener = RequestFuture.newFuture();
        Request request = new TSAuthServiceRequest.PutRequest<>(context, path, clazz, content, listener);

        return call(context, request, listener);
    }

    public static <T> void delete(Class<T> clazz, Context context, String targetPath, TeamstuffCallback<T> listener) {
        String path = injectTargetGroupToUrl(targetPath, Preferences.getInstance(context).getTargetGroup());
        // No body: the request carries only the rewritten path.
        Request request = new TSAuthServiceRequest.DeleteRequest<>(context, path, clazz, listener);

        callAsync(context, request);
    }

    public static <T> ServiceResponse<T> delete(Class<T> clazz, Context context, String targetPath) {
        String path = injectTargetGroupToUrl(targetPath, Preferences.getInstance(context).getTargetGroup());
        RequestFuture<ServiceResponse<T>> listener = RequestFuture.newFuture();
        Request request = new TSAuthServiceRequest.DeleteRequest<>(context, path, clazz, listener);

        return call(context, request, listener);
    }

    private static void callAsync(Context context, Request request) {
        // Don't call anything while we're in the middle of another request for reauthentication:
        // the request goes out with the new key once that has ended, or hears its auth failure.
        if (!SessionManager.isRequestingAuth()) {
            VolleyService.getInstance(context).addToRequestQueue(request);
        } else {
            SessionManager.afterLogin(new AsyncAuthRetryPolicy(context, request));
        }
    }

    /**
     * Sends through callAsync and then blocks on the future, so a request held back for
     * reauthentication still counts against the same timeout. The wait runs on the calling thread,
     * and Volley delivers results on the main thread, so waiting on the main thread would only end
     * at the timeout.
     */
    private static <T> ServiceResponse<T> call(Context context, Request request, RequestFuture<ServiceResponse<T>> listener) {

        callAsync(context, request);
        try {
            return listener.get(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Log.e(TAG, String.format("An error occurred calling end point %s", request.getUrl()), e);
            ServiceResponse<T> error = new ServiceResponse<>();
            error.error = new ServiceResponse.ServiceError(e);
            return error;
        }
    }

    /**
     * Inserts the target group id as a path segment just before "/data" in the base address. The
     * path comes back unchanged when no group is set, when the id already appears anywhere in it,
     * or when it doesn't contain the base. Running it twice therefore changes nothing further. For
     * example, group "g7" turns the base followed by "/data/events" into the base followed by
     * "/g7/data/events".
     * When the system property teamstuff.baseUrl is set (scheme://host[:port], no trailing
     * slash), it first takes the place of the URL's own scheme and host, so every API call and
     * cache key goes to that server instead.
     */
    public static String injectTargetGroupToUrl(String urlPath, String targetGroupId) {
        String baseUrl = System.getProperty(BASE_URL_PROPERTY);
        if (baseUrl != null && urlPath != null) {
            // Only the leading scheme and host are swapped and the path is kept. quoteReplacement
            // stops a $ or \ in the property from being read as a group reference.
            urlPath = urlPath.replaceFirst("^https?://[^/]+", Matcher.quoteReplacement(baseUrl));
        }
        // A null or empty group leaves the path as it is.
        if (targetGroupId == null || targetGroupId.isEmpty()) {
            return urlPath;
        }

        // This is a substring check, so an id found anywhere in the path, even inside another
        // segment, also skips the insert.
        if (urlPath.contains(targetGroupId)) {
            return urlPath;
        }

        // String.replace changes every occurrence of the base, not only the first.
        return urlPath.replace("https://app.example/data",
                "https://app.example/" + targetGroupId + "/data");
    }

    /**
     * Builds the full header set: the session's API token plus the same six fields as
     * getHeaders().
     */
    public static Map<String, String> getHeaders(Context c) {
        SessionManager session = SessionManager.getInstance(c);
        String key = session.getApiKey();
        Map<String, String> headers = new HashMap<>();

        headers.put(API_TOKEN_HEADER, key);
        headers.put(APP_VERSION_HEADER, "3.16.2");
        headers.put(ACCEPT_HEADER, ACCEPT_HEADER_VALUE);
        // The default zone's ID, e.g. "Europe/Berlin", so the server can interpret local times.
        headers.put(TIMEZONE_HEADER, TimeZone.getDefault().getID());
        // Device and model names are joined by a pipe in a single value.
        headers.put(DEVICE_HEADER, Build.DEVICE + "|" + Build.MODEL);
        headers.put(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
        headers.put(APP_ID_HEADER, "ts");

        return headers;
    }

    /**
     * Same six headers without the API token, for callers that have no Context or session at hand.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        headers.put(APP_VERSION_HEADER, "3.16.2");
        headers.put(ACCEPT_HEADER, ACCEPT_HEADER_VALUE);
        headers.put(TIMEZONE_HEADER, TimeZone.getDefault().getID());
        headers.put(DEVICE_HEADER, Build.DEVICE + "|" + Build.MODEL);
        headers.put(CONTENT_TYPE_HEADER, JSON_CONTENT_TYPE);
        headers.put(APP_ID_HEADER, "ts");

        return headers;
    }


}
