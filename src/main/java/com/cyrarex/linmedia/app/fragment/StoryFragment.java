/*
 * Callers such as the pager, or onResume when loadStoryManual set the flag, may call
 * refreshNavVisibility, trackWhenAvailable, loadAds, refreshData and setShowing before either the
 * view or the story exists. So the fragment keeps flags for deferred work. adsWanted replays
 * loadAds in onCreateView, and trackingWanted tracks the page once the story arrives. A story
 * fetched early is shown when the view is made. Arguments are read both at construction and in
 * onCreate, so the fields are filled before attachment and again after recreation.
 */
package com.cyrarex.linmedia.app.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.ads.AdHelper;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.model.storyblog.BaseStoryModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.cyrarex.linmedia.app.net.ImageCache;
import com.cyrarex.linmedia.app.net.TrackablePage;
import com.cyrarex.linmedia.app.utils.Utilities;
import com.cyrarex.linmedia.app.views.PageTitleBar;

/**
 * Shows one story: its title, byline, image and body. The story is fetched by category and guid
 * when refreshData runs; in the story pager that happens when the page becomes the current one,
 * and for a lone story loadStoryManual makes the fragment do it itself once its view exists.
 */
public class StoryFragment extends LinFragment implements TrackablePage {

    private static final String ARG_CATEGORY_ID = "category_code";
    private static final String ARG_STORY_ID = "story_id";
    private static final String ARG_MANAGE_NAVBARS = "manage_navbars";
    private static final String ARG_ICON_ID = "icon_id";
    private static final String ARG_LOAD_MANUALLY = "load_manually";
    private static final String GA_SCREEN_NAME = "Article";

    private String categoryId;
    private String storyId;
    private boolean manageNavbars;
    /**
     * Defaults to the news icon; readArguments overwrites it with the argument, or with the same
     * default.
     */
    private int iconId = R.drawable.icon_news;

    /**
     * Null until onCreateView; showStory assumes it is set, so its callers check it first.
     */
    private View layout;
    /**
     * Null until refreshData's callback; onCreateView shows it if it arrived before the view.
     */
    private BaseStoryModel story;
    /**
     * Reset in onCreateView, so a recreated view gets its ad again.
     */
    private boolean adsLoaded = false;
    /**
     * Set by loadAds and never cleared, so every later view loads the ad once loadAds has been
     * called.
     */
    private boolean adsWanted = false;
    /**
     * Set when tracking is asked for before the story arrives; cleared when the fetch callback
     * tracks the page.
     */
    private boolean trackingWanted = false;

    public static StoryFragment newInstance(String categoryId, String storyId, boolean manageNavbars) {
        // Uses the news icon, the same default readArguments falls back to.
        return newInstance(categoryId, storyId, manageNavbars, R.drawable.icon_news);
    }

    /**
     * A story page without story information; it shows nothing.
     */
    public static StoryFragment newInstance(boolean manageNavbars) {
        // With null ids, refreshData returns at once and getPageName gives "unknown:detail".
        return newInstance(null, null, manageNavbars);
    }

