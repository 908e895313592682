/*
 * Holds one e-mail address as the only field of a request body, stored unchecked.
 */
package com.ixbeto.teamstuff.service.request;

/**
 * A single e-mail address: the member's new primary address, or the address a password reset is
 * sent to.
 */
public class EmailRequest {
    public String email;

    public EmailRequest(String email) {
        this.email = email;
    }
}
