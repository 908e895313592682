/*
 * Request body with a single primitive boolean, so the flag is always an explicit true or false.
 */
package com.ixbeto.teamstuff.service.request;

/**
 * Turns the member's family page on or off (Member.familyPageEnabled).
 */
public class FamilyPageToggleRequest {
    public boolean familyPageEnabled;

    public FamilyPageToggleRequest(boolean familyPageEnabled) {
        this.familyPageEnabled = familyPageEnabled;
    }
}
