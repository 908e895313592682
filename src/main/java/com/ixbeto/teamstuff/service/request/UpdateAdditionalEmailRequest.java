/*
 * Wraps one AdditionalEmail as the body of an update request, stored as given.
 */
package com.ixbeto.teamstuff.service.request;

import com.ixbeto.teamstuff.model.AdditionalEmail;

public class UpdateAdditionalEmailRequest {
    public AdditionalEmail additionalEmail;

    public UpdateAdditionalEmailRequest(AdditionalEmail additionalEmail) {
        this.additionalEmail = additionalEmail;
    }
}
