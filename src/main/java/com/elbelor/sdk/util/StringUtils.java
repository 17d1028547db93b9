/*
 * Treats null and "" alike as empty; text made only of whitespace counts as not empty.
 */
package com.elbelor.sdk.util;

public class StringUtils {
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
