/*
 * Story variant that adds a single video field to the base story fields, parsed from the JSON key
 * video and carried through Android Parcels. Its parcel layout is the base fields followed by the
 * video string, and the high and low video getters return null.
 */
package com.cyrarex.linmedia.app.model.storyblog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

public class MultiStoryModel extends BaseStoryModel {
    @Expose @SerializedName(value = "video") String video;

    @Override
    public String getVideo() { return NullValueHandler.handle(video); }

    @Override
    public String getHighVideo() {
        return null;
    }

    @Override
    public String getLowVideo() {
        return null;
    }

    /**
     * super(in) runs first so the base fields are consumed before the trailing video string is
     * read.
     */
    protected MultiStoryModel(Parcel in) {
        super(in);
        video = in.readString();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(video);
    }

    public static final Parcelable.Creator<MultiStoryModel> CREATOR = new Parcelable.Creator<MultiStoryModel>() {
        @Override
        public MultiStoryModel createFromParcel(Parcel in) {
            return new MultiStoryModel(in);
        }

        @Override
        public MultiStoryModel[] newArray(int size) {
            return new MultiStoryModel[size];
        }
    };
}
