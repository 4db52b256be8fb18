/*
 * Stand-in for the media engine embedded in the video SDK (not in the tree): an ID3 PRIV frame;
 * b is its owner text.
 */
package com.jalvilix.androidsdk.mediaplayer.g.a;

public class f extends d {
    public final String b;

    public f(String owner) {
        super("PRIV");
        this.b = owner;
    }
}
