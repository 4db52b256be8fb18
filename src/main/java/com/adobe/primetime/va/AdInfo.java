/*
 * Mutable ad data; the sanitizer requires a non-empty id, a non-null position and a non-NaN
 * length.
 */
package com.adobe.primetime.va;

public class AdInfo {
    public String id;
    public String name;
    public Long position;
    public Double length;
    public String cpm;
}
