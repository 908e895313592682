/*
 * Keeps the user's API session: a singleton holds the API key in memory and in Preferences, logs
 * in against the sessions endpoint to get or renew the key, and signs the user out when renewal
 * fails. A static isRequestingAuth flag gates logins so only one is in flight; it is set when a
 * login request goes out and cleared when AuthRetryRequest delivers a response or an error.
 * Callers that need a key while a login runs either queue an IOnApiKeyRefreshed through
 * afterLogin, which loginEnded later notifies, or block in awaitPendingLogin. Every stored key
 * gets a fresh timestamp, and hasSessionExpired measures against it.
 */
package com.ixbeto.teamstuff.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.ixbeto.teamstuff.R;
import com.ixbeto.teamstuff.login.SigninActivity;
import com.ixbeto.teamstuff.service.helper.TeamstuffCallback;
import com.ixbeto.teamstuff.service.request.LoginRequest;
import com.ixbeto.teamstuff.service.response.ServiceResponse;
import com.ixbeto.teamstuff.service.response.teamstuff.LoginResponse;
import com.ixbeto.teamstuff.service.volley.IOnApiKeyRefreshed;
import com.ixbeto.teamstuff.service.volley.VolleyService;
import com.ixbeto.teamstuff.service.volley.request.ServiceRequest;
import com.ixbeto.teamstuff.ui.ToastHelper;
import com.ixbeto.teamstuff.util.AnalyticsExtensionsKt;
import com.ixbeto.teamstuff.util.AnalyticsTracker;
import com.ixbeto.teamstuff.util.Preferences;
import com.ixbeto.teamstuff.widget.TSAdapterWidgetProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * This class manages the session for the user.
 */
public final class SessionManager {
    private static final String TAG = "SessionManager";
    private static final String LOGIN_ENDPOINT = "https://api.example/data/sessions";

    /**
     * Created lazily by getInstance. afterLogin reads it directly and treats a null instance as
     * having no key.
     */
    private static SessionManager mInstance;
    /**
     * Shared by both login methods and the refresh callbacks. The static synchronized accessors
     * and afterLogin use the same SessionManager.class monitor.
     */
    private static boolean isRequestingAuth = false;

    /**
     * Volatile so that signout's unsynchronized write of null is seen by the synchronized readers.
     */
    private volatile String apiKey;
    private Context context;

