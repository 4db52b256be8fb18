// Stand-in for com.comscore.streaming.StreamingTag (comScore 3.x streaming tag, not in the served
// 6.x). Plain, no network: it keeps the last call, its metadata and type, and whether it is playing.
package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

public class StreamingTag {

    private String lastCall;
    private Map<String, String> lastMetadata;
    private Object lastType;
    private boolean playing;

    public synchronized void playVideoContentPart(Map<String, String> metadata, ContentType contentType) {
        record("playVideoContentPart", metadata, contentType);
        playing = true;
    }

    public synchronized void playVideoAdvertisement(Map<String, String> metadata, AdType adType) {
        record("playVideoAdvertisement", metadata, adType);
        playing = true;
    }

    public synchronized void stop() {
        lastCall = "stop";
        playing = false;
    }

    private void record(String call, Map<String, String> metadata, Object type) {
        lastCall = call;
        lastMetadata = metadata == null ? null : new HashMap<>(metadata);
        lastType = type;
    }

    public synchronized String getLastCall() {
        return lastCall;
    }

    public synchronized Map<String, String> getLastMetadata() {
        return lastMetadata;
    }

    /** The ContentType or AdType of the last play call. */
    public synchronized Object getLastType() {
        return lastType;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }
}
