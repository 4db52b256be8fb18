/*
 * Stand-in for the media engine embedded in the video SDK (com.jalvilix.androidsdk.mediaplayer,
 * not in the tree): a Mp4 source; the stand-in engine only needs its url.
 */
package com.jalvilix.androidsdk.mediaplayer.sources;

import android.content.Context;
import android.net.Uri;

public class Mp4DataSource implements RendererBuilder {
    private final String url;

    public Mp4DataSource(Context context, String userAgent, Uri uri) {
        this.url = uri.toString();
    }

    @Override
    public String getUrl() {
        return url;
    }
}
