/*
 * Mutable chapter data; the sanitizer requires a non-null position and a non-NaN startTime and
 * length.
 */
package com.adobe.primetime.va;

public class ChapterInfo {
    public String name;
    public Double length;
    public Long position;
    public Double startTime;
}
