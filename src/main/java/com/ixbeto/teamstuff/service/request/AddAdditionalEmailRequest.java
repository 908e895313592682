/*
 * Builds the request body that adds one additional email, converting the member id string to the
 * long that AdditionalEmail stores.
 */
package com.ixbeto.teamstuff.service.request;

import com.ixbeto.teamstuff.model.AdditionalEmail;

/**
 * Wraps a new additional email of the member in a single request field, the same shape as
 * UpdateAdditionalEmailRequest. The member id must be numeric, as AdditionalEmail holds it as a long.
 */
public class AddAdditionalEmailRequest {
    public AdditionalEmail additionalEmail;

    public AddAdditionalEmailRequest(String memberId, String email) {
        // Long.parseLong throws NumberFormatException for a null, empty or non-numeric id, so the
        // request is never built.
        this.additionalEmail = new AdditionalEmail(Long.parseLong(memberId), email);
    }
}
