/*
 * Base for pooled buffers carrying a bit set of flags; hasFlags is true only when every requested
 * bit is set, e.g. hasFlags(3) needs both flags.
 */
package com.jalvilix.androidsdk.mediaplayer.pool.buffer;

public abstract class FlagBuffer {
    public static final int FLAG_END_OF_STREAM = 1;
    public static final int FLAG_DECODE_ONLY = 2;
    private int flags;

    public void clearFlags() {
        this.flags = 0;
    }

    public final void addFlags(int flags) {
        this.flags |= flags;
    }

    public final boolean hasFlags(int flags) {
        return (this.flags & flags) == flags;
    }
}
