/*
 * Turns an ordered map of video categories into list rows: each category gives a header row and,
 * when it has videos, a hero row with its first video followed by rows that pair the remaining
 * videos two by two. Every position-based method walks the categories in map order, subtracting
 * each category's row count from getEffectiveSize until the position falls inside one, so
 * getCount, getItemViewType, getVideoPair, getSectionHeader, isAdPosition and getAdPlacement all
 * depend on the same row arithmetic. getView picks a layout by view type, reuses or inflates a
 * view, and binds it through a header or video holder kept in the view's tag. The first paired row
 * of each category also shows an ad whose placement tag depends on whether the category is first,
 * last or in between, and views bound at those rows are cached by position.
 */
package com.cyrarex.linmedia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.ads.AdBuilder;
import com.cyrarex.linmedia.app.ads.AdHelper;
import com.cyrarex.linmedia.app.model.videostream.VideoCategoryShellModel;
import com.cyrarex.linmedia.app.model.videostream.VideoModel;
import com.cyrarex.linmedia.app.net.ImageCache;
import com.cyrarex.linmedia.app.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class VideoCategoryAdapter extends BaseAdapter {

    /**
     * View type ids run from 0 to VIEW_TYPE_COUNT - 1 so the list can keep one recycle pool per
     * type; adding a type means adding a constant and raising the count.
     */
    private static final int HEADER_VIEW_TYPE = 0;
    private static final int HERO_VIEW_TYPE = 1;
    private static final int STANDARD_VIEW_TYPE = 2;

    private static final int VIEW_TYPE_COUNT = 3;

    private Context context;
    /**
     * The map's iteration order fixes the section order, and every position lookup walks keySet()
     * in that order, so contents and order must stay as they were when getCount was last read.
     */
    private LinkedHashMap<VideoCategoryShellModel, ArrayList<VideoModel>> videoCategories;
    private boolean tabletMode;
    /**
     * Views bound at ad rows, keyed by adapter position; a view sits under at most one key because
     * it is removed from the values before being put again.
     */
    private HashMap<Integer, View> cachedAdViews = new HashMap<>();

    public VideoCategoryAdapter(final Context context, final LinkedHashMap<VideoCategoryShellModel, ArrayList<VideoModel>> videoCategories, final boolean tabletMode) {
        super();
        this.context = context;
        this.videoCategories = videoCategories;
        this.tabletMode = tabletMode;
    }

    @Override
    public int getCount() {
        // For categories with 0, 5 and 2 videos this sums 1 + 4 + 3 = 8 rows.
        int count = 0;
        for (final VideoCategoryShellModel videoCategoryShell : videoCategories.keySet()) {
            final int size = getEffectiveSize(videoCategoryShell);
            count += size;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound through getVideoPair and getSectionHeader instead of a per-position item.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(final int position) {
        // Example with categories of 5 and 2 videos (4 and 3 rows): position 5 leaves
        // remainPosition 1 after subtracting 4, the second category's hero; position 6 leaves 2, a
        // standard row. A position at or past getCount matches no category and yields -1, which no
        // case in getView handles, so the view comes back unchanged.
        int remainPosition = position;
        for (final VideoCategoryShellModel videoCategoryShell : videoCategories.keySet()) {
            final int size = getEffectiveSize(videoCategoryShell);
            if (remainPosition == 0) {
                return HEADER_VIEW_TYPE;
            }
            else if (remainPosition < size){
                if (remainPosition == 1)
                    return HERO_VIEW_TYPE;
                else
                    return STANDARD_VIEW_TYPE;
            }
            remainPosition -= size;
        }
        return -1;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final int viewType = getItemViewType(position);

        switch (viewType) {
            case HEADER_VIEW_TYPE:
                convertView = getView(convertView, parent, R.layout.video_category_section_header);
                configureHeaderItemView(position, convertView);
                break;
            case HERO_VIEW_TYPE:
                // Hero rows are never ad rows, so configureVideoItemView returns the same view and
                // its result can be ignored here.
                convertView = getView(convertView, parent, R.layout.video_category_list_item_hero);
                configureVideoItemView(position, convertView);
                break;
            case STANDARD_VIEW_TYPE:
                convertView = getView(convertView, parent, R.layout.video_category_list_item);
                // A standard row at an ad position may come back as a different, cached view, so
                // the returned view replaces convertView.
                convertView = configureVideoItemView(position, convertView);
                break;
        }

        return convertView;
    }

    // one header row, one hero row, then one row per pair of remaining videos
    private int getEffectiveSize(final VideoCategoryShellModel videoCategoryShell) {
        // Integer division: 5 videos give 1 + 2 + 1 = 4 rows, 4 videos also give 4 with the last
        // pair holding one video, and 1 video gives 2 rows, header and hero only; an empty
        // category keeps just its header.
        final int realSize = videoCategories.get(videoCategoryShell).size();

        if (realSize == 0)
            return 1;
        else
            return 1 + (realSize / 2) + 1;
    }

    private View getView(View convertView, final ViewGroup parent, final int layout) {
        // A recycled view is reused as is, relying on the list handing back only views of the same
        // view type.
        if (convertView == null) {
            final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layout, parent, false);
        }
        return convertView;
    }

    private View configureHeaderItemView(final int position, final View convertView) {
        final HeaderItemBaseViewHolder viewHolder = (HeaderItemBaseViewHolder) convertView.getTag();

        // The holder is built once per inflated header view and kept in its tag, so later binds
        // only set the text.
        if (viewHolder == null){
            final HeaderItemBaseViewHolder holder = new HeaderItemBaseViewHolder((TextView)convertView);
            convertView.setTag(holder);
            holder.configureViews(getSectionHeader(position));
        } else {
            viewHolder.configureViews(getSectionHeader(position));
        }
        return convertView;
    }

    private String getAdPlacement(final int position){

        if (!isAdPosition(position))
            return null;

        int adVideoCategoryIndex = 0;

        int total = 0;

        // Counts the categories whose rows end before position. With three categories of 4 rows
        // each, position 2 passes no total (first), 6 passes 4 (index 1, middle), and 10 passes 4
        // and 8 (index 2 >= 3 - 1, last). With one category the index is 0 and "first" wins; with
        // two, the second category gets "last".
        for (final VideoCategoryShellModel videoCategoryShell : videoCategories.keySet()) {
            final int size = getEffectiveSize(videoCategoryShell);
            total += size;
            if (position > total)
                adVideoCategoryIndex++;
        }

        if (adVideoCategoryIndex == 0)
            return "lin-river-first";
        else if (adVideoCategoryIndex >= (videoCategories.size() - 1))
            return "lin-river-last";
        else
            return "lin-river-middle";
    }

    private View configureVideoItemView(final int position, View convertView) {
        // A cached ad view skips rebinding and placeAd, keeping whatever ad it already holds; only
        // its ad container is made visible again.
        if (isAdPosition(position) && cachedAdViews.get(position) != null){
            convertView = cachedAdViews.get(position);
            convertView.findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
        } else {
            VideoItemBaseViewHolder viewHolder = null;
            final Object tag = convertView.getTag();
            // The instanceof test also covers a missing tag, leaving viewHolder null so a new
            // holder is created.
            if (tag instanceof VideoItemBaseViewHolder) {
                viewHolder = (VideoItemBaseViewHolder)tag;
            }
            if (viewHolder == null){
                final VideoItemBaseViewHolder holder = new VideoItemBaseViewHolder(convertView);
                convertView.setTag(holder);
                holder.configureViews(getVideoPair(position), isAdPosition(position), getAdPlacement(position));
            } else {
                viewHolder.configureViews(getVideoPair(position), isAdPosition(position), getAdPlacement(position));
            }
            // Caches the bound view for ad positions only, so that a later bind at the same
            // position returns it; a view rebound to another row leaves the cache.
            cachedAdViews.values().remove(convertView);
            if (isAdPosition(position))
                cachedAdViews.put(position, convertView);
        }
        return convertView;
    }

    private String getSectionHeader(final int position) {
        // A name is returned only when position lands exactly on a category's first row; otherwise
        // remainPosition goes negative and the walk ends with null.
        int remainPosition = position;
        for (final VideoCategoryShellModel videoCategoryShell : videoCategories.keySet()) {
            final int size = getEffectiveSize(videoCategoryShell);
            if (remainPosition == 0) {
                return videoCategoryShell.getName();
            } else {
                remainPosition -= size;
            }
        }
        return null;
    }

    private class HeaderItemBaseViewHolder extends BaseViewHolder {
        private TextView header;

        public HeaderItemBaseViewHolder(TextView convertView) {
            super(convertView);
        }
        @Override
        public void assignViews() {
            header = (TextView) convertView;
        }
        public void configureViews(final String sectionHeader) {
            header.setText(sectionHeader);
        }
    }
    private class VideoItemBaseViewHolder extends BaseViewHolder {

        /**
         * Filled by assignViews; a layout without a right slot or ad container yields null here,
         * which the null checks below allow for.
         */
        private View videoLayoutLeft;
        private View videoLayoutRight;
        private NetworkImageView videoImageLeft;
        private NetworkImageView videoImageRight;
        private TextView videoHeadlineLeft;
        private TextView videoHeadlineRight;
        private FrameLayout adView;

        public VideoItemBaseViewHolder(View convertView) {
            super(convertView);
        }

        @Override
        public void assignViews() {
            videoLayoutLeft = convertView.findViewById(R.id.video_left_layout);
            videoLayoutRight = convertView.findViewById(R.id.video_right_layout);
            videoImageLeft = convertView.findViewById(R.id.video_image_left);
            videoImageRight = convertView.findViewById(R.id.video_image_right);
            videoHeadlineLeft = convertView.findViewById(R.id.video_headline_text_left);
            videoHeadlineRight = convertView.findViewById(R.id.video_headline_text_right);
            adView = convertView.findViewById(R.id.ad_view);
        }

        public void configureViews(final VideoModelPair videoModels, final boolean adVisible, final String placementTag) {
            // The left video is always bound; only the right slot and the ad vary by row.
            setView(videoModels.getVideoLeft(), videoImageLeft, videoHeadlineLeft);
            setVideoPreviewClickListener(videoLayoutLeft, videoModels.getVideoLeft());
            if (videoModels.getVideoRight() != null) {
                setVideoPreviewClickListener(videoLayoutRight, videoModels.getVideoRight());
                videoLayoutRight.setVisibility(View.VISIBLE);
                // On tablets an ad row hides the preview layout with INVISIBLE, keeping its space,
                // and shows the ad instead of binding the right video.
                if (tabletMode){
                    if (adVisible) {
                        convertView.findViewById(R.id.video_preview_layout).setVisibility(View.INVISIBLE);
                        placeAd(placementTag);
                    }
                    else {
                        // Restoring visibility is needed because a recycled view may still carry
                        // an earlier ad row's hidden preview layout and visible ad.
                        convertView.findViewById(R.id.video_preview_layout).setVisibility(View.VISIBLE);
                        setView(videoModels.getVideoRight(), videoImageRight, videoHeadlineRight);
                        if (adView != null)
                            adView.setVisibility(View.GONE);
                    }
                }
                else {
                    // On phones the right video is always bound and the ad, when present, shows
                    // alongside it.
                    setView(videoModels.getVideoRight(), videoImageRight, videoHeadlineRight);
                    if (adVisible) {
                        placeAd(placementTag);
                    }
                    else {
                        if (adView != null)
                            adView.setVisibility(View.GONE);
                    }
                }
            }
            else {
                // Rows with no right video leave the slot INVISIBLE so the left video keeps its
                // width; layouts with no right slot skip the ad handling entirely.
                if (videoLayoutRight != null){
                    videoLayoutRight.setVisibility(View.INVISIBLE);
                    if (adVisible) {
                        placeAd(placementTag);
                    }
                    else {
                        if (adView != null)
                            adView.setVisibility(View.GONE);
                    }
                }
            }
        }

        private void setView(VideoModel video, final NetworkImageView videoImage, final TextView videoHeadline) {
            // Images load through the shared default loader rather than one passed to the adapter.
            videoImage.setImageUrl(video.getImage().getUrl(), ImageCache.getDefaultImageLoader());
            videoHeadline.setText(video.getHeadline());
        }

        private void placeAd(final String placementTag) {

            if (adView == null)
                return;
            adView.setVisibility(View.VISIBLE);

            // Only the placement tag differs between rows; size and view type are the same for
            // every ad.
            AdHelper.init(adView)
                    .setPosition(placementTag)
                    .setSize(AdBuilder.SIZE_BANNERPHONE_BLOCKTABLET)
                    .setViewType(AdHelper.ViewType.LANDING)
                    .create();
        }

        private void setVideoPreviewClickListener(final View videoLayout, final VideoModel video) {
            // A new listener is set on every bind, so a recycled view opens the video of the row
            // it now shows.
            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.openVideo(context, video.getVideo(), video.getTitle(), null);
                }
            });
        }
    }

    /**
     * The right video is null for hero rows and for the last row of a category with an even number
     * of videos.
     */
    private class VideoModelPair {
        private VideoModel videoLeft;
        private VideoModel videoRight;

        private VideoModelPair(VideoModel videoLeft, VideoModel videoRight) {
            this.videoLeft = videoLeft;
            this.videoRight = videoRight;
        }

        public VideoModel getVideoLeft() {
            return videoLeft;
        }

        public void setVideoLeft(VideoModel videoLeft) {
            this.videoLeft = videoLeft;
        }

        public VideoModel getVideoRight() {
            return videoRight;
        }

        public void setVideoRight(VideoModel videoRight) {
            this.videoRight = videoRight;
        }
    }

    private VideoModelPair getVideoPair(final int position) {
        // Meant for hero and paired rows only, which getView guarantees by checking the view type
        // first.
        int remainPosition = position;

        for (final VideoCategoryShellModel videoCategoryShell : videoCategories.keySet()) {
            final int size = getEffectiveSize(videoCategoryShell);
            if (remainPosition < size) {
                final ArrayList<VideoModel> videos = videoCategories.get(videoCategoryShell);
                int index1, index2;
                // Row r from 2 up takes videos 2r - 3 and 2r - 2: row 2 takes 1 and 2, row 3 takes
                // 3 and 4. The index1 != 0 test keeps the hero single even when video 1 exists.
                if (remainPosition == 1)
                    index1 = (0);
                else
                    index1 = (remainPosition * 2) - 3;

                index2 = index1 + 1;

                VideoModelPair videoModelPair;
                if (index1 != 0 && index2 < videos.size()){
                    videoModelPair = new VideoModelPair(videos.get(index1), videos.get(index2));
                }
                else {
                    videoModelPair = new VideoModelPair(videos.get(index1), null);
                }

                return videoModelPair;
            }
            else{
                remainPosition -= size;
            }
        }
        return null;
    }

    /**
     * Only a category's third row, its first paired row, is an ad row, so a category needs at
     * least 2 videos (3 rows) to carry one. Past the matching category remainPosition is negative
     * and cannot equal 2 again.
     */
    private boolean isAdPosition(final int position) {
        int remainPosition = position;
        for (final VideoCategoryShellModel videoCategoryShell : videoCategories.keySet()){
            final int size = getEffectiveSize(videoCategoryShell);
            if (remainPosition < size) {
                if (remainPosition == 2)
                    return true;
            }
            remainPosition -= size;
        }
        return false;
    }
}
