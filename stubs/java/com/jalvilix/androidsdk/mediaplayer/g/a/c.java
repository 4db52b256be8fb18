/*
 * Stand-in for the media engine embedded in the video SDK (not in the tree): an ID3 GEOB frame;
 * e is its encapsulated data.
 */
package com.jalvilix.androidsdk.mediaplayer.g.a;

public class c extends d {
    public final byte[] e;

    public c(byte[] data) {
        super("GEOB");
        this.e = data;
    }
}