    public static StoryFragment newInstance(String categoryId, String storyId, boolean manageNavbars, int iconId) {
        StoryFragment fragment = new StoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_STORY_ID, storyId);
        args.putBoolean(ARG_MANAGE_NAVBARS, manageNavbars);
        args.putInt(ARG_ICON_ID, iconId);
        // Kept in the arguments so a recreated fragment can read them again in onCreate.
        fragment.setArguments(args);
        // The pager asks a page for its story before the page is attached.
        fragment.readArguments(args);
        return fragment;
    }

    /**
     * For a story shown outside the pager: on each resume the fragment sets the bars, tracks the
     * page, loads its ad and its story, as the pager does for its current page.
     */
    public void loadStoryManual() {
        // Writes into the bundle set by newInstance, so the flag travels with the arguments and
        // onResume sees it.
        getArguments().putBoolean(ARG_LOAD_MANUALLY, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // After recreation this is the only read, since newInstance's direct read ran on a
            // different instance.
            readArguments(getArguments());
        }
    }

    private void readArguments(Bundle args) {
        categoryId = args.getString(ARG_CATEGORY_ID);
        storyId = args.getString(ARG_STORY_ID);
        manageNavbars = args.getBoolean(ARG_MANAGE_NAVBARS);
        // The default covers bundles that carry no icon id.
        iconId = args.getInt(ARG_ICON_ID, R.drawable.icon_news);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_story, container, false);
        // A new view has no ad yet, even if an earlier view had one.
        adsLoaded = false;

        final PageTitleBar titleBar = layout.findViewById(R.id.title_bar);
        final int titleColor = ContextCompat.getColor(inflater.getContext(), R.color.station_primary_color);
        // Starts with an empty title; the category name replaces it once navigation loads.
        titleBar.configureAttrs("", iconId, titleColor);
        ApiAccess.getPrimaryNavigation(this, new Callback<NavigationFlatModel>() {
            @Override
            public void run(NavigationFlatModel data) {
                // Without a category id, or when navigation has no matching category, the title
                // stays empty.
                MenuItemModel category = categoryId == null ? null : data.getMenuItemByCategoryId(categoryId);
                if (category != null) {
                    titleBar.configureAttrs(category.getCategoryName(), iconId, titleColor);
                }
            }
        });

        WebView body = layout.findViewById(R.id.story_body);
        body.setWebViewClient(Utilities.getRedirectingClient(inflater.getContext()));
        // For READING_SIZE_LARGE the zoom is 120, so the body text is drawn at 120 percent;
        // unknown sizes give 100.
        body.getSettings().setTextZoom(textZoom(User.getReadingSize()));

        // Shows a story fetched before the view existed; refreshData skipped showStory because
        // there was no layout then.
        if (story != null) {
            showStory();
        }
        // Replays a loadAds call made before the view existed, since loadAds returned early at
        // that time.
        if (adsWanted) {
            loadAds();
        }
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only fragments flagged by loadStoryManual drive themselves here.
        if (getArguments() != null && getArguments().getBoolean(ARG_LOAD_MANUALLY)) {
            refreshNavVisibility();
            trackWhenAvailable();
            loadAds();
            // Runs on every resume, so returning to the page fetches the story again.
            refreshData();
            setShowing(true);
        }
    }

    /**
     * A story that manages the bars shows them; otherwise the bars are left to the screen around
     * the story.
     *
     * @return false while a story that manages the bars has no MainActivity to show them in
     */
    public boolean refreshNavVisibility() {
        if (!manageNavbars) {
            // True here means nothing was needed, since this story leaves the bars alone.
            return true;
        }
        // Also false while detached, because getActivity is then null and fails instanceof.
        if (!(getActivity() instanceof MainActivity)) {
            return false;
        }
        ((MainActivity) getActivity()).showNavigationBarsAndSpacers();
        return true;
    }

    /**
     * Tracks the page now if the story is loaded, otherwise as soon as it is.
     */
    @Override
    public void trackWhenAvailable() {
        // Tracks at once whenever the story is loaded; nothing here remembers an earlier track, so
        // repeated calls track again.
        if (story != null) {
            CompositeAnalytics.trackLinPage(this);
        } else {
            // Only refreshData's callback consumes this flag; if no fetch runs, the page is not
            // tracked.
            trackingWanted = true;
        }
    }

    /**
     * Loads the story's ad once; before the view exists it waits for the view.
     */
    public void loadAds() {
        // Recorded first, so onCreateView can replay the request if layout is still null.
        adsWanted = true;
        // adsLoaded limits each view to a single ad, even when this runs on every resume.
        if (layout == null || adsLoaded) {
            return;
        }
        adsLoaded = true;
        LinearLayout adHolder = layout.findViewById(R.id.story_ad_holder);
        AdHelper.createCategoryTiny(adHolder, categoryId, AdHelper.PAGETYPE_NEWS, AdHelper.ViewType.DETAIL, true);
    }

    /**
     * Fetches the story; a page without story information has nothing to fetch.
     */
    public void refreshData() {
        // The request needs both ids; a page made without story information returns here every
        // time.
        if (categoryId == null || storyId == null) {
            return;
        }
        // Each call starts a new fetch, and each response that arrives replaces story.
        ApiAccess.getStoryDetail(this, categoryId, storyId, new Callback<BaseStoryModel>() {
            @Override
            public void run(BaseStoryModel data) {
                story = data;
                // Without a view the story is kept for onCreateView to show.
                if (layout != null) {
                    showStory();
                }
                // Tracking runs after story is set, so getTitle returns the story's title instead
                // of null.
                if (trackingWanted) {
                    trackingWanted = false;
                    CompositeAnalytics.trackLinPage(StoryFragment.this);
                }
            }
        });
    }

    /**
     * The page leaving the screen pauses its body (and any media in it).
     */
    public void setShowing(boolean showing) {
        // Before the view exists there is no body to pause or resume.
        if (layout != null) {
            WebView body = layout.findViewById(R.id.story_body);
            if (showing) {
                body.onResume();
            } else {
                body.onPause();
            }
        }
    }

    /**
     * Callers check layout and story first; this fills every story view from the current story.
     */
    private void showStory() {
        ((TextView) layout.findViewById(R.id.story_title)).setText(story.getTitle());
        ((TextView) layout.findViewById(R.id.story_byline)).setText(story.getByline());

        NetworkImageView image = layout.findViewById(R.id.story_image);
        // A missing image object and an empty URL both hide the image view.
        String imageUrl = story.getImage() != null ? story.getImage().getUrl() : null;
        if (TextUtils.isEmpty(imageUrl)) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            // Images load through the shared default image loader.
            image.setImageUrl(imageUrl, ImageCache.getDefaultImageLoader());
        }

        // A story with a video plays it from a tap on its image.
        View playButton = layout.findViewById(R.id.story_play_button);
        // Captured as final so the click listener keeps this video, while the title and link are
        // read from the story field when the tap happens.
        final String video = story.getVideo();
        if (TextUtils.isEmpty(video)) {
            playButton.setVisibility(View.GONE);
            // Clearing the listener matters when a story without video refills a view that earlier
            // showed one with video.
            image.setOnClickListener(null);
        } else {
            playButton.setVisibility(View.VISIBLE);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utilities.openVideo(v.getContext(), video, story.getTitle(), story.getLink());
                }
            });
        }

        StringBuilder html = new StringBuilder("<html><head>");
        if (story.getCssStyle() != null) {
            for (String css : story.getCssStyle()) {
                // Each stylesheet URL is HTML-escaped before it goes into the href attribute; for
                // example, an & in a URL becomes &amp;.
                html.append("<link rel=\"stylesheet\" href=\"").append(TextUtils.htmlEncode(css)).append("\"/>");
            }
        }
        // The story text is inserted unescaped, so it renders as markup.
        html.append("</head><body>").append(story.getStory()).append("</body></html>");
        WebView body = layout.findViewById(R.id.story_body);
        // Using the API URL as the base lets relative links and stylesheet paths resolve against
        // the API host.
        body.loadDataWithBaseURL(ApiAccess.getUrl(), html.toString(), "text/html", "UTF-8", null);
    }

    /**
     * The body's text zoom for a reading size the general settings store.
     */
    static int textZoom(String readingSize) {
        // A switch on a String compares with equals and needs a non-null value;
        // User.getReadingSize always returns one.
        switch (readingSize) {
            case "READING_SIZE_XSMALL":
                return 75;
            case "READING_SIZE_SMALL":
                return 90;
            case "READING_SIZE_LARGE":
                return 120;
            case "READING_SIZE_XLARGE":
                return 140;
            default:
                return 100;
        }
    }

    @Override
    public String getPageName() {
        // A null categoryId gives "unknown:detail"; otherwise this is the category name from
        // ApiAccess followed by ":detail".
        return (categoryId == null ? "unknown" : ApiAccess.getCategoryNameFromCategoryId(categoryId)) + ":detail";
    }

    @Override
    public String getTitle() {
        // Null until the story loads.
        return story != null ? story.getTitle() : null;
    }

    @Override
    public String getContentId() {
        // Null for a page made without story information.
        return storyId;
    }

    @Override
    public String getGAScreenName() {
        return GA_SCREEN_NAME;
    }

    @Override
    public String getPageType() {
        return "story";
    }
}
