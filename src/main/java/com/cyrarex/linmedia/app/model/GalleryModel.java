/*
 * Gson model for a photo gallery: a category id, a title object, an image list, a type and a
 * version, all extending MediaItem. String getters pass values through NullValueHandler.handle.
 * getGalleryTitle and getImages return the parsed objects directly, so either may be null when its
 * key is missing.
 */
package com.cyrarex.linmedia.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.navigation.MediaItem;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.util.ArrayList;

public class GalleryModel extends MediaItem {

    @SerializedName("category_id")
    @Expose
    private String categoryId;

    @SerializedName("gallery")
    @Expose
    private GalleryTitleModel galleryTitle;

    @SerializedName("images")
    @Expose
    private ArrayList<GalleryImageModel> images;

    @SerializedName("ntversion")
    @Expose
    private String ntVersion;

    @SerializedName("type")
    @Expose
    private String type;

    public String getCategoryId() {
        return NullValueHandler.handle(categoryId);
    }

    public GalleryTitleModel getGalleryTitle() {
        return galleryTitle;
    }

    /**
     * Returns the model's own list, not a copy made here; a caller's edits change this gallery.
     */
    public ArrayList<GalleryImageModel> getImages() {
        return images;
    }

    public String getNtVersion() {
        return NullValueHandler.handle(ntVersion);
    }

    public String getType() {
        return NullValueHandler.handle(type);
    }

    /**
     * This is a non-static inner class, so every instance needs an enclosing GalleryModel, and
     * constructing one in code requires galleryInstance.new GalleryImageModel().
     */
    public class GalleryImageModel extends MediaItem {
        @SerializedName("image_id")
        @Expose
        private String imageId;

        @SerializedName("short_title")
        @Expose
        private String shortTitle;

        @SerializedName("thumb")
        @Expose
        private String thumb;

        @SerializedName("title")
        @Expose
        private String title ;

        @SerializedName("url")
        @Expose
        private String url;

        public String getImageId() {
            return NullValueHandler.handle(imageId);
        }

        public String getShortTitle() {
            return NullValueHandler.handle(shortTitle);
        }

        public String getThumb() {
            return NullValueHandler.handle(thumb);
        }

        public String getTitle() {
            return NullValueHandler.handle(title);
        }

        public String getUrl() {
            return NullValueHandler.handle(url);
        }
    }

    /**
     * Also a non-static inner class tied to an enclosing GalleryModel; it carries only the title,
     * read through NullValueHandler.handle.
     */
    public class GalleryTitleModel extends MediaItem {
        @SerializedName("title")
        @Expose
        private String title;

        public String getTitle() {
            return NullValueHandler.handle(title);
        }
    }
}
