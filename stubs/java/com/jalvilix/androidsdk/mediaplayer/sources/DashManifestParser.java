/*
 * Stand-in for the media engine embedded in the video SDK (com.jalvilix.androidsdk.mediaplayer,
 * not in the tree): the DASH manifest parser a DASH source is built with. The stand-in engine plays
 * by url and parses no manifest.
 */
package com.jalvilix.androidsdk.mediaplayer.sources;

public class DashManifestParser {
    public DashManifestParser(String contentId) {
    }
}
