/*
 * Mutable quality-of-service sample of frame rate, dropped frame count and bitrate; the sanitizer
 * does not check it.
 */
package com.adobe.primetime.va;

public class QoSInfo {
    public Double fps;
    public Long droppedFrames;
    public Long bitrate;
}
