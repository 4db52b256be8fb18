/*
 * Wraps PlayerPlugin so that a host drives tracking through explicit calls. Each tracking call
 * checks _canProcess before it triggers its event. When that check fails, the call is dropped, not
 * queued. The callback form of completion first runs the plain trackComplete from the parent, then
 * notifies the host.
 */
package com.adobe.primetime.va.plugins.videoplayer;

import com.adobe.primetime.core.Logger;
import com.adobe.primetime.core.radio.ICallback;
import com.adobe.primetime.va.plugins.player.PlayerPlugin;

/**
 * The newer API's player plugin: the host tracks through it directly. Unlike PlayerPlugin, loading
 * a video and starting its session are two calls, and completion can call the host back.
 */
public class VideoPlayerPlugin extends PlayerPlugin {

    public VideoPlayerPlugin(VideoPlayerPluginDelegate delegate) {
        super(delegate);
    }

    /**
     * Debug logging is library-wide, so this turns it on or off for every part.
     */
    public void configure(VideoPlayerPluginConfig config) {
        Logger.enable(config.debugLogging);
    }

    @Override
    public void trackVideoLoad() {
        // When _canProcess is false, the load is dropped without a trace: nothing is logged or
        // kept for later.
        if (_canProcess()) {
            _trigger(VIDEO_LOAD, null);
        }
    }

    public void trackSessionStart() {
        if (_canProcess()) {
            _trigger(VIDEO_START, null);
        }
    }

    /**
     * Tracks the completion, then calls the callback (null data) so the host can go on, whether or
     * not the plugin could track it.
     */
    public void trackComplete(ICallback callback) {
        trackComplete();
        if (callback != null) {
            callback.call(null);
        }
    }
}
