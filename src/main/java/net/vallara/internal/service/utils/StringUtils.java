/*
 * Gives the fallback for a null string; an empty string is returned unchanged.
 */
package net.vallara.internal.service.utils;

public class StringUtils {

    public static String valueOrDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }
}