    private SessionManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an activity. Reading
        // the persisted key lets a session survive a process restart.
        this.context = context.getApplicationContext();
        apiKey = Preferences.getInstance(context).getApiKey();
    }

    public synchronized static SessionManager getInstance(Context context) {
        // Only the first caller's context is used; contexts passed later are ignored.
        if (mInstance == null) {
            mInstance = new SessionManager(context);
        }
        return mInstance;
    }

    public synchronized boolean hasApiKey() {
        return this.apiKey != null;
    }

    /**
     * Get the api key of the current session. May be null.
     */
    public synchronized String getApiKey() {
        Log.d(TAG, "Retrieving API Key");
        return apiKey;
    }

    /**
     * Change the api key for this session
     */
    public synchronized void setApiKey(String apiKey) {
        Log.d(TAG, "Setting API Key");
        this.apiKey = apiKey;
        Preferences.getInstance(context).setApiKey(apiKey);
        // Restarts the clock that hasSessionExpired measures against. This happens for every call,
        // including one that sets a null key.
        Preferences.getInstance(context).setApiSessionTiming(System.currentTimeMillis());
    }

    public boolean hasSessionExpired() {
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a key set at time T and checked at T plus 23 hours gives an age of 82,800,000
        // ms, so it is expired. At T plus 22 hours the age is 79,200,000 ms, so it is still valid.
        long sessionAge = currentTimeMillis - Preferences.getInstance(context).getApiSessionTiming();
        Log.d(TAG, "Checking API key expiry: " + new Date(currentTimeMillis));
        // a session is treated as expired after a little under a day
        return sessionAge > 80000000L;
    }

    private synchronized void setTargetGroup(String tg) {
        Log.d(TAG, "Setting Target Group: " + tg);
        Preferences.getInstance(context).setTargetGroup(tg);
    }

    /**
     * Signs out of this account and goes to the sign in screen.
     */
    private void signoutAndGoToSignInScreen() {
        // The declined login is recorded before signout clears the user data.
        AnalyticsExtensionsKt.sendHitInContext(AnalyticsTracker.INSTANCE.newEventBuilder()
                .setCategory("Login")
                .setAction("Invalid Auth")
                .setLabel("Declined"), context);
        signout();
        /* Exit activities and go back to the login page */
        Intent startIntent = new Intent(context, SigninActivity.class);
        // NEW_TASK is needed because the stored context is the application context, not an
        // activity.
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK only exists from Jelly Bean on. On that level and above it also removes the
        // old back stack, so Back cannot return to signed-in screens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(startIntent);
        // Posted to the main thread because refreshTokenSync can reach this method from a worker
        // thread.
        ToastHelper.showToastOnMainThread(context, R.string.login_error);
    }

    /**
     * Sign out of the current account.
     */
    public void signout() {
        // Clears the key in memory, the stored user data and the HTTP cache. It leaves
        // isRequestingAuth and the waiting listeners untouched.
        this.apiKey = null;
        Preferences.getInstance(context).clearUserData();
        HttpCacheService.clearAll(context);
    }

    public void logout(android.support.v7.app.AppCompatActivity activity) {
        signout();
        // Unlike a plain signout, this also refreshes home-screen widgets and replaces the given
        // activity with the sign-in screen. finish() keeps Back from returning to the activity.
        TSAdapterWidgetProvider.updateAllWidgets(activity);
        activity.startActivity(SigninActivity.Companion.newIntent(activity));
        activity.finish();
    }

    public synchronized static void setRequestingAuth(boolean isRequestingAuth) {
        SessionManager.isRequestingAuth = isRequestingAuth;
    }

    public synchronized static boolean isRequestingAuth() {
        return isRequestingAuth;
    }

    /** Refused requests waiting for the login under way to end. */
    private static final List<IOnApiKeyRefreshed> waitingForLogin = new ArrayList<>();

    /**
     * The listener hears the outcome of the login under way (the new api key, or failure); with
     * none under way, at once with the current api key.
     */
    public static void afterLogin(IOnApiKeyRefreshed listener) {
        // The check and the add happen under the lock that setRequestingAuth also takes, so a
        // listener is either queued before the flag clears or answered directly.
        synchronized (SessionManager.class) {
            if (isRequestingAuth) {
                waitingForLogin.add(listener);
                return;
            }
        }
        // Called outside the lock. With no instance, the listener is told that the refresh failed.
        tell(listener, mInstance == null ? null : mInstance.getApiKey());
    }

    private static void tell(IOnApiKeyRefreshed listener, String apiKey) {
        // A null key always means failure for the listener; a non-null key is passed on as is.
        if (apiKey != null) {
            listener.onTokenRefreshComplete(apiKey);
        } else {
            listener.onTokenRefreshFailed();
        }
    }

    private static void loginEnded(String apiKey) {
        List<IOnApiKeyRefreshed> listeners;
        synchronized (SessionManager.class) {
            // Copies and empties the list under the lock, then notifies outside it. This lets a
            // listener call back into afterLogin without holding the monitor, and each queued
            // listener is told exactly once.
            listeners = new ArrayList<>(waitingForLogin);
            waitingForLogin.clear();
        }
        for (IOnApiKeyRefreshed listener : listeners) {
            tell(listener, apiKey);
        }
    }

    /**
     * Perform a login and block until we get a result
     */
    public ServiceResponse<LoginResponse> login(String email, String password) {
        ServiceResponse<LoginResponse> result;
        // If a login is already running, returns at once with an empty ServiceResponse that has
        // neither a result nor an error set.
        if (isRequestingAuth)
        {
            result = new ServiceResponse<>();
            return result;
        } else {
            // Not cleared in this method. AuthRetryRequest's deliver methods reset it when the
            // request ends.
            isRequestingAuth = true;
        }
        LoginRequest loginRequest = new LoginRequest(email, password);
        try {
            RequestFuture<ServiceResponse<LoginResponse>> future = RequestFuture.newFuture();
            String json = JSONMapper.getInstance().writeValueAsString(loginRequest);
            AuthRetryRequest request = new AuthRetryRequest(json, future);
            // A max retry count of -1 stops Volley from retrying the login, so each attempt sends
            // one POST.
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            VolleyService.getInstance(context).addToRequestQueue(request);

            // Blocks the calling thread for up to 30,000 ms. A timeout, interruption, failed
            // request or serialization IOException comes back as a ServiceResponse carrying the
            // exception, not as a thrown exception.
            result = future.get(30000L, TimeUnit.MILLISECONDS);
            if (!isErrorResponse(result)) {
                // The key and target group are stored only when the response passes
                // isErrorResponse.
                setApiKey(result.result.apiKey);
                setTargetGroup(result.result.tg);
            }
        } catch (IOException | InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
            result = new ServiceResponse<>();
            result.error = new ServiceResponse.ServiceError(e);
        }
        return result;
    }

    /**
     * Perform a login asynchronously and deliver the result to the given callback
     */
    public void login(Context context, String email, String password, TeamstuffCallback<LoginResponse> callback) {
        // Uses the same gating as the blocking login. If a login is under way, the callback gets
        // an empty response immediately and no request is sent.
        if (isRequestingAuth) {
            callback.onResponse(new ServiceResponse<LoginResponse>());
            return;
        } else {
            isRequestingAuth = true;
        }

        LoginRequest loginRequest = new LoginRequest(email, password);
        try {
            String json = JSONMapper.getInstance().writeValueAsString(loginRequest);
            // The outcome reaches the callback through AuthRetryRequest's deliverResponse and
            // deliverError, after the flag has been cleared.
            AuthRetryRequest request = new AuthRetryRequest(json, callback);
            request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
            VolleyService.getInstance(context).addToRequestQueue(request);
        } catch (IOException e) {
            e.printStackTrace();
            ServiceResponse<LoginResponse> error = new ServiceResponse<>();
            error.error = new ServiceResponse.ServiceError(e);
            callback.onResponse(error);
        }
    }

    private boolean isErrorResponse(ServiceResponse<LoginResponse> response) {
        LoginResponse result;
        // A response counts as an error if it is null, has no result, carries an error, or its
        // result reports errors. For example, a response with a result but a non-null error is an
        // error.
        return response == null || (result = response.result) == null || response.error != null || result.hasErrors();
    }

    /**
     * Refresh the current API key with the stored credentials
     */
    public void refreshToken() {
        // Fire-and-forget refresh. On failure it only logs and keeps the current session, unlike
        // refreshTokenAsync.
        Log.d(TAG, "Session has expired - refreshing token");
        final Preferences.Credentials creds = Preferences.getInstance(context).getCredentials();
        login(context, creds.email, creds.password, new TeamstuffCallback<LoginResponse>() {
            @Override
            public void onSuccess(ServiceResponse<LoginResponse> response) {
                isRequestingAuth = false;
                final String newApiKey = response.result.apiKey;
                setApiKey(newApiKey);

                // Only the password comes from the stored credentials; every other field comes
                // from the login response. A missing pro subscription or end date is stored as 0L.
                Preferences.getInstance(context).saveCredentials(response.result.getEmail(),
                        creds.password,
                        response.result.apiKey,
                        response.result.id,
                        response.result.childIds,
                        response.result.nickname,
                        response.result.profilePhotoSmallUrl,
                        response.result.calendarToken,
                        response.result.proSubscription != null && response.result.proSubscription.endAt != null ?
                                response.result.proSubscription.endAt.getTime() : 0L, response.result.tg);
                Log.d(TAG, "Auth retry succeeded");
            }

            @Override
            public void onFailure(ServiceResponse<LoginResponse> response) {
                isRequestingAuth = false;
                Log.d(TAG, "Auth retry failed");
            }
        });
    }

    /**
     * Refresh the current API key with the stored credentials
     */
    public void refreshTokenAsync(final IOnApiKeyRefreshed listener) {
        // Runs the asynchronous login with the stored email and password.
        final Preferences.Credentials creds = Preferences.getInstance(context).getCredentials();
        login(context, creds.email, creds.password, new TeamstuffCallback<LoginResponse>() {
            @Override
            public void onSuccess(ServiceResponse<LoginResponse> response) {
                isRequestingAuth = false;
                final String newApiKey = response.result.apiKey;
                setApiKey(newApiKey);
                Preferences.getInstance(context).saveCredentials(response.result.getEmail(),
                        creds.password,
                        response.result.apiKey,
                        response.result.id,
                        response.result.childIds,
                        response.result.nickname,
                        response.result.profilePhotoSmallUrl,
                        response.result.calendarToken,
                        response.result.proSubscription != null && response.result.proSubscription.endAt != null ?
                                response.result.proSubscription.endAt.getTime() : 0L, response.result.tg);
                listener.onTokenRefreshComplete(newApiKey);
                Log.d(TAG, "Auth retry succeeded");
            }

            @Override
            public void onFailure(ServiceResponse<LoginResponse> response) {
                isRequestingAuth = false;
                // The listener is told of the failure before the user is signed out and sent to
                // the sign-in screen.
                listener.onTokenRefreshFailed();
                Log.d(TAG, "Auth retry failed with error: " + response.error.toString());
                signoutAndGoToSignInScreen();
            }
        });
    }

    /**
     * Refresh the current API key with the stored credentials
     */
    public boolean refreshTokenSync() {
        // If a login is already running, waits for its outcome instead of starting a second one,
        // and returns true only if that login yields a key.
        if (isRequestingAuth()) {
            return awaitPendingLogin();
        }
        final Preferences.Credentials creds = Preferences.getInstance(context).getCredentials();
        ServiceResponse<LoginResponse> loginResult = login(creds.email, creds.password);
        // Success needs an OK response and a non-empty key. In that case the full credentials are
        // saved and the key is stored with a new timestamp.
        if (loginResult.isOkWithResult() && !TextUtils.isEmpty(loginResult.result.apiKey))
        {
            isRequestingAuth = false;
            Preferences.getInstance(context).saveCredentials(loginResult.result.getEmail(),
                    creds.password,
                    loginResult.result.apiKey,
                    loginResult.result.id,
                    loginResult.result.childIds,
                    loginResult.result.nickname,
                    loginResult.result.profilePhotoSmallUrl,
                    loginResult.result.calendarToken,
                    loginResult.result.proSubscription != null && loginResult.result.proSubscription.endAt != null ?
                            loginResult.result.proSubscription.endAt.getTime() : 0L, loginResult.result.tg);
            setApiKey(loginResult.result.apiKey);
            return true;
        } else {
            // Any other outcome signs the user out and opens the sign-in screen, then returns
            // false.
            signoutAndGoToSignInScreen();
        }
        return false;
    }

    private boolean awaitPendingLogin() {
        // Turns the listener callbacks into a future, so this thread can block. Failure is mapped
        // to a null key.
        final RequestFuture<String> pending = RequestFuture.newFuture();
        // If the login ended between the check in refreshTokenSync and this call, afterLogin
        // answers at once with the current key.
        afterLogin(new IOnApiKeyRefreshed() {
            @Override
            public void onTokenRefreshComplete(String newApiKey) {
                pending.onResponse(newApiKey);
            }

            @Override
            public void onTokenRefreshFailed() {
                pending.onResponse(null);
            }
        });
        try {
            // True only if a non-null key arrives within 30,000 ms. A timeout returns false and
            // does not sign the user out.
            return pending.get(30000L, TimeUnit.MILLISECONDS) != null;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Inner class, so it can reach the enclosing class's isErrorResponse and the static helpers
     * that end a login. Its two constructors differ only in whether the result goes to a blocking
     * future or to a callback.
     */
    public class AuthRetryRequest extends ServiceRequest<LoginResponse>
    {
        private static final String RETRY_TAG = "RETRY";

        public AuthRetryRequest(String json, RequestFuture<ServiceResponse<LoginResponse>> listener) {
            // 1 is the POST method
            super(1, HttpService.injectTargetGroupToUrl(LOGIN_ENDPOINT, null), LoginResponse.class, json, null,
                    HttpService.getHeaders(), listener);
            // The shared tag lets all login requests be found or cancelled together in the Volley
            // queue.
            setTag(RETRY_TAG);
            // Not cached, because each login response carries a new key.
            setShouldCache(false);
        }

        public AuthRetryRequest(String json, TeamstuffCallback<LoginResponse> callback) {
            super(1, HttpService.injectTargetGroupToUrl(LOGIN_ENDPOINT, null), LoginResponse.class, json, null,
                    HttpService.getHeaders(), callback);
            setTag(RETRY_TAG);
            setShouldCache(false);
        }

        @Override
        public Priority getPriority() {
            // Volley takes higher-priority requests from its queue first, so a login goes ahead of
            // requests that are already waiting.
            return Priority.IMMEDIATE;
        }

        @Override
        protected void deliverResponse(ServiceResponse<LoginResponse> response) {
            // The login has ended either way, so other requests may go out again.
            setRequestingAuth(false);
            super.deliverResponse(response);
            loginEnded(isErrorResponse(response) ? null : response.result.apiKey);
        }

        @Override
        public void deliverError(VolleyError error) {
            // On a network error every queued listener is told that the refresh failed.
            setRequestingAuth(false);
            super.deliverError(error);
            loginEnded(null);
        }
    }
}
