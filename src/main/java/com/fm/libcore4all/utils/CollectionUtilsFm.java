/*
 * Emptiness checks for collections and arrays that count null as empty, sparing callers a separate
 * null test.
 */
package com.fm.libcore4all.utils;

import java.util.Collection;

public class CollectionUtilsFm {

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
