/*
 * Callback pair for an API key refresh: one method receives the new token, the other signals that
 * the refresh failed.
 */
package com.ixbeto.teamstuff.service.volley;

/**
 * Told how a background API key refresh (SessionManager.refreshTokenAsync) ended.
 */
public interface IOnApiKeyRefreshed {
    void onTokenRefreshComplete(String authToken);

    void onTokenRefreshFailed();
}
