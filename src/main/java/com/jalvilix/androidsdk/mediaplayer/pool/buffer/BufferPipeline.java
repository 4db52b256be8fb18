/*
 * Buffer exchange contract: take and queue inputs, take outputs, flush, release.
 */
package com.jalvilix.androidsdk.mediaplayer.pool.buffer;

public interface BufferPipeline {
    void release();

    Object dequeueInput();

    void queueInput(Object buffer);

    Object dequeueOutput();

    void flush();
}
