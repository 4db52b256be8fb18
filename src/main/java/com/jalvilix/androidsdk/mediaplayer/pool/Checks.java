/*
 * Fail-fast helpers that throw an exception with no message when the condition is false.
 */
package com.jalvilix.androidsdk.mediaplayer.pool;

/**
 * Precondition checks of the buffer pool.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * Meant for bad caller input; checkState reports a wrong object state instead.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
