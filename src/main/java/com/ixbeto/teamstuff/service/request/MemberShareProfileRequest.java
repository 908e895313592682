/*
 * Email to share a member profile with, plus a transfer flag that defaults to false.
 */
package com.ixbeto.teamstuff.service.request;

public class MemberShareProfileRequest {
    public String email;

    public boolean transfer;

    public MemberShareProfileRequest(String email) {
        this.email = email;
    }
    public MemberShareProfileRequest(String email, Boolean transfer) {
        this.email = email;
        // Unboxes, so a null transfer argument throws NullPointerException.
        this.transfer = transfer.booleanValue();
    }
}
