// Stand-in for com.google.android.gms.cast.MediaInfo (play-services-cast is served only from
// 18.1.0, which needs androidx and does not mix with gms 8.4.0): the description of the media to
// load on a cast device, with its Builder and stream type constants.
package com.google.android.gms.cast;

import org.json.JSONObject;

public final class MediaInfo {

    public static final int STREAM_TYPE_INVALID = -1;
    public static final int STREAM_TYPE_NONE = 0;
    public static final int STREAM_TYPE_BUFFERED = 1;
    public static final int STREAM_TYPE_LIVE = 2;

    /**
     * Only these four values are kept, unlike the Cast SDK's MediaInfo, which also holds metadata,
     * a stream duration and media tracks.
     */
    private final String contentId;
    private final int streamType;
    private final String contentType;
    private final JSONObject customData;

    private MediaInfo(Builder builder) {
        contentId = builder.contentId;
        streamType = builder.streamType;
        contentType = builder.contentType;
        customData = builder.customData;
    }

    public String getContentId() {
        return contentId;
    }

    public int getStreamType() {
        return streamType;
    }

    public String getContentType() {
        return contentType;
    }

    public JSONObject getCustomData() {
        return customData;
    }

    public static class Builder {
        private final String contentId;
        private int streamType = STREAM_TYPE_INVALID;
        private String contentType;
        private JSONObject customData;

        public Builder(String contentId) {
            if (contentId == null || contentId.isEmpty()) {
                throw new IllegalArgumentException("Content ID cannot be empty");
            }
            this.contentId = contentId;
        }

        public Builder setStreamType(int streamType) {
            if (streamType < STREAM_TYPE_INVALID || streamType > STREAM_TYPE_LIVE) {
                throw new IllegalArgumentException("invalid stream type");
            }
            this.streamType = streamType;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder setCustomData(JSONObject customData) {
            this.customData = customData;
            return this;
        }

        /** The media info; a stream type and a content type must have been set. */
        public MediaInfo build() {
            if (streamType == STREAM_TYPE_INVALID) {
                throw new IllegalArgumentException("a valid stream type must be specified");
            }
            if (contentType == null || contentType.isEmpty()) {
                throw new IllegalArgumentException("content type cannot be null or empty");
            }
            return new MediaInfo(this);
        }
    }
}
