/*
 * The only stream type strings the sanitizer accepts for VideoInfo.streamType, compared
 * case-sensitively.
 */
package com.adobe.primetime.va;

public final class AssetType {
    public static final String ASSET_TYPE_VOD = "vod";
    public static final String ASSET_TYPE_LIVE = "live";
    public static final String ASSET_TYPE_LINEAR = "linear";
}
