/*
 * Shows one news category as a scrolling list of story cells mixed with ad slots, and restores the
 * reader's scroll position when the list is rebuilt. The category is identified in onCreate from
 * fragment arguments (a whole HeadlinesModel or an id/name pair) and then from saved state.
 * onResume parses the id as an integer and fetches headlines through ApiAccess; the callback
 * stores the model with setCategory and then refreshStories rebuilds the views. Phones get a
 * single list starting at index 0 with ads mixed in. Tablets add three top stories and two large
 * mid widgets (indices 3 and 4), and their list starts at index 5.
 */
package com.cyrarex.linmedia.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.adapter.StoryArrayAdapter;
import com.cyrarex.linmedia.app.ads.AdBuilder;
import com.cyrarex.linmedia.app.ads.AdHelper;
import com.cyrarex.linmedia.app.model.HeadlinesModel;
import com.cyrarex.linmedia.app.model.storyblog.MultiStoryModel;
import com.cyrarex.linmedia.app.navigation.DetailedObject;
import com.cyrarex.linmedia.app.navigation.Details;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.cyrarex.linmedia.app.net.ImageCache;
import com.cyrarex.linmedia.app.net.TrackablePage;
import com.cyrarex.linmedia.app.utils.Utilities;
import com.cyrarex.linmedia.app.views.HeadlineImageWidget;
import com.cyrarex.linmedia.app.views.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * DetailedObject lets the scroll offset live in a replaceable Details object, and TrackablePage
 * supplies the page name, type and content id used for analytics.
 */
public class CategoryFragment extends LinFragment implements DetailedObject, TrackablePage {

    private static final String ARG_CATEGORY_ID = "category_code";
    private static final String ARG_CATEGORY_NAME = "category_name";
    /**
     * Bundle key for the parcelable HeadlinesModel written by newInstance(HeadlinesModel).
     */
    private static final String HEADLINE_KEY = "headline_key";
    private static final String GA_SCREEN_NAME = "Article list";
    /**
     * Key inside the Details object, not the Bundle; the value is the last vertical scroll offset
     * in pixels.
     */
    private static final String ARG_SCROLL_AMOUNT = "scroll_amount";
    /**
     * Tracking runnables queued by trackWhenAvailable, run and cleared at the end of onCreate;
     * every access synchronizes on the list itself.
     */
    private final List<Runnable> onCreateListeners = new ArrayList<>();

    private LinearLayout storyListView;

    /**
     * Built lazily on the first empty response and reused afterwards, so later empty responses
     * show the same dialog instead of building a new one.
     */
    private AlertDialog alertDialog = null;

