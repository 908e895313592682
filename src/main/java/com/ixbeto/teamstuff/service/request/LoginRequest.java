/*
 * Puts the sign-in e-mail and password into one request body; the constructor stores both strings
 * unchanged, without trimming.
 */
package com.ixbeto.teamstuff.service.request;

/**
 * Body of the sign-in call: the e-mail address and password the member signed up with.
 */
public class LoginRequest {
    public String email;
    public String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
