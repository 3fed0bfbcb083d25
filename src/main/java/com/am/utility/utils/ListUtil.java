/*
 * Null-safe emptiness check: a null collection counts as empty.
 */
package com.am.utility.utils;

import java.util.Collection;

/**
 * List helpers.
 */
public class ListUtil {

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }
}
