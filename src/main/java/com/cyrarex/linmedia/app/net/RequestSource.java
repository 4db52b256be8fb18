package com.cyrarex.linmedia.app.net;

/**
 * Lets you identify where the request originated from.
 */
public interface RequestSource {
    /**
     * Cancels pending Volley requests that carry this source's tag.
     */
    void clearRequests();
    String getVolleyTag();
}
