/*
 * Provides two process-wide Volley image loaders on the application's request queue. Each is built
 * on its first request and reused afterwards. The default loader keeps bitmaps in a
 * BitmapLruCache. The cache-free loader uses an in-memory cache that stores nothing and never
 * hits, so every load it serves goes through the queue.
 */
package com.cyrarex.linmedia.app.net;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;
import com.cyrarex.linmedia.app.LinMediaApplication;

public class ImageCache {

    private static ImageLoader defaultImageLoader = null;

    private static ImageLoader nonCacheingLoader = null;
    private static final int MAX_L2_CACHE_SIZE = 10 * 1024 * 1024;//10 MB
    private static final int MAX_IMAGE_CACHE_ENTIRES = 100;

    public static ImageLoader getCacheFreeLoader() {
        if (nonCacheingLoader == null) {
            nonCacheingLoader = new ImageLoader(LinMediaApplication.getInstance().getVolleyQueue(), new ImageLoader.ImageCache() {
                @Override
                public void putBitmap(String url, Bitmap bitmap) {}
                @Override
                public Bitmap getBitmap(String url) {return null;}
            });
        }
        return nonCacheingLoader;
    }

    public static ImageLoader getDefaultImageLoader() {
        if (defaultImageLoader == null) {
            defaultImageLoader = new ImageLoader(LinMediaApplication.getInstance().getVolleyQueue(), new BitmapLruCache());
        }
        return defaultImageLoader;
    }

}
