/*
 * Gson fills the three video fields from the story JSON, and the Parcel constructor and
 * writeToParcel carry them after the fields BaseStoryModel writes, so a story passed between
 * screens keeps all three videos.
 */
package com.cyrarex.linmedia.app.model.storyblog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

/**
 * A full story as served alone (story detail, weather landing), with its video in a low and a high
 * quality besides the default one.
 */
public class SingleStoryModel extends BaseStoryModel {
    @Expose @SerializedName(value = "video") String video;
    @Expose @SerializedName(value = "low_video") String lowVideo;
    @Expose @SerializedName(value = "high_video") String highVideo;

    @Override
    public String getVideo() { return NullValueHandler.handle(video); }

    /**
     * Only getVideo passes its field through NullValueHandler; the low and high getters return
     * theirs as stored, which is null when the JSON lacks the key.
     */
    @Override
    public String getLowVideo() { return lowVideo; }

    @Override
    public String getHighVideo() { return highVideo; }

    /**
     * The base fields are read first, then the three videos, mirroring writeToParcel.
     */
    protected SingleStoryModel(Parcel in) {
        super(in);
        // Reading one field more or fewer here than writeToParcel writes shifts every later value
        // onto the wrong field.
        video = in.readString();
        lowVideo = in.readString();
        highVideo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(video);
        dest.writeString(lowVideo);
        dest.writeString(highVideo);
    }

    /**
     * Android looks up this static CREATOR by name to rebuild the object from a parcel.
     */
    public static final Parcelable.Creator<SingleStoryModel> CREATOR = new Parcelable.Creator<SingleStoryModel>() {
        @Override
        public SingleStoryModel createFromParcel(Parcel in) {
            return new SingleStoryModel(in);
        }

        @Override
        public SingleStoryModel[] newArray(int size) {
            return new SingleStoryModel[size];
        }
    };
}
