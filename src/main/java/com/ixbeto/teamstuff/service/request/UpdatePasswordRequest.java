/*
 * Carries the current and the new password in one body, so the server can check the old one before
 * it replaces it.
 */
package com.ixbeto.teamstuff.service.request;

/**
 * Changes the member's password. The current password must match, or the server answers 422.
 */
public class UpdatePasswordRequest {
    public String currentPassword;
    public String password;

    public UpdatePasswordRequest(String currentPassword, String password) {
        this.currentPassword = currentPassword;
        this.password = password;
    }
}
