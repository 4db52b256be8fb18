/*
 * Static helper with no state that joins playlist references onto the playlist's own URL.
 */
package com.jalvilix.androidsdk.mediaplayer.util;

import java.net.URI;

/**
 * Resolves playlist entries against the URL of the playlist that lists them.
 */
public final class UrlResolver {

    private UrlResolver() {
    }

    /**
     * Resolves a relative reference as RFC 3986 does, e.g. "low/index.m3u8" against
     * "http://host/live/master.m3u8" gives "http://host/live/low/index.m3u8".
     */
    public static URI resolve(String baseUrl, String reference) {
        // URI.create throws IllegalArgumentException on a malformed base.
        URI base = URI.create(baseUrl);
        // URI.resolve joins a base with an empty path straight onto the host ("http://hosta.m3u8").
        if (base.getRawAuthority() != null && base.getRawPath().isEmpty()) {
            base = base.resolve("/");
        }
        return base.resolve(reference.trim());
    }
}
