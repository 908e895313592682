/*
 * A single shared instance gives out the offer-response strings none, accepted and declined
 * through getters; the private constructor means INSTANCE is the only object.
 */
package com.ixbeto.teamstuff.model.data;

public final class ProTrialOfferResponses {
    public static final ProTrialOfferResponses INSTANCE = new ProTrialOfferResponses();

    public String getNONE() {
        return NONE;
    }

    public String getACCEPTED() {
        return ACCEPTED;
    }

    public String getDECLINED() {
        return DECLINED;
    }

    private ProTrialOfferResponses(){}

    private static String ACCEPTED = "accepted";
    private static String DECLINED = "declined";

    private static String NONE = "none";
}
