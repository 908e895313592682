/*
 * Rounding helpers: percentOff(0.25f) gives round(100 * 0.75) = 75, and scaleBy rounds width times
 * factor to the nearest int.
 */
package com.ixbeto.teamstuff.pro.trials;

final public class PercentMath {
    public static final PercentMath instance = new PercentMath();

    private PercentMath() {}

    public final int percentOff(float percent) {
        return Math.round((float)100 * (1 - percent));
    }

    public final int scaleBy(int width, float factor) {
        return Math.round((float)width * factor);
    }
}
