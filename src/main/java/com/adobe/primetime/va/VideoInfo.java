/*
 * Mutable video data; the sanitizer requires a non-empty id and playerName, a known streamType,
 * and a non-NaN length and playhead.
 */
package com.adobe.primetime.va;

public class VideoInfo {
    public String id;
    public String name;
    public Double length;
    public String streamType;
    public String playerName;
    public Double playhead;
}
