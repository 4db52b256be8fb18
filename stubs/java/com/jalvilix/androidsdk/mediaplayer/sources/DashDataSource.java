/*
 * Stand-in for the media engine embedded in the video SDK (com.jalvilix.androidsdk.mediaplayer,
 * not in the tree): a Dash source; the stand-in engine only needs its url.
 */
package com.jalvilix.androidsdk.mediaplayer.sources;

import android.content.Context;

public class DashDataSource implements RendererBuilder {
    private final String url;

    public DashDataSource(Context context, String userAgent, String url, DashManifestParser parser) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
