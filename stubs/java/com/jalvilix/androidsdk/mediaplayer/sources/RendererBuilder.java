/*
 * Stand-in for the media engine embedded in the video SDK (com.jalvilix.androidsdk.mediaplayer,
 * an obfuscated HLS/DASH/MP4 player that is not in the tree): what a data source gives the engine.
 */
package com.jalvilix.androidsdk.mediaplayer.sources;

public interface RendererBuilder {
    /** The media url the engine opens. */
    String getUrl();
}
