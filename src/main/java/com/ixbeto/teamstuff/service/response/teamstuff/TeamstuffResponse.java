/*
 * Base response that many others extend, holding shared meta data about the user's subscription
 * and a list of error code strings.
 */
package com.ixbeto.teamstuff.service.response.teamstuff;

import java.util.Date;
import java.util.List;

public class TeamstuffResponse {
    public MetaData meta;
    public List<String> errors;

    public final boolean hasErrors() {
        return this.errors != null && !this.errors.isEmpty();
    }

    /**
     * hasErrors is checked first, so a null or empty list gives false; for errors ["a"],
     * hasError("a") is true and hasError("b") false.
     */
    public final boolean hasError(String error) {
        return this.hasErrors() && this.errors.contains(error);
    }

    public static class MetaData {
        public boolean currentUserIsPro;
        public boolean currentUserIsOnboarding;
        public Date currentUserProSubscriptionEndAt;
        public Date currentUserProSubscriptionSneakPeekEndAt;
        public String proPaymentUrl;
        public String proBrochureUrl;
    }

}
