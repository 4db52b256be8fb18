/*
 * Stand-in for the media engine embedded in the video SDK (com.jalvilix.androidsdk.mediaplayer,
 * not in the tree): a M3u8 source; the stand-in engine only needs its url.
 */
package com.jalvilix.androidsdk.mediaplayer.sources;

import android.content.Context;

public class M3u8DataSource implements RendererBuilder {
    private final String url;

    public M3u8DataSource(Context context, String userAgent, String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
