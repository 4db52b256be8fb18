/*
 * Gson data holder for one stream source entry: its SerializedName annotations map snake_case JSON
 * keys such as cdn_id and embed_url onto camelCase fields, and the getters return those values
 * unchanged. Numeric fields use boxed Integer, so a key missing from the JSON leaves the field
 * null rather than 0, and callers check before unboxing.
 */
package com.cyrarex.linmedia.app.model.videostream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JalvilixModel {

    @SerializedName("cdn_id")
    @Expose
    private Integer cdnId;
    @SerializedName("cdn_name")
    @Expose
    private String cdnName;
    @SerializedName("embed_url")
    @Expose
    private String embedUrl;
    @SerializedName("src_image_url")
    @Expose
    private String previewImageUrl;
    @SerializedName("src_logo_url")
    @Expose
    private String previewLogoUrl;
    @Expose
    private Integer height;
    @Expose
    private Integer kbps;
    @Expose
    private String format;
    @SerializedName("format_name")
    @Expose
    private String formatName;
    @Expose
    private String protocol;
    @Expose
    private Integer width;
    @SerializedName("channel_id")
    @Expose
    private String channelId;

    /**
     * @return The cdnId
     */
    public Integer getCdnId() {
        // Returns null when cdn_id is absent; unboxing it into an int would then throw
        // NullPointerException.
        return cdnId;
    }

    /**
     *
     * @return The cdnName
     */
    public String getCdnName() { return cdnName; }

    /**
     * @return The embedUrl
     */
    public String getEmbedUrl(){return embedUrl; }

    /**
     *
     * @return The format
     */
    public String getFormat() {
        return format;
    }

    /**
     *
     * @return The formatName
     */
    public String getFormatName() {
        return formatName;
    }

    /**
     *
     * @return The height
     */
    public Integer getHeight() {
        return height;
    }

    /**
     *
     * @return The kbps
     */
    public Integer getKbps() {
        return kbps;
    }

    /**
     *
     * @return The protocol
     */
    public String getProtocol() {
        return protocol;
    }

    /**
     *
     * @return The width
     */
    public Integer getWidth() {
        return width;
    }

    /**
     *
     * @return The channelId
     */
    public String getChannelId() {
        // Kept as a String, unlike the numeric cdnId, so no numeric parsing happens here.
        return channelId;
    }

    /**
     *
     * @return
     * The previewLogoUrl
     */
    public String getPreviewLogoUrl() {
        // Returns the value read from src_logo_url, not from a key named previewLogoUrl.
        return previewLogoUrl;
    }

}
