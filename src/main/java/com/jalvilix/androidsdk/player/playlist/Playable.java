/*
 * Holds one piece of playable content, either main content or an ad, with an ordered list of
 * candidate stream URLs used for failover. The factories build it from a URL string or from a VAST
 * ad JSON object. The VAST path builds a VastAd, hands its URL and format to createNew, then
 * copies the ad duration and attaches the ad. Callers mark the current URL failed, call
 * updatePlayURLIndex to move to the first URL not failed within the last five minutes, and read
 * the result with getCurrentPlayURL. The format string becomes a Format value whose priority also
 * drives comparePlayableFormats.
 */
package com.jalvilix.androidsdk.player.playlist;

import android.os.Bundle;

import com.jalvilix.androidsdk.integration.JalvilixPlaybackOptions;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.VastAd;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class to encapsulate all of the possible content that can be played by SDK.
 */
public class Playable {
    private final static String TAG = Playable.class.getSimpleName();
    private String captionUrl = null;
    private boolean vod;
    private boolean isAd;
    private UUID id;
    private int adDuration;
    private Bundle extraInfo;
    /**
     * Raw list of PlayURL entries: index 0 is the primary URL from the constructor, and later
     * entries are backups in the order they were added.
     */
    private ArrayList playURLs;
    /**
     * Index into playURLs; Integer.MAX_VALUE marks that every URL is failed, and getCurrentPlayURL
     * turns it into null.
     */
    private int playURLIndex;
    private JalvilixPlaybackOptions playbackOptions;
    private boolean jalvilixVod;
    private Format format;
    private VastAd vastAd;


    protected Playable(URL playUrl, String format, boolean vod, JalvilixPlaybackOptions opts) {
        this.vod = vod;
        this.format = parseFormat(format);
        // -1 means no known ad duration; setAdDuration only replaces it with a positive value.
        adDuration = -1;
        extraInfo = new Bundle();

        playURLIndex = 0;
        playURLs = new ArrayList();
        playURLs.add(new PlayURL(playUrl));
        id = UUID.randomUUID();
        captionUrl = null;
        playbackOptions = opts;
    }

    public static Playable createNew(String url, String format, boolean vod, JalvilixPlaybackOptions opts) {
        URL theUrl = null;

        try {
            theUrl = new URL(url);
        } catch (MalformedURLException ex) {
            AnvtLog.e("PlayableURL", "Bad play URL!");
            // Returns null instead of throwing, so callers must check for null, as
            // createNewUsingVast does.
            return null;
        }

        return new Playable(theUrl, format, vod, opts);
    }

    public static Playable createNewUsingVast(JSONObject jsonVast, boolean isVOD) {
        Playable adPlayable = null;
        VastAd ad = null;
        try {
            ad = new VastAd(jsonVast);
            // Without a play URL no Playable is built, and the method returns null.
            if (ad.getPlayURL() == null)
                AnvtLog.d("PlayableVastAd", "No play URL! ");
            else {
                // The options come from the shared JalvilixPlaybackOptions instance, not from the
                // caller.
                adPlayable = Playable.createNew(ad.getPlayURL(), ad.getFormat(), isVOD, JalvilixPlaybackOptions.getInstance());

                // createNew returns null for a malformed URL, so the duration and ad are set only
                // on success.
                if (adPlayable != null) {
                    adPlayable.setAdDuration(ad.getDuration());
                    adPlayable.setAd(ad);
                }
            }
        } catch (JSONException je) {
            // A JSON error from the VastAd constructor is logged, and the method returns null.
            AnvtLog.d("PlayableVastAd", "VastAd JSON Exception: " + je.getMessage());
        }

        return adPlayable;
    }

    public UUID getID() {
        return id;
    }

    public void addBackupPlayURL(URL theUrl) {
        playURLs.add(new PlayURL(theUrl));
    }

    public boolean addBackupPlayURL(String url) {
        boolean result = false;
        URL theUrl = null;

        try {
            theUrl = new URL(url);
            playURLs.add(new PlayURL(theUrl));
            result = true;
        } catch (MalformedURLException ex) {
            AnvtLog.e("Playable.", "Backup URL is malformed.");
        }

        return result;
    }

    public int getNumPlayURLs() {
        return playURLs.size();
    }

    public URL getCurrentPlayURL() {
        // The sentinel check comes before get, which would throw for an index past the end of the
        // list.
        if (playURLIndex == Integer.MAX_VALUE)
            return null;
        PlayURL current = (PlayURL) playURLs.get(playURLIndex);
        return current.url;
    }

    public boolean isJalvilixVOD() {
        return jalvilixVod;
    }

    public void setJalvilixVOD(boolean jalvilixVod) {
        this.jalvilixVod = jalvilixVod;
    }

    public void setCurrentPlayUrl(URL playUrl) {
        PlayURL current = (PlayURL) playURLs.get(playURLIndex);
        current.url = playUrl;
    }

    public void updatePlayURLIndex() {
        int size = playURLs.size();
        // Only move when the current index is out of range or has failed
        if (playURLIndex >= size || isPlayURLFailed(playURLIndex)) {
            // find a working stream first
            for (int i = 0; i < size; ++i) {
                // Example with three URLs, where index 0 failed a minute ago and index 1 is fine:
                // the loop skips 0, picks i = 1 and logs backup stream 2 / 3.
                if (!isPlayURLFailed(i)) {
                    if (i != 0) {
                        AnvtLog.d(TAG, "Stream failover: playing backup stream " + (i + 1) + " / " + size);
                    }
                    playURLIndex = i;
                    return;
                }
            }
            // Because MAX_VALUE is at least size, the next call rescans, so a URL whose
            // five-minute failure window has passed can be selected again.
            playURLIndex = Integer.MAX_VALUE;
            AnvtLog.d(TAG, "No failover: Playing primary. ");
        }
    }

