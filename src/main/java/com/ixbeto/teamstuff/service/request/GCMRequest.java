/*
 * Request body holding only the device's registration id, stored as given.
 */
package com.ixbeto.teamstuff.service.request;

/**
 * Registers the device's push registration id with the server.
 */
public class GCMRequest {
    public String gcmId;

    public GCMRequest(String gcmId) {
        this.gcmId = gcmId;
    }
}
