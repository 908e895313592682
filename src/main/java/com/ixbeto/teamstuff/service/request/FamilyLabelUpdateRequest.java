/*
 * Request body with one field holding the family page label, passed through exactly as given, null
 * included.
 */
package com.ixbeto.teamstuff.service.request;

/**
 * Sets the label of the member's family page (Member.familyPageLabel).
 */
public class FamilyLabelUpdateRequest {
    public String familyPageLabel;

    public FamilyLabelUpdateRequest(String familyPageLabel) {
        this.familyPageLabel = familyPageLabel;
    }
}
