/*
 * Models one blog post parsed by Gson from JSON keys such as editdate and pubdate, and adapts it
 * to ArticleInterface so posts can be shown alongside stories. Several interface methods map onto
 * blog fields: getStory returns content, getTitle and getHeadline both read headline, getByline
 * reads author and getImage wraps the image string. getVideo, getHighVideo and getLowVideo return
 * null, and the epoch methods return a fixed 1L. Instances also round-trip through an Android
 * Parcel.
 */
package com.cyrarex.linmedia.app.model.storyblog;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.model.ImageModel;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.util.ArrayList;

public class BlogModel implements Parcelable, ArticleInterface {
    private int categoryId;
    private String image;
    @Expose private String author;
    @Expose private String comments;
    @Expose private String content;
    @Expose @SerializedName(value = "editdate") private String editDate;
    @Expose private String guid;
    @Expose private String headline;
    @Expose private String link;
    @Expose private String postAbstract;
    @Expose @SerializedName(value = "pubdate") private String pubDate;
    @SerializedName(value = "css_style")private ArrayList<String> cssStyle = new ArrayList<String>(0);
    @SerializedName(value = "video_thumbnail") String videoThumbnail;

    /**
     * Reads eleven values in the same order writeToParcel writes them. cssStyle and videoThumbnail
     * are not part of the parcel, so after unparceling cssStyle keeps its empty-list initializer
     * and videoThumbnail is null.
     */
    protected BlogModel(Parcel in) {
        author = in.readString();
        comments = in.readString();
        content = in.readString();
        editDate = in.readString();
        guid = in.readString();
        headline = in.readString();
        link = in.readString();
        postAbstract = in.readString();
        pubDate = in.readString();
        image = in.readString();
        categoryId = in.readInt();
    }

    @Override
    public int getCategoryId() { return categoryId; }

    /**
     * Returns content as stored, without the NullValueHandler pass that getContent applies, so it
     * can return null.
     */
    @Override
    public String getStory() { return content;  }

    /**
     * Like getPubDate, returns the raw field, so a value missing from the JSON comes back as null.
     */
    @Override
    public String getEditDate() { return editDate; }

    @Override
    public String getPubDate() { return pubDate; }

    @Override
    public long getPubEpoch() {
        // Blog posts carry no epoch; a fixed placeholder is returned
        return 1L;
    }

    @Override
    public long getEditEpoch() {
        // Blog posts carry no epoch; a fixed placeholder is returned
        return 1L;
    }

    @Override
    public String getByline() { return NullValueHandler.handle(author); }

    @Override
    public String getTitle() {  return NullValueHandler.handle(headline); }

    /**
     * Builds a new ImageModel from the stored string on each call, so repeated calls return
     * distinct objects.
     */
    @Override
    public ImageModel getImage() { return new ImageModel(image); }

    @Override
    public String getGuid() { return NullValueHandler.handle(guid); }

    /**
     * Parses the id with Integer.parseInt: "12" stores 12, while null or non-numeric text such as
     * "abc" throws NumberFormatException and leaves the previous id unchanged.
     */
    public void setCategoryId(String categoryId){ this.categoryId = Integer.parseInt(categoryId); }

    @Override
    public String getHeadline() { return NullValueHandler.handle(headline); }

    @Override
    public String getStoryAbstract() { return NullValueHandler.handle(postAbstract); }

    @Override
    public String getVideo() { return null; }

    public String getAuthor() { return NullValueHandler.handle(author);  }

    public String getComments() { return NullValueHandler.handle(comments); }

    public String getContent() { return NullValueHandler.handle(content);  }

    @Override
    public String getLink() { return NullValueHandler.handle(link); }

    public String getPostAbstract() { return NullValueHandler.handle(postAbstract); }

    public static final Creator<BlogModel> CREATOR = new Creator<BlogModel>() {
        @Override
        public BlogModel createFromParcel(Parcel in) {
            return new BlogModel(in);
        }

        @Override
        public BlogModel[] newArray(int size) {
            return new BlogModel[size];
        }
    };

    @Override
    public ArrayList<String> getCssStyle() {
        // Replaces a null list with an empty one and keeps it, so this method never returns null.
        if (cssStyle == null) cssStyle = new ArrayList<String>(0);
        return cssStyle;
    }

    @Override
    public String getVideoThumbnail() { return videoThumbnail; }

    @Override
    public String getHighVideo() {
        return null;
    }

    @Override
    public String getLowVideo() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(author);
        dest.writeString(comments);
        dest.writeString(content);
        dest.writeString(editDate);
        dest.writeString(guid);
        dest.writeString(headline);
        dest.writeString(link);
        dest.writeString(postAbstract);
        dest.writeString(pubDate);
        dest.writeString(image);
        dest.writeInt(categoryId);
    }
}
