/*
 * Buffer that only grows, sized on demand by ensureCapacity and reused between samples.
 */
package com.jalvilix.androidsdk.mediaplayer;

import java.nio.ByteBuffer;

/**
 * Holds the data of one media sample. The buffer is allocated lazily and replaced by a larger one
 * when a sample needs more room.
 */
public final class SampleBuffer {
    /** How the buffer is replaced when it is too small (as given by the creator). */
    public final int replacementMode;
    public ByteBuffer data;

    public SampleBuffer(int replacementMode) {
        this.replacementMode = replacementMode;
    }

    /**
     * Allocates exactly size bytes only when there is no buffer or it is too small, and old bytes
     * are not copied: a capacity of 100 asked for 150 gives a new, empty 150-byte buffer.
     */
    public void ensureCapacity(int size) {
        if (data == null || data.capacity() < size) {
            data = ByteBuffer.allocate(size);
        }
    }

    /**
     * Resets only the position and limit, and the bytes stay in place; a missing buffer stays
     * null.
     */
    public void clear() {
        if (data != null) {
            data.clear();
        }
    }
}
