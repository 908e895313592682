/*
 * Request body with one primitive boolean, so the sharing choice is always an explicit true or
 * false and can never be null.
 */
package com.ixbeto.teamstuff.service.request;

/**
 * Turns sharing of the member's contact details with teammates on or off
 * (Member.sharedContactDetails).
 */
public class SharedContactDetailsToggleRequest {
    public boolean sharedContactDetails;

    public SharedContactDetailsToggleRequest(boolean sharedContactDetails) {
        this.sharedContactDetails = sharedContactDetails;
    }
}
