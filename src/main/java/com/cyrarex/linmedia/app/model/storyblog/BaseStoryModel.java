/*
 * Holds the fields common to story records, filled from JSON through Gson key mappings or rebuilt
 * from an Android Parcel, and exposes them through ArticleInterface. Most string getters pass
 * values through NullValueHandler.handle, while the epochs, image and style list come back as
 * stored. Subclasses supply getVideo and append their own fields after the base fields in the
 * parcel.
 */
package com.cyrarex.linmedia.app.model.storyblog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.model.ImageModel;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseStoryModel implements Parcelable, ArticleInterface, Serializable {
    @Expose @SerializedName(value = "editdate") String editDate;
    @Expose String story;
    @Expose @SerializedName(value = "pubepoch") long pubEpoch;
    @Expose @SerializedName(value = "editepoch") long editEpoch;
    @Expose @SerializedName(value = "byline") String byline;
    @Expose @SerializedName(value = "guid") String guid;
    @Expose @SerializedName(value = "title") String title;
    @Expose @SerializedName(value = "headline") String headline;
    @Expose @SerializedName(value = "storyAbstract") String storyAbstract;
    @SerializedName(value = "css_style") ArrayList<String> cssStyle;
    @Expose @SerializedName(value = "image") ImageModel image;
    // Index of where the story should be placed within the list of full stories
    @Expose @SerializedName(value = "index") int index;
    @Expose @SerializedName(value = "pubdate") String pubDate;
    @Expose @SerializedName(value = "link") String link;
    @SerializedName(value = "video_thumbnail") String videoThumbnail;
    /**
     * Defaults to -1 until setCategoryId runs; categoryIdSet records whether it has been set, so a
     * value of -1 alone does not show which case applies.
     */
    private int categoryId = -1;
    private boolean categoryIdSet = false;

    /**
     * Reads fields in exactly the order writeToParcel writes them, from story through
     * categoryIdSet; reordering either side misaligns every later read. A null Parcel leaves every
     * field at its default, so categoryId stays -1 and categoryIdSet false. cssStyle and
     * videoThumbnail are not in the sequence and stay null after unparceling.
     */
    protected BaseStoryModel(Parcel in) {
        if(in != null){
            story = in.readString();
            byline = in.readString();
            editDate = in.readString();
            editEpoch = in.readLong();
            guid = in.readString();
            title = in.readString();
            headline = in.readString();
            image = in.readParcelable(ImageModel.class.getClassLoader());
            index = in.readInt();
            link = in.readString();
            pubDate = in.readString();
            pubEpoch = in.readLong();
            storyAbstract = in.readString();
            categoryId = in.readInt();
            // The flag travels as one byte: it is written as 1 or 0, and any nonzero byte reads
            // back as true.
            categoryIdSet = in.readByte() != 0;
        }
    }

    /**
     * Example: a new instance returns false with getCategoryId giving -1; after setCategoryId(-1)
     * it returns true while the id is still -1.
     */
    public boolean hasCategoryId(){
        return categoryIdSet;
    }

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    /**
     * Marks the id as set even when the value equals the -1 default.
     */
    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
        this.categoryIdSet = true;
    }

    @Override
    public String getStory() {
        return NullValueHandler.handle(story);
    }

    @Override
    public String getByline() {
        return NullValueHandler.handle(byline);
    }

    @Override
    public String getEditDate() { return NullValueHandler.handle(editDate); }

    @Override
    public long getEditEpoch() { return editEpoch; }

    @Override
    public String getGuid() {
        return NullValueHandler.handle(guid);
    }

    @Override
    public String getTitle() {
        return NullValueHandler.handle(title);
    }

    @Override
    public ImageModel getImage() { return image; }

    public int getIndex(){
        return index;
    }

    @Override
    public String getLink(){
        return NullValueHandler.handle(link);
    }

    @Override
    public String getPubDate(){
        return NullValueHandler.handle(pubDate);
    }

    @Override
    public long getPubEpoch(){
        return pubEpoch;
    }

    @Override
    public String getStoryAbstract() {
        return NullValueHandler.handle(storyAbstract);
    }

    @Override
    public String getHeadline() {
        return NullValueHandler.handle(headline);
    }

    @Override
    public ArrayList<String> getCssStyle() {
        return cssStyle;
    }

    @Override
    public String getVideoThumbnail() { return videoThumbnail; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(story);
        dest.writeString(byline);
        dest.writeString(editDate);
        dest.writeLong(editEpoch);
        dest.writeString(guid);
        dest.writeString(title);
        dest.writeString(headline);
        dest.writeParcelable(image, flags);
        dest.writeInt(index);
        dest.writeString(link);
        dest.writeString(pubDate);
        dest.writeLong(pubEpoch);
        dest.writeString(storyAbstract);
        dest.writeInt(categoryId);
        dest.writeByte((byte) (categoryIdSet ? 1 : 0));
    }

    @Override
    public abstract String getVideo();
}
