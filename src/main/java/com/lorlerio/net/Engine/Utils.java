/*
 * String helpers for Device.
 */
package com.lorlerio.net.Engine;

public class Utils {
    /**
     * The first letter upper-cased, the rest as given; null or empty comes back as given.
     */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
