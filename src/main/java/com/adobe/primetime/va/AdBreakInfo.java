/*
 * Mutable ad-break data; the sanitizer requires a non-empty playerName and a non-null position.
 */
package com.adobe.primetime.va;

public class AdBreakInfo {
    public String name;
    public Long position;
    public Double startTime;
    public String playerName;
}
