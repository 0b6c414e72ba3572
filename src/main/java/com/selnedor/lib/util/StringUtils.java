/*
 * Null, empty and whitespace-only text all count as empty.
 */
package com.selnedor.lib.util;

public class StringUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
