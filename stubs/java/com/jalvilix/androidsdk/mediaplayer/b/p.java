/*
 * Stand-in for the media engine embedded in the video SDK (not in the tree): a media format; c is
 * its bitrate in bits per second.
 */
package com.jalvilix.androidsdk.mediaplayer.b;

public class p {
    public final int c;

    public p(int bitrate) {
        this.c = bitrate;
    }
}
