/*
 * Stand-in for Novate's util.Utils (library not served).
 */
package com.tamic.novate.util;

public final class Utils {

    private Utils() {
    }

    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
