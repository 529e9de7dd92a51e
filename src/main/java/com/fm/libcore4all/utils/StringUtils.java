/*
 * String helpers shared across the library, including the emptiness test that decides whether a
 * password is written to a process.
 */
package com.fm.libcore4all.utils;

import java.util.Collection;

public class StringUtils {

    /**
     * Null and "" are empty; a string of spaces is not.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Joins the parts with the separator, for example ["kill", "123"] with " " gives "kill 123".
     * With skipEmptyParts, null and empty parts are left out. A null collection gives "".
     */
    public static String join(Collection<?> parts, String separator, boolean skipEmptyParts) {
        StringBuilder result = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                // String.valueOf turns a null part into "null", so without skipEmptyParts a null
                // appears as the text "null".
                String partAsStr = String.valueOf(part);
                if (skipEmptyParts && (part == null || partAsStr.isEmpty())) {
                    continue;
                }
                // The separator goes before every kept part except the first, so skipped parts
                // never leave doubled or leading separators.
                if (result.length() > 0) {
                    result.append(separator);
                }
                result.append(partAsStr);
            }
        }
        return result.toString();
    }
}
