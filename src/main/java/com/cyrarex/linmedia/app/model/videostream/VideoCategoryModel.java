package com.cyrarex.linmedia.app.model.videostream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.util.ArrayList;

/**
 * A model of a video category.
 *
 * A video category is a list of videos that show up in a particular category.
 */
public class VideoCategoryModel {

    @Expose @SerializedName(value="category_id") private String categoryId;
    @Expose @SerializedName(value="type") private String type;
    /**
     * No default list, so getVideos returns null when "videos" is absent.
     */
    @Expose @SerializedName(value="videos") private ArrayList<VideoModel> videos;

    /**
     * Returns the category id
     * @return The category id
     */
    public String getCategoryId() { return NullValueHandler.handle(categoryId); }

    /**
     * Returns type of media item
     * @return The type of media item
     */
    public String getType() { return NullValueHandler.handle(type); }

    /**
     * Returns a list of videos for the given category id
     * @return A list of videos
     */
    public ArrayList<VideoModel> getVideos() { return videos; }
}
