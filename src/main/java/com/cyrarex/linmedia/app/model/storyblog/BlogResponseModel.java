package com.cyrarex.linmedia.app.model.storyblog;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson response holding a category id, meta data and the list of blog posts.
 */
public class BlogResponseModel {
    private static final String TAG = BlogResponseModel.class.getCanonicalName();

    @Expose @SerializedName("category_id") private Integer categoryId;
    @Expose private JsonObject meta;
    @Expose private String ntversion;
    @Expose private String type;
    /**
     * Starts empty so getBlogs is non-null when the JSON lacks "posts".
     */
    @Expose @SerializedName("posts") private List<BlogModel> blogs = new ArrayList<>();

    /**
     * Returns the category id
     *
     * @return The categoryId
     */
    public Integer getCategoryId() { return categoryId; }

    /**
     * Returns the meta json object; its "title" is used as the blog name
     * @return A JSON object
     */
    public JsonObject getMeta() { return meta; }

    /**
     * Returns the ntversion
     * @return The ntversion
     */
    public String getNtversion() { return NullValueHandler.handle(ntversion); }

    /**
     * Returns the blog posts
     * @return The blog items
     */
    public List<BlogModel> getBlogs() { return blogs; }

    /**
     * Returns type of media item
     * @return The type
     */
    public String getType() { return NullValueHandler.handle(type); }

    /**
     * Returns the name of the blog
     * @return the name
     */
    public String getName(){
        // Falls back to "Unknown" when meta is missing.
        if(meta == null || !meta.isJsonObject())
            return "Unknown";

        String blogName;
        // A missing or non-string "title" throws here; any exception is logged and "Unknown" is
        // used instead.
        try{
            blogName = meta.get("title").getAsString();
        }catch(Exception ex){
            Log.e(TAG, "Exception getting blog name", ex);
            blogName = "Unknown";
        }
        return blogName;
    }
}
