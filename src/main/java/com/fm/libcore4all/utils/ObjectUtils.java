/*
 * Equality helper for values that may be null; a non-null first argument decides through its own
 * equals.
 */
package com.fm.libcore4all.utils;

public class ObjectUtils {

    /**
     * Two nulls are equal; otherwise equals of the first object decides.
     */
    public static boolean nullSafeEquals(Object object1, Object object2) {
        return object1 == null ? object2 == null : object1.equals(object2);
    }
}
