/*
 * Volley's ImageLoader stores and fetches decoded bitmaps here by URL, and LruCache evicts the
 * least recently used ones once their total passes the limit.
 */
package com.cyrarex.linmedia.app.net;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for Volley's ImageLoader, sized to an eighth of the heap and counted in
 * kilobytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        // With a 256 MB heap this is 262144 / 8 = 32768 KB.
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // A 100 by 100 ARGB_8888 bitmap is 40000 bytes, counted as 39; the floor of 1 keeps
        // bitmaps under a kilobyte from counting as nothing.
        return Math.max(1, bitmap.getByteCount() / 1024);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
