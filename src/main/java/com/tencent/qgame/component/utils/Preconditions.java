/*
 * Throws a NullPointerException with no message on null; otherwise returns the argument, so the
 * call can be used inline.
 */
package com.tencent.qgame.component.utils;

public class Preconditions {

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