    public URL getPlayURL(int index) {
        return ((PlayURL) playURLs.get(index)).url;
    }

    /**
     * Set the failure status of the current playURL
     */
    public void setPlayURLFailed(boolean failed) {
        // When the index holds the sentinel, nothing is marked and only an error is logged.
        if (playURLIndex < playURLs.size()) {
            ((PlayURL) playURLs.get(playURLIndex)).setFailed(failed);
        } else {
            // Index out of range, check just in case.
            AnvtLog.e(TAG, "Current play url index is not available in playURLs. " + playURLIndex + "/" + playURLs.size());
        }
    }

    /**
     * Check if stream failed before
     */
    public boolean isPlayURLFailed(int index) {
        // The result depends on the clock, so it can turn false once the timeout passes, without
        // any call.
        return ((PlayURL) playURLs.get(index)).isFailed();
    }


    /**
     * Reset all errors to be able to start failover from the very beginning
     */
    public void resetErrorRecord() {
        if (playURLs != null) {
            // Clearing failures does not move playURLIndex; if it holds the sentinel,
            // updatePlayURLIndex must run before getCurrentPlayURL returns a URL again.
            for (PlayURL pu : (ArrayList<PlayURL>) playURLs) {
                pu.setFailed(false);
            }
        }
    }

    public void setAd(VastAd ad) {
        this.vastAd = ad;
        this.isAd = true;
    }

    public boolean isAd() {
        // While a VastAd is attached, this stays true even after setAd(false).
        return vastAd != null || isAd;
    }

    public void setAd(boolean ad) {
        this.isAd = ad;
    }

    public int getAdDuration() {
        return adDuration;
    }

    public void setAdDuration(int milliseconds) {
        // Zero or negative values are ignored and keep the previous value, initially -1.
        if (milliseconds > 0)
            adDuration = milliseconds;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public JalvilixPlaybackOptions getJalvilixPlaybackOptions() {
        return playbackOptions;
    }

    public void setJalvilixPlaybackOptions(JalvilixPlaybackOptions opts) {
        playbackOptions = opts;
    }

    public boolean isVod() {
        return vod;
    }

    public String toString() {
        return "CP: isVod:" + vod + " isAd:" + isAd;
    }

    public boolean isVastAd() {
        return vastAd != null;
    }

    public VastAd getVast() {
        return vastAd;
    }

    public boolean isVpaidAd() {
        return isVastAd() && vastAd.isVpaidAd();
    }

    public String getCaptionUrl() {
        return captionUrl;
    }

    public void setCaptionUrl(String captionUrl) {
        this.captionUrl = captionUrl;
    }

    public Format getFormat() {
        return format;
    }

    private static Format parseFormat(String format) {
        if (format != null && format.length() > 0) {
            // M3U8 needs one of three exact names, ignoring case; dash and mp4 are case-sensitive
            // substring checks in that order, so "dash-mp4" gives DASH; null or empty gives NULL.
            if (format.equalsIgnoreCase("m3u8-variant") || format.equalsIgnoreCase("m3u8") || format.equalsIgnoreCase("application/x-mpegURL")) {
                return Format.M3U8;
            } else if (format.contains("dash")) {
                return Format.DASH;
            } else if (format.contains("mp4")) {
                return Format.MP4;
            }
        }
        return Format.NULL;
    }

    public static int comparePlayableFormats(String v1, String v2) {
        Format o1 = parseFormat(v1);
        Format o2 = parseFormat(v2);
        if (o1 == o2) {
            // When both formats match, m3u8-variant ranks above other spellings; if both are
            // m3u8-variant, the result is 1.
            if (v1.equalsIgnoreCase("m3u8-variant")) {
                return 1;
            } else if (v2.equalsIgnoreCase("m3u8-variant")) {
                return -1;
            }
            return 0;
        }
        // Example: "m3u8" against "mp4" gives 3 - 1 = 2; a positive result means the first format
        // has the higher priority.
        return o1.priority - o2.priority;

    }

    private class PlayURL {
        /**
         * Five minutes in milliseconds.
         */
        private final long failureTimeout = 300000L;
        private URL url;
        /**
         * -1 means the URL has never failed or its failure was cleared.
         */
        private long failedAt = -1;

        public PlayURL(URL url) {
            this.url = url;
            failedAt = -1L;
        }

        /**
         * Return true if failure timeout has not expired
         */
        public boolean isFailed() {
            // Example: failed at 1000 ms, it counts as failed until the clock reaches 301000 ms.
            return failedAt != -1L && failedAt + failureTimeout > System.currentTimeMillis();
        }

        public void setFailed(boolean failed) {

            if (false == failed) {
                failedAt = -1L;
            } else {
                failedAt = System.currentTimeMillis();
            }
        }
    }

    public enum Format {
        M3U8(3),
        DASH(2),
        MP4(1),
        NULL(0);

        int priority;

        Format(int priority) {
            this.priority = priority;
        }
    }
}
