// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.hls.HlsSampleSource (only ExoPlayer 2 is
// served): the samples of an HLS chunk source, given to a renderer.
package com.google.android.exoplayer.hls;

public class HlsSampleSource {

    public final HlsChunkSource chunkSource;

    /**
     * ExoPlayer's constructor also takes a LoadControl and a buffer size contribution.
     */
    public HlsSampleSource(HlsChunkSource chunkSource) {
        this.chunkSource = chunkSource;
    }
}
