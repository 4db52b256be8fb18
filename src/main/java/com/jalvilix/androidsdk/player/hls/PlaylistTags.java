/*
 * Holds the line prefixes of HLS playlist tags, both standard EXT-X ones and vendor-specific ones.
 * Prefixes that end in a colon come before a value on the same line, and the two without one match
 * a bare tag.
 */
package com.jalvilix.androidsdk.player.hls;

class PlaylistTags
{
    // playlist tags
    static final String playlistTypeTag = "#EXT-X-PLAYLIST-TYPE:";
    static final String endListTag = "#EXT-X-ENDLIST";
    static final String discontinuitySequenceTag = "#EXT-X-DISCONTINUITY-SEQUENCE:";
    static final String discontinuityTag = "#EXT-X-DISCONTINUITY";
    static final String extInfTag = "#EXTINF:";
    static final String segmentInfoTag = "#JALVILIX-SEGMENT-INFO:";
    static final String streamCueTag = "#JALVILIX-STREAM-CUE:";
    static final String streamCueSecTag = "#JALVILIX-STREAM-CUE-SEC:";
}
