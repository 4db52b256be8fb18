/*
 * Orders TimestampedBuffer objects by ascending timestamp, returning the difference of the two
 * timestamps; compare casts both arguments, so any other type throws ClassCastException.
 */
package com.jalvilix.androidsdk.mediaplayer.pool;

import java.util.Comparator;

final class TimestampComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareTimestamps((BufferPool.TimestampedBuffer) lhs, (BufferPool.TimestampedBuffer) rhs);
    }

    public int compareTimestamps(BufferPool.TimestampedBuffer lhs, BufferPool.TimestampedBuffer rhs) {
        return lhs.timestamp - rhs.timestamp;
    }
}
