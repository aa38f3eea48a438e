package com.bralefen.utils;

import java.util.Collection;

/** Small checks on collections. */
public class CollectionUtils {

    /** True for a null or an empty collection. */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
