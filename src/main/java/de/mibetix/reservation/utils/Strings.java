/*
 * isNullOrEmpty is true for null or zero length and false for whitespace.
 */
package de.mibetix.reservation.utils;

public final class Strings {
    private Strings() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
