// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.hls.HlsChunkSource (only ExoPlayer 2 is
// served): an HLS stream, its playlist's URL and the data source it is read from.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class HlsChunkSource {

    public final DefaultUriDataSource dataSource;
    public final String playlistUrl;

    /**
     * ExoPlayer's constructor also takes the parsed playlist and a bandwidth meter; this one keeps
     * only these two.
     */
    public HlsChunkSource(DefaultUriDataSource dataSource, String playlistUrl) {
        this.dataSource = dataSource;
        this.playlistUrl = playlistUrl;
    }
}
