package com.cyrarex.linmedia.app.model.videostream;

import com.google.gson.annotations.Expose;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

/**
 * Represents the quality of a stream
 */
class Quality {

    @Expose
    private String name;
    @Expose
    private Integer bitrate;
    @Expose
    private Integer width;
    @Expose
    private Integer height;

    /**
     * Returns the name of the quality
     *
     * @return The name
     */
    public String getName() {
        return NullValueHandler.handle(name);
    }

    /**
     * Returns the bitrate of the stream
     *
     * @return The bitrate
     */
    public Integer getBitrate() {
        return bitrate;
    }

    /**
     * Returns the width of the stream
     *
     * @return The width
     */
    public Integer getWidth() {
        return width;
    }

    /**
     * Returns the height of the stream
     *
     * @return The height
     */
    public Integer getHeight() {
        return height;
    }
}
