/*
 * Shows a list of video categories with their videos for one parent category. The category list
 * comes from the arguments or, if absent, from an API request; it then seeds an ordered map with
 * an empty list per category and requests each category's videos. Each reply fills its own
 * category's list, in whatever order replies arrive, and the adapter, which holds the same map, is
 * refreshed once every category has been counted. On tablets a placeholder video is inserted into
 * each list for an ad slot.
 */
package com.cyrarex.linmedia.app.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.adapter.VideoCategoryAdapter;
import com.cyrarex.linmedia.app.model.videostream.VideoCategoryListModel;
import com.cyrarex.linmedia.app.model.videostream.VideoCategoryModel;
import com.cyrarex.linmedia.app.model.videostream.VideoCategoryShellModel;
import com.cyrarex.linmedia.app.model.videostream.VideoModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.cyrarex.linmedia.app.net.TrackablePage;
import com.cyrarex.linmedia.app.views.PageTitleBar;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class VideoLandingFragment extends LinFragment implements TrackablePage {

    /**
     * Lists with fewer videos than this get no ad placeholder.
     */
    public static final int MIN_VIDEO_COUNT_FOR_AD = 2;
    public static final int VIDEO_AD_POSITION = 2;

    private static final String ARG_CATEGORY_NAME = "category_name";
    private static final String ARG_CATEGORY_ID = "category_code";
    private static final String ARG_VIDEO_CATEGORY_LIST_MODEL = "video_category_list_model";
    private static final String GA_SCREEN_NAME = "Video list";

    /**
     * Shared with the adapter, so filling these lists changes what the adapter shows; insertion
     * order keeps categories in the order the list model gives.
     */
    private LinkedHashMap<VideoCategoryShellModel, ArrayList<VideoModel>> videoCategories;

    private String categoryName;
    private String categoryId;
    private VideoCategoryListModel videoCategoryList;
    private boolean tabletMode;
    private VideoCategoryAdapter videoCategoryAdapter;
    private int categoriesCount;

    public static VideoLandingFragment newInstance(String categoryId, String categoryName,
                                                   VideoCategoryListModel videoCategoryList) {

        VideoLandingFragment fragment = new VideoLandingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_NAME, categoryName);
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putSerializable(ARG_VIDEO_CATEGORY_LIST_MODEL, videoCategoryList);
        fragment.setArguments(args);
        return fragment;
    }

    public VideoLandingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categoryName = getArguments().getString(ARG_CATEGORY_NAME);
            categoryId = getArguments().getString(ARG_CATEGORY_ID);
            videoCategoryList = (VideoCategoryListModel) getArguments().getSerializable(ARG_VIDEO_CATEGORY_LIST_MODEL);
        }
        tabletMode = getResources().getBoolean(R.bool.is_tablet);
        videoCategories = new LinkedHashMap<>();
        // The adapter gets the map while it is still empty; later loads fill it in place.
        videoCategoryAdapter = new VideoCategoryAdapter(getContext(), videoCategories, tabletMode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_video_landing, container, false);

        PageTitleBar titleBar = rootView.findViewById(R.id.title_bar);
        titleBar.configureAttrs(categoryName, R.drawable.category_video_icn,
                ContextCompat.getColor(getContext(), R.color.header_grey));

        ListView videosListView = rootView.findViewById(R.id.videos_list_view);

        videosListView.setAdapter(videoCategoryAdapter);

        // Without a list model passed in, the list is fetched for this category id and the videos
        // load when that reply arrives.
        if (videoCategoryList == null) {

            ApiAccess.getVideoCategoryList(this, new Callback<VideoCategoryListModel>() {
                @Override
                public void run(VideoCategoryListModel data) {
                    videoCategoryList = data;
                    loadVideoCategories();
                }
            }, categoryId);
        } else {
            loadVideoCategories();
        }

        return rootView;
    }

    private void loadVideoCategories() {

        // Resets the map to one empty list per category before any reply can arrive, so every
        // reply has a list to fill.
        initVideoCategories();

        // Counts replies; reset here because each load starts a new round of requests.
        categoriesCount = 0;

        for (final VideoCategoryShellModel videoCategoryShell : videoCategoryList.getVideoCategoryShells()) {

            ApiAccess.getVideoCategory(this, new Callback<VideoCategoryModel>() {
                @Override
                public void run(VideoCategoryModel data) {

                    // A reply with no videos leaves its category empty but is still counted, so
                    // the count can reach the total and the list is refreshed.
                    if (data.getVideos() != null) {

                        if (tabletMode) {
                            // The placeholder is added to the reply's own list before it is
                            // copied, so it appears in the category's list.
                            addAdPlaceholder(data.getVideos());
                        }

                        // Filling the existing list rather than putting a new one keeps the map
                        // key order and the adapter's view of the map.
                        ArrayList<VideoModel> videos = videoCategories.get(videoCategoryShell);
                        if (videos != null) {
                            videos.clear();
                            if (data.getVideos() != null) {
                                videos.addAll(data.getVideos());
                            }
                            onVideoCategoryLoaded();
                        }
                    } else {
                        onVideoCategoryLoaded();
                    }
                }
            }, videoCategoryShell.getCategoryId());
        }
    }

    private void addAdPlaceholder(ArrayList<VideoModel> videos) {
        // Two videos get the placeholder appended at index 2, the end; five videos get it inserted
        // at index 2, shifting the rest down; zero or one get none.
        final int videoCount = videos.size();
        if (videoCount >= MIN_VIDEO_COUNT_FOR_AD) {
            if (videoCount == MIN_VIDEO_COUNT_FOR_AD) {
                videos.add(new VideoModel());
            } else {
                videos.add(VIDEO_AD_POSITION, new VideoModel());
            }
        }
    }

    private void onVideoCategoryLoaded() {

        // A reply counts whether or not it had videos.
        ++categoriesCount;

        // Refreshes only once, when the count reaches the number of categories: with 3 categories,
        // after the third reply. An empty category list sends no requests and never refreshes.
        if (categoriesCount == videoCategoryList.getVideoCategoryShells().size()) {
            videoCategoryAdapter.notifyDataSetChanged();
        }
    }

    private void initVideoCategories() {
        videoCategories.clear();
        for (VideoCategoryShellModel videoCategoryShell : videoCategoryList.getVideoCategoryShells()) {
            videoCategories.put(videoCategoryShell, new ArrayList<VideoModel>());
        }
    }

    @Override
    public String getPageName() {
        return "video-gallery:landing";
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getContentId() {
        return categoryId;
    }

    @Override
    public void trackWhenAvailable() {
        CompositeAnalytics.trackLinPage(this);
    }

    @Override
    public String getPageType() {
        return "video";
    }

    @Override
    public String getGAScreenName() {
        return GA_SCREEN_NAME;
    }
}
