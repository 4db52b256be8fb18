/*
 * Holder class that cannot be instantiated, because its only constructor is private.
 */
package com.jalvilix.androidsdk.mediaplayer.pool;

/**
 * Holder of the pool's buffer types.
 */
public final class BufferPool {
    private BufferPool() {
    }

    /** A pooled buffer ordered by its timestamp (see TimestampComparator). */
    public static class TimestampedBuffer {
        /**
         * Public and mutable, so the ordering key can change after the buffer has been placed.
         */
        public int timestamp;
    }
}
