/*
 * Flag buffer holding a SampleBuffer; clearFlags also calls clear on that SampleBuffer, so reuse
 * resets both.
 */
package com.jalvilix.androidsdk.mediaplayer.pool.buffer;

import com.jalvilix.androidsdk.mediaplayer.SampleBuffer;

public class DecoderBuffer extends FlagBuffer {
    public final SampleBuffer buffer;

    public DecoderBuffer() {
        buffer = new SampleBuffer(2);
    }

    @Override
    public void clearFlags() {
        super.clearFlags();
        this.buffer.clear();
    }
}
