/*
 * Holds a caption and the URLs of one image at four sizes. Gson fills it, or the single-URL
 * constructor does. It can travel through a Parcel or through Java serialization. getUrl chooses
 * one URL by preference from the raw fields rather than through the handled getters.
 */
package com.cyrarex.linmedia.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.io.Serializable;

public class ImageModel implements Parcelable, Serializable {
    @SerializedName("caption")
    @Expose
    String caption;

    @SerializedName("large")
    @Expose
    String largeUrl;

    @SerializedName("max")
    @Expose
    String maxUrl;

    @SerializedName("medium")
    @Expose
    String mediumUrl;

    @SerializedName("small")
    @Expose
    String smallUrl;

    public ImageModel() {
    }


    /**
     * One URL serves all four sizes, and caption stays null.
     */
    public ImageModel(String image) {
    	smallUrl = image;
    	mediumUrl = image;
    	largeUrl = image;
    	maxUrl = image;
    }
    
	public String getCaption() {
        return NullValueHandler.handle(caption);
    }

    public String getLargeUrl() {
        return NullValueHandler.handle(largeUrl);
    }

    public String getMaxUrl() {
        return NullValueHandler.handle(maxUrl);
    }

    public String getMediumUrl() {
        return NullValueHandler.handle(mediumUrl);
    }

    public String getSmallUrl() {
        return NullValueHandler.handle(smallUrl);
    }

    /**
     * Returns the first non-empty url of max, large and small, falling back to medium.
     */
    public String getUrl() {
        // Empty strings are skipped like null: with max "" and large "a.jpg", this returns
        // "a.jpg". Medium is the last resort and is returned raw, so if all four are null the
        // result is null.
        if ((maxUrl != null) &&  (maxUrl.length() > 0)) {
            return maxUrl;
        } else if ((largeUrl != null) && (largeUrl.length() > 0)) {
            return largeUrl;
        } else if ((smallUrl != null) && (smallUrl.length() > 0)) {
            return smallUrl;
        } else {
            return mediumUrl;
        }
    }

    /**
     * Reads in the order writeToParcel writes: caption, large, max, medium, small. Changing the
     * order on only one side shifts the URLs into the wrong fields.
     */
    protected ImageModel(Parcel in) {
        caption = in.readString();
        largeUrl = in.readString();
        maxUrl = in.readString();
        mediumUrl = in.readString();
        smallUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(caption);
        dest.writeString(largeUrl);
        dest.writeString(maxUrl);
        dest.writeString(mediumUrl);
        dest.writeString(smallUrl);
    }

    public static final Creator<ImageModel> CREATOR = new Creator<ImageModel>() {
        @Override
        public ImageModel createFromParcel(Parcel in) {
            return new ImageModel(in);
        }

        @Override
        public ImageModel[] newArray(int size) {
            return new ImageModel[size];
        }
    };
}
