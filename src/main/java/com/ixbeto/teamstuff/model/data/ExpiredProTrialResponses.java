/*
 * A single shared instance gives out the three response strings none, upgraded and downgraded
 * through getters. The private constructor means INSTANCE is the only object.
 */
package com.ixbeto.teamstuff.model.data;

public final class ExpiredProTrialResponses {

    public static final ExpiredProTrialResponses INSTANCE = new ExpiredProTrialResponses();

    public String getNONE() {
        return NONE;
    }

    public String getUPGRADED() {
        return UPGRADED;
    }

    public String getDOWNGRADED() {
        return DOWNGRADED;
    }

    private ExpiredProTrialResponses(){}

    private static String NONE = "none";
    private static String UPGRADED = "upgraded";
    private static String DOWNGRADED = "downgraded";
}
