// Stand-in for com.nielsen.app.sdk.AppSdk (Nielsen App SDK, not served by any registry). Plain,
// no network: it checks the app info JSON it is made with (valid when it parses and names an app
// id), and keeps the measurement state, last channel, metadata, ID3 tag, playhead and opt-out.
package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class AppSdk {

    /** The URL the opt-out page ends at when the user opts out ("...://0" opts back in). */
    private static final String OPT_OUT_URL = "nielsenappsdk://1";

    private final boolean valid;
    private boolean playing;
    private boolean optedOut;
    private String lastChannelInfo;
    private String lastMetadata;
    private String lastId3;
    private long playheadPosition = -1;

    public AppSdk(Context context, String appInfo, IAppNotifier notifier) {
        // The context only has to be non-null and the notifier is dropped, so onAppSdkEvent is
        // never called; the Nielsen SDK reports its events to the app through that notifier.
        this.valid = context != null && hasAppId(appInfo);
    }

    private static boolean hasAppId(String appInfo) {
        try {
            JSONObject info = new JSONObject(appInfo);
            for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (key.equalsIgnoreCase("appid") && info.optString(key).length() > 0) {
                    return true;
                }
            }
        } catch (JSONException | NullPointerException e) {
            return false;
        }
        return false;
    }

    public boolean isValid() {
        return valid;
    }

    public synchronized void play(String channelInfo) {
        if (valid) {
            lastChannelInfo = channelInfo;
            playing = true;
        }
    }

    public synchronized void loadMetadata(String metadata) {
        if (valid) {
            lastMetadata = metadata;
        }
    }

    public synchronized void sendID3(String id3) {
        if (valid && playing) {
            lastId3 = id3;
        }
    }

    public synchronized void setPlayheadPosition(long position) {
        if (valid && playing) {
            playheadPosition = position;
        }
    }

    public synchronized void stop() {
        playing = false;
    }

    /** The web page that lets the user opt out; none offline, so null. */
    public String userOptOutURLString() {
        // The Nielsen SDK gives the address of its opt-out web page here; this stub always gives
        // null.
        return null;
    }

    /** Takes the URL the opt-out page ended at: "nielsenappsdk://1" opts out, "...://0" back in. */
    public synchronized boolean userOptOut(String url) {
        if (url == null || !url.startsWith("nielsenappsdk://")) {
            return false;
        }
        optedOut = OPT_OUT_URL.equals(url);
        return true;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized boolean isOptedOut() {
        return optedOut;
    }

    public synchronized String getLastChannelInfo() {
        return lastChannelInfo;
    }

    public synchronized String getLastMetadata() {
        return lastMetadata;
    }

    public synchronized String getLastId3() {
        return lastId3;
    }

    public synchronized long getPlayheadPosition() {
        return playheadPosition;
    }
}
