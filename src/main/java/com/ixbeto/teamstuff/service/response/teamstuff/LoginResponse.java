/*
 * Account data returned for the user, such as ids, names, photo URL, API key, calendar token,
 * child ids and subscription end date.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import java.util.Date;
import java.util.List;

public final class LoginResponse extends TeamstuffResponse {
    public String id;
    public String name;
    public String nickname;
    public String profilePhotoSmallUrl;
    public String apiKey;
    public String calendarToken;
    public String tg;
    public List<String> childIds;
    public ProSubscription proSubscription;
    public boolean registered;
    /**
     * This list may hold addresses or error codes: getEmail returns the first entry, and the two
     * checks look for the error strings, so for ["taken_email"] getEmail returns "taken_email" and
     * isEmailAddressTaken returns true.
     */
    public List<String> email;

    private static final String TAKEN_EMAIL = "taken_email";
    private static final String INVALID_EMAIL = "invalid_email";

    public String getEmail() {
        return this.email != null && !this.email.isEmpty() ? this.email.get(0) : null;
    }

    public boolean isEmailAddressTaken() {
        return this.email != null && this.email.contains(TAKEN_EMAIL);
    }

    public boolean isEmailAddressInvalid() {
        return this.email != null && this.email.contains(INVALID_EMAIL);
    }

    public static class ProSubscription {
        public Date endAt;
    }
}
