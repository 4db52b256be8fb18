/*
 * Holds the breaking-news feed that Gson fills: an optional story segment, a now-streaming entry,
 * a host and a version string. getBreakingNews reduces the two entries to a BreakingNews pair of
 * display-ready Breaking items. A story item needs a headline, a guid and a category id taken from
 * its link. A stream item needs a long enough title and a category id. Either half of the pair may
 * be null.
 */
package com.cyrarex.linmedia.app.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;
import com.cyrarex.linmedia.app.utils.Utilities;

import org.jetbrains.annotations.Nullable;

public class BreakingNewsModel {

    /**
     * Stream titles shorter than this, for example a one-character title, are dropped by
     * getBreakingNews.
     */
    public static final int MIN_STREAM_TITLE_LENGTH = 2;

    @SerializedName("breaking")
    @Nullable
    @Expose
    private BreakingNewsSegmentModel breakingNewsSegment;

    @SerializedName("host")
    @Expose
    private String host;

    @SerializedName("now_streaming")
    @Expose
    private BreakingNewsStreamModel breakingNewsStream;

    @SerializedName("ntversion")
    @Expose
    private String ntVersion;

    /**
     * Returns null only when both parsed entries are absent. Otherwise it returns a BreakingNews
     * whose two members can both be null if neither entry passes its checks.
     */
    @Nullable
    public BreakingNews getBreakingNews() {
        if( breakingNewsSegment == null && breakingNewsStream == null ) {
            return null;
        }

        Breaking breakingStory = null;
        Breaking breakingStream = null;
        if (breakingNewsSegment != null) {
           String storyPrompt = breakingNewsSegment.getHeadline();
            if(!TextUtils.isEmpty(storyPrompt)){
                // getGuid returns the raw field, so key may be null; TextUtils.isEmpty treats null
                // as empty, and the check below then drops the story.
                String key = breakingNewsSegment.getGuid();
                // The story passes true and the stream passes false as the second argument; an
                // empty result drops that item.
                String categoryId = Utilities.getCategoryIdFromLink(breakingNewsSegment.getLink(), true);

                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(categoryId)) {
                    breakingStory = new Breaking(storyPrompt, key, categoryId);
                }
            }
        }

        if (breakingNewsStream != null) {
            String streamPrompt = breakingNewsStream.getTitle();

            // Filter out streams without titles long enough.
            if (!TextUtils.isEmpty(streamPrompt)
                    && streamPrompt.length() >= MIN_STREAM_TITLE_LENGTH ) {
                // getLink on the stream returns the raw, possibly null field, unlike the story's
                // getLink.
                String categoryId = Utilities.getCategoryIdFromLink(breakingNewsStream.getLink(), false);

                if (!TextUtils.isEmpty(categoryId)) {
                    // Streams carry no key, so getKey on this item hands null to
                    // NullValueHandler.handle.
                    breakingStream = new Breaking(streamPrompt, null, categoryId);
                }
            }
        }

        return new BreakingNews(breakingStory, breakingStream);
    }

    @Nullable
    public BreakingNewsSegmentModel getBreakingNewsSegment() {
        return breakingNewsSegment;
    }

    public String getHost() {
        return NullValueHandler.handle(host);
    }

    @Nullable
    public BreakingNewsStreamModel getBreakingNewsStream() {
        return breakingNewsStream;
    }

    /**
     * Result of getBreakingNews: each half has already passed its checks or is null.
     */
    public static class BreakingNews {

        private Breaking breakingStory;
        private Breaking breakingStream;

        public BreakingNews(Breaking breakingStory, Breaking breakingStream) {
            this.breakingStory = breakingStory;
            this.breakingStream = breakingStream;
        }

        @Nullable
        public Breaking getBreakingStory() {
            return breakingStory;
        }

        @Nullable
        public Breaking getBreakingStream() {
            return breakingStream;
        }
    }

    /**
     * Breaking is a little data model for all the pieces
     * we need to fill out the breaking news elements in the design.
     */
    public static class Breaking {

        private String prompt;
        private String key; // null for streams
        private String categoryId;

        public Breaking(String prompt, String key, String categoryId) {
            this.prompt = prompt;
            this.key = key;
            this.categoryId = categoryId;
        }

        public String getPrompt() {
            return NullValueHandler.handle(prompt);
        }

        public String getKey() {
            return NullValueHandler.handle(key);
        }

        public String getCategoryId() {
            return NullValueHandler.handle(categoryId);
        }
    }

    public class BreakingNewsStreamModel {

        @SerializedName("link")
        @Expose
        private String link;

        @SerializedName("link2013")
        @Expose
        private String link2013;

        @SerializedName("resplink")
        @Expose
        private String respLink;

        @SerializedName("title")
        @Expose
        private String title;

        /**
         * Unlike the other getters here, this returns the field as parsed, without
         * NullValueHandler.handle.
         */
        public String getLink() {
            return link;
        }

        public String getLink2013() {
            return NullValueHandler.handle(link2013);
        }

        public String getRespLink() {
            return NullValueHandler.handle(respLink);
        }

        public String getTitle() {
            return NullValueHandler.handle(title);
        }

    }

    public class BreakingNewsSegmentModel {

        @SerializedName("guid")
        @Expose
        private String guid;

        @SerializedName("headline")
        @Expose
        private String headline;

        @SerializedName("lastedit")
        @Expose
        private String lastEdit;

        @SerializedName("link")
        @Expose
        private String link;

        @SerializedName("link2013")
        @Expose
        private String link2013;

        @SerializedName("resplink")
        @Expose
        private String respLink;

        /**
         * Raw field, possibly null; getBreakingNews screens it with TextUtils.isEmpty.
         */
        public String getGuid() {
            return guid;
        }

        public String getHeadline() {
            return NullValueHandler.handle(headline);
        }

        public String getLastEdit() {
            return NullValueHandler.handle(lastEdit);
        }

        public String getLink() {
            return NullValueHandler.handle(link);
        }

        /**
         * A replaced link changes the category id computed the next time getBreakingNews runs.
         */
        public void setLink(String link) {
            this.link = link;
        }

        public String getLink2013() {
            return NullValueHandler.handle(link2013);
        }

        public String getRespLink() {
            return NullValueHandler.handle(respLink);
        }

    }
}
