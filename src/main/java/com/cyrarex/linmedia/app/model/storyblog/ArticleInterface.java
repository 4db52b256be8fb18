/*
 * Declares the read-only view shared by story and blog models, so callers can show either kind
 * through one type. Extending Parcelable lets any implementation be passed in an Android Parcel.
 */
package com.cyrarex.linmedia.app.model.storyblog;

import android.os.Parcelable;

import com.cyrarex.linmedia.app.model.ImageModel;

import java.util.ArrayList;

public interface ArticleInterface extends Parcelable {
    String getStory();
    String getEditDate();
    long getPubEpoch();
    long getEditEpoch();
    String getByline();
    String getTitle();
    ImageModel getImage();
    String getGuid();
    String getHeadline();
    String getStoryAbstract();
    String getVideo();
    String getPubDate();
    ArrayList<String> getCssStyle();
    String getVideoThumbnail();
    String getLowVideo();
    String getLink();
    String getHighVideo();
    int getCategoryId();
}
