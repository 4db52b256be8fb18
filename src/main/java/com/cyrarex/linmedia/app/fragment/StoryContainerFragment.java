/*
 * Hosts a swipeable story pager for one category, optionally beside a story list, starting at a
 * chosen story. The story list and start index come from saved state when present; otherwise
 * headlines for the category are fetched and the start story is found by the callback's index or
 * by the story id. Once stories are known, initViewWithData builds a StorySwipeFragment as a child
 * and wires the list so a tap jumps the pager. The current index is saved across state loss and
 * configuration changes so the pager resumes where it was.
 */
package com.cyrarex.linmedia.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.adapter.StoryArrayAdapter;
import com.cyrarex.linmedia.app.event.DisplayErrorEvent;
import com.cyrarex.linmedia.app.model.HeadlinesModel;
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface;
import com.cyrarex.linmedia.app.model.storyblog.MultiStoryModel;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.ImageCache;

import java.io.Serializable;
import java.util.ArrayList;

public class StoryContainerFragment extends LinFragment {

    private static final String TAG = StoryContainerFragment.class.getCanonicalName();
    private static final String START_INDEX = "startIndex";
    private static final String STORIES = "stories";
    private static final String CATEGORY_ID = "categoryId";
    private static final String STORY_ID = "storyId";
    private static final String INDEX_CALLBACK = "indexCallback";
    private int startIndex;
    private ArrayList<? extends ArticleInterface> storyModels;
    private StorySwipeFragment storySwipeFragment;
    private String categoryId;
    private String storyId;
    private IndexCallback indexCallback;

