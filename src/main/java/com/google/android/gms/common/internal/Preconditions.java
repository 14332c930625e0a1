/*
 * Throws an IllegalStateException without a message when the given condition is false.
 */
package com.google.android.gms.common.internal;

public final class Preconditions {
    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
