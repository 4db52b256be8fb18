/*
 * Stand-in for the media engine embedded in the video SDK (not in the tree): an audio track
 * write error.
 */
package com.jalvilix.androidsdk.mediaplayer.a.c;

public class f extends Exception {
    public f(String message) {
        super(message);
    }
}
