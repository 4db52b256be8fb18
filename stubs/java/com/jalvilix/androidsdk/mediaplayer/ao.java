/*
 * Stand-in for the media engine embedded in the video SDK (not in the tree): a video size report.
 */
package com.jalvilix.androidsdk.mediaplayer;

public class ao {
}
