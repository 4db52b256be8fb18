/*
 * Stand-in for the media engine embedded in the video SDK (not in the tree): a timed ID3 frame;
 * f is its frame id (PRIV, GEOB, ...).
 */
package com.jalvilix.androidsdk.mediaplayer.g.a;

public class d {
    public final String f;

    public d(String id) {
        this.f = id;
    }
}
