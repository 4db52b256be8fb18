package com.cyrarex.linmedia.app.model.videostream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the additional info of a stream associated to a media item
 */
public class StreamViewInfoModel {
    @Expose @SerializedName(value = "event_id") private Integer eventId;
    @Expose @SerializedName(value = "broadcast_id") private Integer broadcastId;
    @Expose @SerializedName(value = "broadcast_created_at") private String broadcastCreatedAt;
    @Expose @SerializedName(value = "is_live") private Boolean isLive;
    @Expose @SerializedName(value = "stream_title") private String streamTitle;
    @Expose private List<Quality> qualities;
    @Expose @SerializedName(value = "thumbnail_url") private String thumbnailUrl;
    @Expose @SerializedName(value = "live_video_post_id") private Integer liveVideoPostId;
    @Expose @SerializedName(value = "active_stream") private Integer activeStream;
    @Expose @SerializedName(value = "play_url") private String playUrl;
    @Expose @SerializedName(value = "secure_play_url") private String securePlayUrl;
    @Expose @SerializedName(value = "m3u8_url") private String m3u8Url;
    @Expose @SerializedName(value = "secure_m3u8_url") private String secureM3u8Url;
    @Expose @SerializedName(value = "rtsp_url") private String rtspUrl;

    /**
     * Starts qualities empty for instances built directly; Gson may still set it to null from an
     * explicit JSON null.
     */
    public StreamViewInfoModel(){ qualities = new ArrayList<>(); }

    /**
     * Returns the event id associated with the stream if any
     * @return The eventId
     */
    public Integer getEventId() { return eventId; }

    /**
     * Returns a broadcast associated with the stream
     * @return The broadcast id
     */
    public Integer getBroadcastId() { return broadcastId; }

    /**
     * Returns the timestamp of the broadcast associated with the stream
     * @return the broadcast created at
     */
    public String getBroadcastCreatedAt() { return NullValueHandler.handle(broadcastCreatedAt); }

    /**
     * Returns if the streams live
     * @return is live
     */
    public Boolean getIsLive() {
        // Returns a boxed Boolean; unboxing a missing value throws NullPointerException.
        return isLive;
    }

    /**
     * Returns the title of the broadcast associated with the stream
     * @return the stream title
     */
    public String getStreamTitle() {
        return NullValueHandler.handle(streamTitle);
    }

    /**
     * A list of qualities
     * @return qualities
     */
    public List<Quality> getQualities() {
        return qualities;
    }

    /**
     * The thumbnail URL
     * @return  thumbnailUrl
     */
    public String getThumbnailUrl() { return NullValueHandler.handle(thumbnailUrl);   }

    /**
     * Returns the live video post id
     * @return liveVideoPostId
     */
    public Integer getLiveVideoPostId() {
        return liveVideoPostId;
    }

    /**
     * Returns the active stream id
     * @return activeStream
     */
    public Integer getActiveStream() {
        return activeStream;
    }

    /**
     * Returns the play URL
     * @return playUrl
     */
    public String getPlayUrl() {
        return NullValueHandler.handle(playUrl);
    }

    /**
     * Returns the secure play URL
     * @return securePlayUrl
     */
    public String getSecurePlayUrl() {
        return NullValueHandler.handle(securePlayUrl);
    }

    /**
     * Returns the URL of HLS streaming content
     * @return m3u8URl
     */
    public String getM3u8Url() {
        return NullValueHandler.handle(m3u8Url);
    }

    /**
     * The secure URL of HLS streaming content
     * @return secureM3u8Url
     */
    public String getSecureM3u8Url() {
        return NullValueHandler.handle(secureM3u8Url);
    }

    /**
     * Returns the RTSP url
     * @return rtspUrl
     */
    public String getRtspUrl() {
        return NullValueHandler.handle(rtspUrl);
    }
}
