/*
 * Stores values the host sets in fields and exposes them by key through BasePlugin.resolveData,
 * using the map form of _dataResolver. configure sets the channel and the library-wide debug flag,
 * and the three setters can replace metadata at any time.
 */
package com.adobe.primetime.va.plugins.aa;

import com.adobe.primetime.core.Logger;
import com.adobe.primetime.core.plugin.BasePlugin;
import com.adobe.primetime.core.radio.ICallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Plugin registered as "adobe-analytics": it holds the channel and the host's video, ad and chapter
 * metadata, and answers them to the other plugins as "channel", "video_metadata", "ad_metadata"
 * and "chapter_metadata". Other keys (report suite, visitor ids) are not known here and resolve to
 * null.
 */
public class AdobeAnalyticsPlugin extends BasePlugin {

    private static final String NAME = "adobe-analytics";

    private String _channel;
    private HashMap _videoMetadata;
    private HashMap _adMetadata;
    private HashMap _chapterMetadata;

    public AdobeAnalyticsPlugin(AdobeAnalyticsPluginDelegate delegate) {
        super(NAME);

        // Each callback reads its field when called, not when registered, so requests see values
        // that were set later.
        final Map<String, ICallback> fnMap = new HashMap<>();
        fnMap.put("channel", new ICallback() {
            @Override
            public Object call(Object o) {
                return _channel;
            }
        });
        fnMap.put("video_metadata", new ICallback() {
            @Override
            public Object call(Object o) {
                return _videoMetadata;
            }
        });
        fnMap.put("ad_metadata", new ICallback() {
            @Override
            public Object call(Object o) {
                return _adMetadata;
            }
        });
        fnMap.put("chapter_metadata", new ICallback() {
            @Override
            public Object call(Object o) {
                return _chapterMetadata;
            }
        });
        _dataResolver = fnMap;
    }

    /**
     * Debug logging is library-wide, so this turns it on or off for every part.
     */
    public void configure(AdobeAnalyticsPluginConfig config) {
        // Replaces any earlier channel. A null channel is stored as null, and Heartbeat.configure
        // then leaves the plugin config's channel as it was.
        _channel = config.channel;
        Logger.enable(config.debugLogging);
    }

    public String getChannel() {
        return _channel;
    }

    /**
     * Null clears the metadata.
     */
    public synchronized void setVideoMetadata(HashMap metadata) {
        // Keeps the caller's map itself, so later changes the host makes to that map show up in
        // answers.
        _videoMetadata = metadata;
    }

    public synchronized void setAdMetadata(HashMap metadata) {
        // Same rule as setVideoMetadata: the map is kept, not copied.
        _adMetadata = metadata;
    }

    public synchronized void setChapterMetadata(HashMap metadata) {
        _chapterMetadata = metadata;
    }
}