    /**
     * Kept as a string; onResume needs it to parse as an integer before any headlines are fetched.
     */
    private String categoryId;
    private String categoryName;
    /**
     * Set in onAttach and used as the Context for inflating story cells, mid widgets and ad
     * containers.
     */
    private Activity activity;
    private ArrayList<MultiStoryModel> stories;
    private ObservableScrollView scrollContainer;
    /**
     * Null until setCategory runs; refreshStories and switchToStoryFragment dereference it, so
     * they depend on a completed fetch or the parcel argument.
     */
    private HeadlinesModel category;
    private TextView categoryNameTextView;
    private View layout;
    private static final String TAG = CategoryFragment.class.getCanonicalName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.category_list_landing, container, false);
        storyListView = layout.findViewById(R.id.stories_list);
        categoryNameTextView = layout.findViewById(R.id.category_name);
        scrollContainer = layout.findViewById(R.id.scroll_container);
        LinearLayout adHolder = layout.findViewById(R.id.corner_ad_holder);
        // onCreate runs before onCreateView, so categoryId already holds the argument or saved
        // value when the corner ad is requested.
        AdHelper.createCategoryTiny(adHolder, categoryId, "news", AdHelper.ViewType.LANDING, true);
        // Posting defers attaching the listener until the view is laid out; from then on every
        // scroll writes y into details, which onResume later reads back.
        scrollContainer.post(new Runnable() {
            @Override
            public void run() {
                scrollContainer.setScrollListener(new ObservableScrollView.ScrollListener() {
                    @Override
                    public void onScroll(int y) {
                        setScrollAmount(y);
                    }
                });
            }
        });

        return layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the id and name survive recreation, not the stories, so onResume refetches by id
        // afterwards.
        outState.putString(ARG_CATEGORY_ID, categoryId);
        outState.putString(ARG_CATEGORY_NAME, categoryName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // A HeadlinesModel argument sets id and name through setCategory, and explicit string
        // arguments then override them when present.
        if (getArguments() != null) {
            HeadlinesModel data = getArguments().getParcelable(HEADLINE_KEY);

            if (data != null) {
                setCategory(data);
            }

            String categoryIdExtra = getArguments().getString(ARG_CATEGORY_ID);
            if (categoryIdExtra != null) {
                categoryId = categoryIdExtra;
            }

            String categoryNameExtra = getArguments().getString(ARG_CATEGORY_NAME);
            if (categoryNameExtra != null) {
                categoryName = categoryNameExtra;
            }
        }

        // Saved values are applied last, so after recreation they take precedence over the
        // arguments.
        if (savedInstanceState != null) {
            categoryId = savedInstanceState.getString(ARG_CATEGORY_ID);
            categoryName = savedInstanceState.getString(ARG_CATEGORY_NAME);
        }

        // Queued tracking runs here because id and name are now set, so getPageName and
        // getContentId report real values; clearing makes each runnable run once.
        synchronized (onCreateListeners) {
            for (Runnable r : onCreateListeners) {
                r.run();
            }
            onCreateListeners.clear();
        }
    }

    /**
     * Needs category set and layout inflated; it rebuilds every section from the current story
     * list.
     */
    private void refreshStories() {
        categoryNameTextView.setText(category.getCategoryName());
        stories = category.getStoryList();
        // With no stories a non-cancelable dialog is shown and no section is cleared or rebuilt,
        // so any earlier views stay on screen.
        if (stories == null || stories.isEmpty()) {
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(getContext())
                        .setCancelable(false)
                        .setTitle("Error")
                        .setMessage("There was no story data from the server, please try again later.")
                        .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
            }

            alertDialog.show();
            return;
        }

        setUpBottomStories();

        // Tablets add the top and mid sections on top of the bottom list.
        if (User.isOnTablet()) {
            setUpTopStories();
            setUpMidStories();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The local shadows the field; "42" parses to 42, while a non-numeric or null id throws
        // NumberFormatException, which is logged, and no fetch is made.
        final int categoryId;
        try {
            categoryId = Integer.parseInt(this.categoryId);
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "Invalid categoryId in CategoryFragment", nfe);
            return;
        }

        // The container is hidden while rebuilding, then the scroll restore is posted so it runs
        // after layout and only then is the view revealed, so the jump to the old offset is not
        // seen.
        ApiAccess.getHeadlines(this, new Callback<HeadlinesModel>() {
            @Override
            public void run(HeadlinesModel data) {
                scrollContainer.setVisibility(View.INVISIBLE);
                setCategory(data);
                refreshStories();
                scrollContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        int scrollAmount = getScrollAmount();
                        // Zero is what getScrollAmount returns when nothing was recorded, so a
                        // first visit stays at the top.
                        if (scrollAmount > 0) {
                            scrollContainer.scrollTo(0, scrollAmount);
                        }
                        scrollContainer.setVisibility(View.VISIBLE);
                    }
                });
            }

        }, categoryId);
    }

    /**
     * The model travels as a parcelable argument; onCreate unpacks it and calls setCategory.
     */
    public static CategoryFragment newInstance(HeadlinesModel data) {
        CategoryFragment fr = new CategoryFragment();
        Bundle args = new Bundle();
        args.putParcelable(HEADLINE_KEY, data);
        fr.setArguments(args);

        return fr;
    }

    /**
     * Only id and name are passed; the stories come from the fetch in onResume.
     */
    public static CategoryFragment newInstance(String categoryId, String categoryName) {
        CategoryFragment fr = new CategoryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_CATEGORY_NAME, categoryName);
        fr.setArguments(args);

        return fr;
    }

    /**
     * Derives the string id from the numeric one, e.g. 17 becomes "17"; data must be non-null
     * because both getters are called on it.
     */
    public void setCategory(HeadlinesModel data) {
        this.category = data;
        this.categoryName = data.getCategoryName();
        this.categoryId = "" + this.category.getCategoryId();
    }

    /**
     * Tablet only: clears top_stories and fills it with stories 0 to 2.
     */
    private void setUpTopStories() {
        LinearLayout topStoryListView = layout.findViewById(R.id.top_stories);
        topStoryListView.removeAllViews();
        Log.d(TAG, Integer.toString(stories.size()));

        if (stories == null || stories.isEmpty()) {
            return;
        }

        // Only the first three stories are added here, since index 3 onward feeds the mid and bottom sections.
        for (int i = 0; i < stories.size() && i < 3; i++) {
            addStory(i, stories.get(i), topStoryListView);
        }
    }

    /**
     * first_mid_story gets story 3; second_mid_story is cleared and handed to a block ad, and only
     * if that ad fails does a new widget showing story 4 take its place.
     */
    private void setUpMidStories() {
        final HeadlineImageWidget firstStoryViewHolder = layout.findViewById(R.id.first_mid_story);
        final LinearLayout secondStoryViewHolder = layout.findViewById(R.id.second_mid_story);
        secondStoryViewHolder.removeAllViews();

        AdHelper.init(secondStoryViewHolder)
                .setPosition("lin-river-first")
                .setCategoryId(categoryId)
                .setPageType("news")
                .setSize(AdBuilder.SIZE_BLOCK)
                .setViewType(AdHelper.ViewType.LANDING)
                .setExtendedIu()
                .setListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // blank out view, put a story widget in there
                        secondStoryViewHolder.removeAllViews();
                        final HeadlineImageWidget imageWidget = new HeadlineImageWidget(activity);
                        setUpMidViewWithStory(imageWidget, 4);
                        secondStoryViewHolder.addView(imageWidget);
                    }
                }).create();

        setUpMidViewWithStory(firstStoryViewHolder, 3);
    }

    /**
     * Leaves the widget unfilled when the index is past the end, e.g. with four stories index 4 is
     * skipped; a filled widget gets a 26 headline size and opens the story on click.
     */
    private void setUpMidViewWithStory(final HeadlineImageWidget imageWidget, final int storyIndex) {
        // sanity check
        if (stories.size() > storyIndex) {
            MultiStoryModel story = stories.get(storyIndex);
            imageWidget.setImageUrl(story.getImage().getUrl(), ImageCache.getDefaultImageLoader());
            imageWidget.setHeadlineText(story.getHeadline());
            // Age is measured from the story's edit time to now, not its first publish time.
            String timeSince = Utilities.timeDifferenceInMins(System.currentTimeMillis(), story.getEditEpoch(), activity);
            imageWidget.setTimeSincePublishedText(timeSince);
            imageWidget.setHeadlineTextSize(26.0F);
            imageWidget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchToStoryFragment(storyIndex);
                }
            });
        }
    }

    /**
     * The guid is read from the category's list at click time, and navigation carries the current
     * category id with it.
     */
    private void switchToStoryFragment(int storyIndex) {
        String storyId = category.getStoryList().get(storyIndex).getGuid();
        LinMediaApplication.navigateTo(Screen.STORY(this.categoryId, storyId));
    }

    /**
     * Phone with 6 stories: middle is 3, giving story 0, first ad, stories 1 and 2, middle ad,
     * stories 3 to 5, last ad. With one story middle is 0, so the middle ad comes before story 0.
     * On a tablet with 8 stories only 5 to 7 plus the last ad are added, since middle 4 is below
     * the start.
     */
    private void setUpBottomStories() {
        storyListView.removeAllViews();

        // on a tablet the list starts at index 5
        int startingStoryIndex = User.isOnTablet() ? 5 : 0;
        int middle = stories.size() / 2;

        for (int i = startingStoryIndex; i < stories.size(); i++) {
            // only do this on a phone
            if (i == 1 || i == middle) {
                if (!User.isOnTablet()) {

                    if (i == 1) {
                        // first ad
                        storyListView.addView(createAdBanner("lin-river-first"));
                    } else {
                        // middle ad
                        storyListView.addView(createAdBanner("lin-river-middle"));
                    }
                }
            }
            addStory(i, stories.get(i), storyListView);
            // The last ad goes after the final story on both phones and tablets.
            if (i == stories.size() - 1) {
                // last ad
                storyListView.addView(createAdBanner("lin-river-last"));
            }

        }
    }

    /**
     * Wraps an ad in a white, 15-pixel-padded RelativeLayout with the ad holder centered; it uses
     * activity, so the fragment must be attached.
     */
    public ViewGroup createAdBanner(String position) {
        RelativeLayout layoutHolder = new RelativeLayout(activity);
        layoutHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layoutHolder.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        layoutHolder.setPadding(15, 15, 15, 15);

        final LinearLayout adHolder = new LinearLayout(activity);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        relParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adHolder.setLayoutParams(relParams);

        AdHelper.init(adHolder)
                .setSize(AdBuilder.SIZE_BANNER_OR_BLOCK_PHONE)
                .setPageType("news")
                .setPosition(position)
                .setCategoryId(categoryId)
                .setViewType(AdHelper.ViewType.LANDING)
                .setExtendedIu()
                .create();
        layoutHolder.addView(adHolder);
        return layoutHolder;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * The cell is inflated without a parent, so its layout params are read only after addView has
     * given it default LinearLayout params. Index 0 gets only a 10-pixel bottom margin; every
     * other cell gets 10 above and below.
     */
    private void addStory(final int storyIndex, MultiStoryModel story, LinearLayout storyListView) {
        View storyCell = View.inflate(activity, R.layout.story_list_cell, null);
        StoryArrayAdapter.ViewHolder storyViewHolder = new StoryArrayAdapter.ViewHolder(activity, User.isOnTablet());
        storyViewHolder.attachFieldsToView(storyCell);
        storyViewHolder.attachStoryToFields(story);
        storyCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToStoryFragment(storyIndex);
            }
        });

        storyListView.addView(storyCell);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                storyCell.getLayoutParams());

        if (storyIndex == 0) {
            params.setMargins(0, 0, 0, 10);
        } else {
            params.setMargins(0, 10, 0, 10);
        }

        storyCell.setLayoutParams(params);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * E.g. "Sports" gives "Sports:landing"; a null name gives "unknown:landing".
     */
    @Override
    public String getPageName() {
        String analyticsCategory = categoryName;
        if (analyticsCategory == null) {
            analyticsCategory = "unknown";
        }
        return analyticsCategory + ":landing";
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getContentId() {
        // Falls back to "unknown" while no id is set.
        return this.categoryId == null ? "unknown" : categoryId;
    }

    /**
     * Tracking is deferred to the end of onCreate, where the queued runnable reports this
     * fragment.
     */
    @Override
    public void trackWhenAvailable() {
        synchronized (this.onCreateListeners) {
            this.onCreateListeners.add(new Runnable() {
                @Override
                public void run() {
                    CompositeAnalytics.trackLinPage(CategoryFragment.this);
                }
            });
        }
    }

    @Override
    public String getPageType() {
        return "category";
    }

    @Override
    public String getGAScreenName() {
        return GA_SCREEN_NAME;
    }

    /**
     * Any missing or non-Integer value reads as 0, meaning no scroll restore.
     */
    private int getScrollAmount() {
        Object temp = this.details.get(ARG_SCROLL_AMOUNT);
        if (temp != null && temp instanceof Integer) {
            return (int) temp;
        }
        return 0;
    }

    private void setScrollAmount(int amount) {
        this.details.set(ARG_SCROLL_AMOUNT, amount);
    }

    /**
     * Starts as a fresh Details; setDetails can replace it, after which scroll reads and writes
     * use the new object.
     */
    private Details details = new Details();

    @NotNull
    @Override
    public Details getDetails() {
        return this.details;
    }

    @Override
    public void setDetails(@NotNull Details details) {
        this.details = details;
    }
}
