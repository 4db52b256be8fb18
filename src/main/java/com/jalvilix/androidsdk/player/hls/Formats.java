/*
 * Holds the "json" format name for the package.
 */
package com.jalvilix.androidsdk.player.hls;

class Formats
{
    // formats
    static final String jsonFormat = "json";
}
