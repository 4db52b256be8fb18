/*
 * Stand-in for the media engine embedded in the video SDK (com.jalvilix.androidsdk.mediaplayer.h.d,
 * an obfuscated player that is not in the tree). It renders nothing: it takes the url of the data
 * source it is given, reads the HLS playlist there for the duration (a master playlist leads to its
 * first variant; a playlist without #EXT-X-ENDLIST is live, duration unknown), and then reports the
 * states a player goes through (2 preparing, 3 buffering, 4 ready, 5 ended) to the state listener,
 * keeping a position that advances in real time while playWhenReady is set. A url that cannot be
 * read is reported to the error listener as a load error. Both the obfuscated names HlsPlayer uses
 * and the plain names MediaSourceLoader uses are members of this one class.
 */
package com.jalvilix.androidsdk.mediaplayer.h;

import android.media.MediaCodec;
import android.view.Surface;

import com.jalvilix.androidsdk.mediaplayer.sources.RendererBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class d {
    public static final int STATE_IDLE = 1, STATE_PREPARING = 2, STATE_BUFFERING = 3, STATE_READY = 4, STATE_ENDED = 5;
    private static final long UNKNOWN = -1;

    /** Timed metadata (ID3 frames). */
    public interface b {
        void a(List list);
    }

    /** Formats, dropped frames and decoder information. */
    public interface c {
        void a(com.jalvilix.androidsdk.mediaplayer.b.p format, int trigger, long mediaTimeMs);
        void a(int count, long elapsed, long ms);
        void a(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
        void b(com.jalvilix.androidsdk.mediaplayer.b.p format, int trigger, long mediaTimeMs);
        void a(int sourceId, long bytes);
        void a(int sourceId, long length, int type, int trigger, com.jalvilix.androidsdk.mediaplayer.b.p format, long start, long end);
        void a(int sourceId, long length, int type, int trigger, com.jalvilix.androidsdk.mediaplayer.b.p format, long start, long end, long elapsed, long duration);
        void a(int sourceId, com.jalvilix.androidsdk.mediaplayer.ao videoSize);
    }

    /** Errors. */
    public interface d_2 {
        void a(Exception e);
        void a(com.jalvilix.androidsdk.mediaplayer.a.c.d e);
        void a(com.jalvilix.androidsdk.mediaplayer.a.c.f e);
        void a(int status, long oldPosition, long currentPosition);
        void a(com.jalvilix.androidsdk.mediaplayer.r.a_2 e);
        void a(MediaCodec.CryptoException e);
        void a(int sourceId, IOException e);
        void b(Exception e);
    }

    /** Player state and video size. */
    public interface e {
        void a(boolean playWhenReady, int playbackState);
        void a(Exception e);
        void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** Play/pause control. */
    public class Control {
        public boolean isPlaying() {
            synchronized (d.this) {
                return playWhenReady && state == STATE_READY;
            }
        }
    }

    private e stateListener;
    private d_2 errorListener;
    private b metadataListener;
    private c infoListener;
    private RendererBuilder source;
    private Surface surface;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN;
    private long positionMs;
    private long clockStart;
    private Thread clock;

    public d() {
    }

    public void a(e listener) { stateListener = listener; }

    public void a(b listener) { metadataListener = listener; }

    public void a(c listener) { infoListener = listener; }

    public void a(d_2 listener) { errorListener = listener; }

    /** seekTo */
    public void a(long positionMs) {
        synchronized (this) {
            if (state == STATE_IDLE) {
                return;
            }
            this.positionMs = durationMs == UNKNOWN ? Math.max(0, positionMs) : Math.min(Math.max(0, positionMs), durationMs);
            clockStart = System.currentTimeMillis();
        }
        report(STATE_BUFFERING);
        report(STATE_READY);
    }

    /** setSurface */
    public void b(Surface surface) { this.surface = surface; }

    /** setPlayWhenReady */
    public void b(boolean play) { setPlayWhenReady(play); }

    /** getPlayerControl */
    public Control c() { return new Control(); }

    /** release the renderers: back to idle, the source stays set */
    public void d() { reset(); }

    /** blockingClearSurface */
    public void f() { surface = null; }

    /** stop */
    public void i() {
        synchronized (this) {
            positionMs = currentPosition();
            playWhenReady = false;
            state = STATE_IDLE;
        }
    }

    /** release */
    public void j() {
        reset();
        stateListener = null;
        errorListener = null;
        metadataListener = null;
        infoListener = null;
    }

    /** getCurrentPosition (ms) */
    public synchronized long l() { return currentPosition(); }

    /** getDuration (ms), -1 while unknown (live) */
    public synchronized long p() { return durationMs; }

    public void reset() {
        Thread old;
        synchronized (this) {
            state = STATE_IDLE;
            playWhenReady = false;
            positionMs = 0;
            durationMs = UNKNOWN;
            old = clock;
            clock = null;
        }
        if (old != null) {
            old.interrupt();
        }
    }

    public void setSurface(Surface surface) { b(surface); }

    public void setDataSource(RendererBuilder source) { this.source = source; }

    /** Reads the source's playlist on a thread of its own, then reports buffering and ready. */
    public void prepare() {
        final RendererBuilder src = source;
        synchronized (this) {
            state = STATE_PREPARING;
        }
        report(STATE_PREPARING);
        Thread t = new Thread(() -> {
            long duration;
            try {
                duration = readDuration(src == null ? null : src.getUrl());
            } catch (IOException e) {
                d_2 listener = errorListener;
                if (listener != null) listener.a(0, e);
                return;
            }
            synchronized (d.this) {
                if (clock != Thread.currentThread()) return;
                durationMs = duration;
                positionMs = 0;
                clockStart = System.currentTimeMillis();
                state = STATE_BUFFERING;
            }
            report(STATE_BUFFERING);
            synchronized (d.this) {
                state = STATE_READY;
            }
            report(STATE_READY);
            runClock();
        }, "engine stand-in");
        synchronized (this) {
            clock = t;
        }
        t.start();
    }

    public void setPlayWhenReady(boolean play) {
        boolean changed;
        synchronized (this) {
            positionMs = currentPosition();
            clockStart = System.currentTimeMillis();
            changed = playWhenReady != play;
            playWhenReady = play;
        }
        if (changed && state >= STATE_BUFFERING) report(state);
    }

    /** Ends playback when the position reaches the duration. */
    private void runClock() {
        while (true) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            synchronized (this) {
                if (clock != Thread.currentThread()) return;
                if (state != STATE_READY || durationMs == UNKNOWN || currentPosition() < durationMs) continue;
                positionMs = durationMs;
                playWhenReady = false;
                state = STATE_ENDED;
                clock = null;
            }
            e listener = stateListener;
            if (listener != null) listener.a(false, STATE_ENDED);
            return;
        }
    }

    private long currentPosition() {
        long pos = positionMs;
        if (playWhenReady && state == STATE_READY) {
            pos += System.currentTimeMillis() - clockStart;
        }
        return durationMs == UNKNOWN ? pos : Math.min(pos, durationMs);
    }

    private void report(int reportedState) {
        e listener = stateListener;
        if (listener != null) listener.a(playWhenReady, reportedState);
    }

    /** The sum of the #EXTINF durations in ms, or -1 for a live playlist or a non-HLS url. */
    private static long readDuration(String url) throws IOException {
        if (url == null) throw new IOException("No data source");
        String text = fetch(url);
        if (!text.startsWith("#EXTM3U")) return UNKNOWN;
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length - 1; i++) {
            if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
                return readDuration(new URL(new URL(url), lines[i + 1].trim()).toString());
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
        return ended ? Math.round(seconds * 1000) : UNKNOWN;
    }

    private static String fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            connection.disconnect();
        }
    }
}
