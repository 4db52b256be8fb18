/*
 * The delegate that VideoPlayerPlugin hands to PlayerPlugin. A host subclasses it, and it stays
 * abstract because the info getters are left for the host to implement.
 */
package com.adobe.primetime.va.plugins.videoplayer;

import com.adobe.primetime.va.ErrorInfo;
import com.adobe.primetime.va.PlayerDelegate;

/**
 * The newer API's player delegate: the host answers the info getters; errors and the end of a
 * video's tracking need no answer and are ignored unless overridden.
 */
public abstract class VideoPlayerPluginDelegate implements PlayerDelegate {

    @Override
    public void onError(ErrorInfo errorInfo) {
    }

    @Override
    public void onVideoUnloaded() {
    }
}
