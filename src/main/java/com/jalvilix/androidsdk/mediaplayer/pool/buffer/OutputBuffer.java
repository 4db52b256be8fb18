/*
 * Flag buffer with a timestamp and an abstract render step.
 */
package com.jalvilix.androidsdk.mediaplayer.pool.buffer;

public abstract class OutputBuffer extends FlagBuffer {
    public long timestamp;

    public abstract void render();
}
