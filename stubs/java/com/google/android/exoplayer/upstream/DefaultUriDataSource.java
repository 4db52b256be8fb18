// Stand-in for ExoPlayer 1.x com.google.android.exoplayer.upstream.DefaultUriDataSource (only
// ExoPlayer 2 is served): where a source reads its media from; the renderer stand-in reads over HTTP
// with the data source's user agent.
package com.google.android.exoplayer.upstream;

import android.content.Context;

public class DefaultUriDataSource {

    public final String userAgent;

    /**
     * The context is ignored here, while ExoPlayer's class uses it to read asset and content URIs.
     */
    public DefaultUriDataSource(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}
