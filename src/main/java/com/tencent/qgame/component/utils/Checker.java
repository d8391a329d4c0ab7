/*
 * Null-safe emptiness checks: a null string or collection counts as empty, just like one of length
 * or size zero.
 */
package com.tencent.qgame.component.utils;

import java.util.Collection;

public class Checker {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
