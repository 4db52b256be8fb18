// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.MediaCodecVideoTrackRenderer (only
// ExoPlayer 2 is served): the video track of an HLS sample source. Nothing is decoded, nor drawn on
// the surface that MSG_SET_SURFACE hands it (it only keeps it). doPrepare
// reads the source's playlist (a master playlist leads to its first variant): with #EXT-X-ENDLIST
// the track lasts the sum of its #EXTINF durations, without it the length is unknown (live). A
// playlist that cannot be read or is not HLS fails the preparation.
package com.google.android.exoplayer;

import android.view.Surface;

import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsSampleSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class MediaCodecVideoTrackRenderer extends TrackRenderer {

    /** The message whose object is the Surface to show the video on. */
    public static final int MSG_SET_SURFACE = 1;

    private final HlsChunkSource chunkSource;
    private Surface surface;
    private long durationUs = UNKNOWN_TIME_US;

    public MediaCodecVideoTrackRenderer(HlsSampleSource source) {
        chunkSource = source.chunkSource;
    }

    @Override
    protected void doPrepare() throws ExoPlaybackException {
        try {
            durationUs = readDurationUs(chunkSource.playlistUrl);
        } catch (IOException | RuntimeException e) {
            throw new ExoPlaybackException(e);
        }
    }

    @Override
    protected long getDurationUs() {
        return durationUs;
    }

    @Override
    public void handleMessage(int messageType, Object message) {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }

    private long readDurationUs(String url) throws IOException {
        String[] lines = fetch(url).split("\r?\n");
        if (!lines[0].startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + url);
        }
        for (int i = 0; i < lines.length - 1; i++) {
            if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
                return readDurationUs(new URL(new URL(url), lines[i + 1].trim()).toString());
            }
        }
        double seconds = 0;
        boolean ended = false;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0].trim());
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        return ended ? Math.round(seconds * 1000000) : UNKNOWN_TIME_US;
    }

    private String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", chunkSource.dataSource.userAgent);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        } finally {
            connection.disconnect();
        }
    }
}
