package com.cyrarex.linmedia.app.model.videostream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.navigation.MediaItem;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.util.ArrayList;

/**
 * A media item holding a list of video categories
 */
public class VideoCategoryListModel extends MediaItem {

    @Expose @SerializedName(value="category_id") private String categoryId;
    @Expose @SerializedName(value="type") private String type;
    /**
     * Null when the JSON has no video_categories; no empty default is given.
     */
    @Expose @SerializedName(value="video_categories") private ArrayList<VideoCategoryShellModel> videoCategoryShells;

    /**
     * @return The category id
     */
    public String getCategoryId() { return NullValueHandler.handle(categoryId); }

    /**
     * @return Type of media item
     */
    public String getType() { return NullValueHandler.handle(type); }

    /**
     * @return A list of the video categories
     */
    public ArrayList<VideoCategoryShellModel> getVideoCategoryShells() { return videoCategoryShells; }
}
