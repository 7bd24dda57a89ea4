/*
 * Treats a null collection the same as an empty one, sparing callers a null check.
 */
package com.alvetro.niuwa.common.util.xutils;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
