/*
 * Stand-in for the media engine embedded in the video SDK (not in the tree): an audio track
 * initialisation error.
 */
package com.jalvilix.androidsdk.mediaplayer.a.c;

public class d extends Exception {
    public d(String message) {
        super(message);
    }
}