    /**
     * indexCallback must be non-null since its value is read here; a negative value leaves
     * START_INDEX unset, so onCreate reads the Bundle default of 0. STORIES is never put here, so
     * a new instance starts without stories and fetches them.
     */
    public static StoryContainerFragment newInstance(String categoryId, String storyId, IndexCallback indexCallback) {

        Bundle args = new Bundle();

        args.putString(CATEGORY_ID, categoryId);
        args.putString(STORY_ID, storyId);

        if (indexCallback.getValue() >= 0) {
            args.putInt(START_INDEX, indexCallback.getValue());
        }
        StoryContainerFragment fragment = new StoryContainerFragment();
        fragment.setArguments(args);
        // Kept only in the field, not the arguments; after recreation it comes back from the
        // saved-state bundle instead.
        fragment.indexCallback = indexCallback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {

            this.startIndex = args.getInt(START_INDEX);
            this.storyModels = args.getParcelableArrayList(STORIES);
            categoryId = args.getString(CATEGORY_ID);
            storyId = args.getString(STORY_ID);
        }

        // Saved state is read after the arguments and overrides them, including the index the
        // pager had reached.
        if (savedInstanceState != null) {

            this.startIndex = savedInstanceState.getInt(START_INDEX);
            this.storyModels = savedInstanceState.getParcelableArrayList(STORIES);
            categoryId = savedInstanceState.getString(CATEGORY_ID);
            storyId = savedInstanceState.getString(STORY_ID);
            indexCallback = (IndexCallback) savedInstanceState.getSerializable(INDEX_CALLBACK);

        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        if (storySwipeFragment != null) {
            // Records the pager's current story so recreation restarts there; without a pager 0 is
            // stored.
            bundle.putInt(START_INDEX, storySwipeFragment.getCurrentStoryIndex());
        } else {
            bundle.putInt(START_INDEX,0);
        }
        bundle.putParcelableArrayList(STORIES, storyModels);
        bundle.putString(CATEGORY_ID,categoryId);
        bundle.putString(STORY_ID,storyId);
        // IndexCallback extends Serializable, which is what allows it to be saved here.
        bundle.putSerializable(INDEX_CALLBACK, indexCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView;
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_story_container, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        populateViewForOrientation(inflater, (ViewGroup) getView());
    }

    /**
     * Captures the current pager index, then re-inflates the layout into the existing root so
     * resources for the new orientation are picked up; inflate with a root attaches the views and
     * returns that root, so initView works on the same container.
     */
    private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {

        if (storySwipeFragment != null) {
            startIndex = storySwipeFragment.getCurrentStoryIndex();
        }

        viewGroup.removeAllViewsInLayout();
        ViewGroup subview = (ViewGroup) inflater.inflate(R.layout.fragment_story_container, viewGroup);
        initView(subview);
    }

    private void initView(final ViewGroup view) {

        // Stays -1 when the category id is missing or not a number, and -1 is then passed to the
        // headlines request.
        int categoryInt = -1;
        try {
            categoryInt = Integer.parseInt(this.categoryId);
        } catch (NumberFormatException nfe) {

            Log.e(TAG, "Error parsing categoryId in StoryContainerFragment", nfe);
        }

        // Reuses stories already held (from saved state or an earlier fetch) when the start index
        // is within them; otherwise fetches headlines.
        if (this.storyModels != null && startIndex >= 0 && startIndex < storyModels.size()) {
            initViewWithData(view, startIndex, this.storyModels);

        } else {

            ApiAccess.getHeadlines(this, new Callback<HeadlinesModel>() {
                @Override
                public void run(HeadlinesModel data) {

                    final ArrayList<MultiStoryModel> stories = data.getStoryList();
                    if (stories != null) {
                        int index = -1;

                        int desiredIndex = -1;

                        if (indexCallback != null) {
                            desiredIndex = indexCallback.getValue();
                        }

                        // The callback's index wins when it falls inside the fetched list; e.g.
                        // value 12 with 10 stories is ignored and the story is searched for by
                        // guid instead.
                        if (desiredIndex >= 0 && desiredIndex < stories.size()) {
                            index = desiredIndex;
                        } else {

                            for (int i = 0; i < stories.size(); i++) {
                                if (stories.get(i).getGuid().equals(storyId)) {

                                    index = i;
                                    break;
                                }
                            }
                        }

                        // A found story caches the list and index so a later rebuild skips the
                        // fetch; no match, or no list at all, sends the user home with an error.
                        if (index >= 0) {

                            startIndex = index;
                            storyModels = stories;
                            initViewWithData(view, index, stories);
                        } else {

                            LinMediaApplication.navigateTo(Screen.HOME);

                            LinMediaApplication.postEvent(new DisplayErrorEvent(R.string.error, R.string.article_not_available));
                        }
                    } else {

                        LinMediaApplication.navigateTo(Screen.HOME);

                        LinMediaApplication.postEvent(new DisplayErrorEvent(R.string.error, R.string.article_not_available));
                    }
                }
            }, categoryInt);

        }
    }

    private void initViewWithData(final ViewGroup view, int startIndex, final ArrayList<? extends ArticleInterface> storyModels) {

        // The parameter startIndex shadows the field; the new pager is created even if the checks
        // below stop it from being shown.
        this.storySwipeFragment = StorySwipeFragment.newInstance(startIndex, storyModels, this.indexCallback);

        final Context expectedContext = getContext();
        if (expectedContext instanceof Activity) {
            Activity baseActivity = (Activity) expectedContext;
            // Only attaches children while the activity is alive and not finishing; isDestroyed is
            // consulted only from API 18.
            if (Build.VERSION.SDK_INT < 18 || !baseActivity.isDestroyed()) {
                if (!baseActivity.isFinishing()) {
                    if (expectedContext instanceof MainActivity) {
                        MainActivity myActivity = (MainActivity) expectedContext;
                        if (!myActivity.activityDestroyed()) {
                            // commitAllowingStateLoss avoids the exception a plain commit throws
                            // when this runs, for example from the headlines callback, after the
                            // activity has saved its state.
                            getChildFragmentManager().beginTransaction().replace(R.id.story_swipe_container, this.storySwipeFragment).commitAllowingStateLoss();

                            ListView stories = view.findViewById(R.id.story_list);

                            // Only layouts that contain a story_list get the side list.
                            if (stories != null) {
                                stories.setAdapter(new StoryArrayAdapter(getActivity(),
                                        android.R.layout.simple_list_item_1, storyModels, ImageCache.getDefaultImageLoader(),
                                        false));

                                stories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    public void onItemClick(AdapterView<?> parent, final View view,
                                                            int position, long id) {

                                        final ArticleInterface article = (ArticleInterface) parent.getItemAtPosition(position);
                                        article.getGuid();

                                        // The list shows the same storyModels as the pager, so the
                                        // tapped position is also the pager's story index.
                                        storySwipeFragment.changeStoryToIndex(position);
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Carries a story index between this fragment and the pager; being Serializable lets it
     * survive in saved-state bundles.
     */
    public interface IndexCallback extends Serializable {

        int getValue();

        void setValue(int value);
    }
}
