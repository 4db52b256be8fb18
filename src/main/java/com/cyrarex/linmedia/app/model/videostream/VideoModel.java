package com.cyrarex.linmedia.app.model.videostream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.model.ImageModel;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

/**
 * Gson model of one video entry in a category list.
 */
public class VideoModel {
    // Thumbnail URL of the video
    @Expose @SerializedName(value="thumbnail") private String thumbnail;
    // Title of the video
    @Expose @SerializedName(value="title") private String title;
    @Expose @SerializedName(value="video") private String video;
    @Expose @SerializedName(value="headline") private String headline;
    @Expose @SerializedName(value="storyAbstract") private String storyAbstract;
    /**
     * Returned as is, so it may be null, while the string getters never return null.
     */
    @Expose @SerializedName(value="image") private ImageModel image;

    /**
     * @return The headline
     */
    public String getHeadline() { return NullValueHandler.handle(headline); }

    /**
     * @return The image model
     */
    public ImageModel getImage() { return image; }

    /**
     * @return The storyAbstract
     */
    public String getStoryAbstract() { return NullValueHandler.handle(storyAbstract); }

    /**
     * @return The thumbnail URL of the video
     */
    public String getThumbnail() { return NullValueHandler.handle(thumbnail); }

    /**
     * @return The title of the video
     */
    public String getTitle() { return NullValueHandler.handle(title); }

    /**
     * @return The video
     */
    public String getVideo() { return NullValueHandler.handle(video); }
}
