/*
 * Stand-in for the media engine embedded in the video SDK (not in the tree): a decoder
 * initialisation error.
 */
package com.jalvilix.androidsdk.mediaplayer.r;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
