/*
 * Holds one navigation entry read from JSON by Gson, with each @SerializedName key mapped onto a
 * field, plus three fields that only code fills: a local image id, a child list and a linked
 * MediaItem. Every String getter returns its field passed through NullValueHandler.handle. The
 * list, MediaItem and image-id getters return the stored reference directly. NavigationFlatModel
 * matches entries on these strings with equals, so the getters decide what those comparisons see.
 */
package com.cyrarex.linmedia.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.navigation.MediaItem;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.util.ArrayList;

public class MenuItemModel extends MediaItem {


    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("category_id")
    @Expose
    protected String categoryId;

    @SerializedName("category_name")
    @Expose
    private String categoryName;

    @SerializedName("category_parent")
    @Expose
    private String categoryParent;

    @SerializedName("level")
    @Expose
    private String level;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("ntlink")
    @Expose
    private String ntLink;

    @SerializedName("link")
    @Expose
    private String link;

    @SerializedName("ad_zone")
    @Expose
    private String adZone;

    /**
     * A primitive, so it reads false when the JSON omits the key.
     */
    @SerializedName("sponsored")
    @Expose
    private boolean sponsored;

    private Integer localImageId = null;

    /**
     * Only the String constructor and setSubNavItems assign this, so an instance built any other
     * way holds null here until it is set.
     */
    private ArrayList<MenuItemModel> subNavItems;
    private MediaItem mediaItem;

    /**
     * Builds an entry in code from just a display name; the child list starts empty so entries can
     * be added to it straight away.
     */
    public MenuItemModel(String name) {
        categoryName = name;
        subNavItems = new ArrayList<>();
    }

    public String getImage() {
        return NullValueHandler.handle(image);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategoryId() {
        return NullValueHandler.handle(categoryId);
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return NullValueHandler.handle(categoryName);
    }

    public String getCategoryParent() {
        return NullValueHandler.handle(categoryParent);
    }

    public void setCategoryParent(String categoryParent) {
        this.categoryParent = categoryParent;
    }

    public String getLevel() {
        return NullValueHandler.handle(level);
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLink() {
        return NullValueHandler.handle(link);
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getNtLink() {
        return NullValueHandler.handle(ntLink);
    }

    public String getType() {
        return NullValueHandler.handle(type);
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<MenuItemModel> getSubNavItems() {
        return subNavItems;
    }

    public void setSubNavItems(ArrayList<MenuItemModel> subNavItems) {
        this.subNavItems = subNavItems;
    }

    public MediaItem getMediaItem() {
        return mediaItem;
    }

    public void setMediaItem(MediaItem mediaItem) {
        this.mediaItem = mediaItem;
    }

    public String getAdZone() {
        return NullValueHandler.handle(adZone);
    }

    public boolean isSponsored() {
        return sponsored;
    }


    public Integer getLocalImageId() {
        return localImageId;
    }

    public void setLocalImageId(Integer localImageId) {
        this.localImageId = localImageId;
    }
}
