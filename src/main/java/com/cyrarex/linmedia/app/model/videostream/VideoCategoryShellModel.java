package com.cyrarex.linmedia.app.model.videostream;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

/**
 * One entry of a video category list: the id and name of a category whose videos are fetched
 * separately.
 */
public class VideoCategoryShellModel {

    @Expose @SerializedName(value="category_id") private String categoryId;
    @Expose @SerializedName(value="name") private String name;

    /**
     * @return The category id
     */
    public String getCategoryId() { return NullValueHandler.handle(categoryId); }

    /**
     * @return The category name
     */
    public String getName() { return NullValueHandler.handle(name); }
}
