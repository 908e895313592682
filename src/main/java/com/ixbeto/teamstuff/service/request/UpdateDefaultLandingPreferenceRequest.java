/*
 * Wraps the chosen default landing page name as the body of an update request.
 */
package com.ixbeto.teamstuff.service.request;

public class UpdateDefaultLandingPreferenceRequest {
    public String defaultLandingPage;

    public UpdateDefaultLandingPreferenceRequest(String defaultLandingPage) {
        this.defaultLandingPage = defaultLandingPage;
    }
}
