/*
 * Pairs a category id with a story id as a MediaItem; the constructor sets both once and the
 * getters read them through NullValueHandler.handle.
 */
package com.cyrarex.linmedia.app.model;

import com.cyrarex.linmedia.app.navigation.MediaItem;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

public class SimplifiedMenuItemModel extends MediaItem {
    private String storyId;
    private String categoryId;


    public SimplifiedMenuItemModel(String cat_id, String story_id) {
        this.categoryId = cat_id;
        this.storyId = story_id;
    }

    public String getCategoryId() {
        return NullValueHandler.handle(categoryId);
    }

    public String getStoryId() {
        return NullValueHandler.handle(storyId);
    }
}
