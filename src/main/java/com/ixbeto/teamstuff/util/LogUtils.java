/*
 * Derives a log tag from an object's runtime class; a null object throws.
 */
package com.ixbeto.teamstuff.util;

public final class LogUtils {

    private LogUtils() {
    }

    /** The simple class name of the object, as a log tag. */
    public static String getClassName(Object object) {
        return object.getClass().getSimpleName();
    }
}
