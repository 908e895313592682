/*
 * A shared singleton exposing one trial-type string, "speed", through getSPEED.
 */
package com.ixbeto.teamstuff.model.data;

public final class ProTrialTypes {
    public static final ProTrialTypes INSTANCE = new ProTrialTypes();

    public String getSPEED() {
        return SPEED;
    }

    private ProTrialTypes(){}

    private static String SPEED = "speed";
}
