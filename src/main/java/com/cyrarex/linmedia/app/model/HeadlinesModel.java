/*
 * Holds one headlines category page: a category id and name, a version, a type and its stories.
 * Gson fills it from JSON, and it can be passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: id, name,
 * version, stories, type. Reordering one side alone shifts every later value.
 */
package com.cyrarex.linmedia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.model.storyblog.MultiStoryModel;
import com.cyrarex.linmedia.app.navigation.MediaItem;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.util.ArrayList;

public class HeadlinesModel extends MediaItem implements Parcelable {

    @SerializedName("category_id")
    @Expose
    int categoryId;

    @SerializedName("category_name")
    @Expose
    String categoryName;

    @SerializedName("ntversion")
    @Expose
    String ntVersion;

    @SerializedName("stories")
    @Expose
    ArrayList<MultiStoryModel> storyList;

    @SerializedName("type")
    @Expose
    String type;

    /**
     * Index of the hero story in storyList; getHeroStoryGuid reads the same index 0.
     */
    public static final int HERO_STORY_POSITION = 0;

    public HeadlinesModel() {
    }

    protected HeadlinesModel(Parcel in) {
        categoryId = in.readInt();
        categoryName = in.readString();
        ntVersion = in.readString();
        // In a freshly built object storyList is still null here, and readTypedList fills the list
        // it is given, so one is created first.
        if (storyList == null) {
            storyList = new ArrayList<MultiStoryModel>();
        }
        in.readTypedList(storyList, MultiStoryModel.CREATOR);
        type = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(categoryId);
        dest.writeString(categoryName);
        dest.writeString(ntVersion);
        // A null storyList is written as a count of -1, and readTypedList then adds nothing, so it
        // returns as an empty list.
        dest.writeTypedList(storyList);
        dest.writeString(type);
    }

    public static final Parcelable.Creator<HeadlinesModel> CREATOR = new Parcelable.Creator<HeadlinesModel>() {
        @Override
        public HeadlinesModel createFromParcel(Parcel in) {
            return new HeadlinesModel(in);
        }

        @Override
        public HeadlinesModel[] newArray(int size) {
            return new HeadlinesModel[size];
        }
    };

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return NullValueHandler.handle(categoryName);
    }

    public String getNtVersion() {
        return NullValueHandler.handle(ntVersion);
    }

    public ArrayList<MultiStoryModel> getStoryList() {
        return storyList;
    }

    public void setStoryList(ArrayList<MultiStoryModel> storyList) {
        this.storyList = storyList;
    }

    public String getType() {
        return NullValueHandler.handle(type);
    }

    /**
     * Requires a non-null storyList because size() is called on it. An empty list leaves guid
     * null, which is handed to NullValueHandler.handle.
     */
    public String getHeroStoryGuid() {
        String guid = null;
        if (storyList.size() > 0) {
            guid = storyList.get(0).getGuid();
        }
        return NullValueHandler.handle(guid);
    }
}
