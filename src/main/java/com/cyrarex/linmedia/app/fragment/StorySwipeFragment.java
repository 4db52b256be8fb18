/*
 * Hosts a horizontal pager of story pages built from a list of article models, opened at a chosen
 * start index. The start index and models come from the arguments or, after recreation, from the
 * saved state, and the position that last became primary is saved back. The pager adapter builds
 * one story fragment per model, and when a new page becomes primary it activates that page,
 * records it as the current story, reports its index through the callback and hides the previous
 * page. Tracking getters delegate to that current story. On the first view in the process, a short
 * fake-drag animation previews the swipe.
 */
package com.cyrarex.linmedia.app.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crittercism.app.Crittercism;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.model.storyblog.ArticleInterface;
import com.cyrarex.linmedia.app.navigation.Location;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.net.TrackablePage;
import com.cyrarex.linmedia.app.views.CustomViewPager;

import java.util.ArrayList;

/**
 * A viewpager fragment to handle the transitions between
 * story fragments.
 */
public class StorySwipeFragment extends LinFragment implements TrackablePage {

    private static final String TAG = StorySwipeFragment.class.getCanonicalName();
    /**
     * Key for the position of the page that last became primary, saved as -1 while no page has
     * become primary.
     */
    private static final String CURRENT_STORY_INDEX = "current_story_index";
    private static final String START_INDEX_KEY = "start_index_key";
    private static final String STORY_MODEL_KEY = "story_model_key";
    private static final String START_INDEX = "START_INDEX";

    private CustomViewPager viewPager;
    private int startIndex;
    private ArrayList<? extends ArticleInterface> storyModels;
    /**
     * Page that last became primary; the tracking getters read from it and return null until it is
     * set.
     */
    private StoryFragment currentStory;
    /**
     * Action waiting for a current story; setStory runs it once and clears it.
     */
    private Runnable delayedAction = null;

    private ScreenSlidePagerAdapter adapter;
    /**
     * Position of the page that last became primary, or -1 before any; setPrimaryItem compares
     * against it so each page change is handled only once.
     */
    private int currentStoryPosition = -1;

    /**
     * True until the first page becomes primary, so that page skips the location update.
     */
    private boolean firstView = true;

    /**
     * Page the pager opened on; onBackPressed steps back toward it.
     */
    private int adjustedStart = 0;
    private StoryContainerFragment.IndexCallback indexCallback;

    public static StorySwipeFragment newInstance(int startIndex, ArrayList<? extends ArticleInterface> model,
                                                 StoryContainerFragment.IndexCallback indexCallback) {
        // The callback is held in a field rather than in the arguments, so only instances built
        // through this method have it.
        StorySwipeFragment fragment = new StorySwipeFragment();

        Bundle args = new Bundle();
        args.putInt(START_INDEX_KEY, startIndex);
        args.putParcelableArrayList(STORY_MODEL_KEY, model);

        fragment.setArguments(args);

        fragment.indexCallback = indexCallback;

        return fragment;
    }

    public StorySwipeFragment() {
        // Required empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int startIndex = 0;
        if (getArguments() != null) {
            startIndex = getArguments().getInt(START_INDEX_KEY);
            storyModels = new ArrayList<>(getArguments().<ArticleInterface>getParcelableArrayList(STORY_MODEL_KEY));
        }

        // Saved state wins over the arguments, but a saved index of -1 means no page had become
        // primary yet, so the argument index is kept.
        if(savedInstanceState != null) {
            if(savedInstanceState.getInt(CURRENT_STORY_INDEX, -1) != -1)
                startIndex = savedInstanceState.getInt(CURRENT_STORY_INDEX);
            storyModels = new ArrayList<>(savedInstanceState.<ArticleInterface>getParcelableArrayList(STORY_MODEL_KEY));

        }
        setStartIndex(startIndex);
        setStoryModels();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        this.startIndex = startIndex;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_STORY_INDEX, currentStoryPosition);
        outState.putParcelableArrayList(STORY_MODEL_KEY, storyModels);
        super.onSaveInstanceState(outState);
    }

    /**
     * Spacing between slots that addAds marks.
     */
    private static final int AD_JUMP = 6;

    /**
     * Static, so the preview bounce runs for the first instance that creates its view in the
     * process and is skipped for all later ones.
     */
    private static boolean performBounce = true;

    /**
     * Sized by setStoryModels; stays null while there are no story models, in which case addAds
     * does nothing.
     */
    private int[] adMarkers;

    private void addAds(int startIndex) {
        if (adMarkers != null) {
            int adCount = adMarkers.length;
            // The first marked slot is (startIndex - 3) mod 6, raised into 0..5 because Java's %
            // keeps the sign: for startIndex 0, -3 % 6 is -3, plus 6 gives 3, so slots 3, 9, 15
            // and so on are marked; for startIndex 10, 7 % 6 gives 1, so slots 1, 7, 13 are
            // marked.
            int start = startIndex - 3;
            int adOffset = start % AD_JUMP;
            while (adOffset < 0) {
                adOffset += AD_JUMP;
            }
            for (int ii = adOffset; ii < adCount; ii += AD_JUMP) {
                adMarkers[ii] = -1;
            }

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_story_swipe, container, false);

        // Marks slots again for the index that onCreate settled on.
        addAds(startIndex);

        viewPager = view.findViewById(R.id.story_swipe_view_pager);

        adapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(startIndex);
        adjustedStart = startIndex;
        // The bounce waits 250 ms after the view is created and only runs if the adapter has at
        // least one page.
        if (performBounce && viewPager.getAdapter().getCount() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    previewSwipe();
                }
            }, 250); 
            performBounce = false;
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).hideTopSpacer();
        ((MainActivity)getActivity()).hideBottomSpacer();
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setStoryModels() {
        if (storyModels != null) {
            // One slot per story plus one per five stories, rounded down: 10 stories give 12
            // slots, 4 stories give 4.
            adMarkers = new int[storyModels.size() + storyModels.size() / 5];
        }
        addAds(startIndex);
    }

    public void changeStoryToIndex(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * Returns false when it moved the pager one page toward the opening page and so consumed the
     * back press, true when already on that page or when not added. For example, opened at 4 and
     * now on 6, it moves to 5 and returns false.
     */
    public boolean onBackPressed() {
        if(isAdded()) {
            int position = viewPager.getCurrentItem();
            if (position > adjustedStart) {
                viewPager.setCurrentItem(position - 1);
                return false;
            }
            if (position < adjustedStart) {
                viewPager.setCurrentItem(position + 1);
                return false;
            }
        }
        return true;
    }

    @Override
    public String getPageName() {
        return currentStory != null ? currentStory.getPageName() : null;
    }

    @Override
    public String getTitle() {
        return currentStory != null ? currentStory.getTitle() : null;
    }

    @Override
    public String getContentId() {
        return currentStory != null ? currentStory.getContentId() : null;
    }

    @Override
    public void trackWhenAvailable() {
    }
    @Override
    public String getPageType() {
        return "story_index";
    }
    @Override
    public String getGAScreenName() {
        return null;
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        StoryFragment currentFragment = null;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Builds the page without touching currentStory, which is set only when a page becomes
         * primary, since the pager also builds neighbour pages here.
         */
        @Override
        public Fragment getItem(int position) {
            StoryFragment story;
            if (storyModels != null) {
                // The category id is turned into a string by concatenation before it is passed to
                // the story fragment.
                ArticleInterface model = storyModels.get(position);
                story = StoryFragment.newInstance(
                        model.getCategoryId() + "", model.getGuid(),
                        false);
            } else {
                Log.e(TAG, "Getting story fragment without story model information !?");
                story = StoryFragment.newInstance( false);
            }

            return story;
        }

        @Override
        public int getCount() {
            return storyModels != null ? storyModels.size() : 0;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // The pager calls this again for the same page, so the position check limits the body
            // to real page changes.
            if (currentStoryPosition != position && object != null && object instanceof StoryFragment) {
                StoryFragment storyFragment = (StoryFragment) object;
                // If the nav refresh fails, nothing else runs and currentStoryPosition stays
                // unchanged, so the next call for this page tries again.
                boolean success = storyFragment.refreshNavVisibility();
                if(!success) {
                    return;
                }
                storyFragment.trackWhenAvailable();
                storyFragment.loadAds();
                storyFragment.refreshData();
                storyFragment.setShowing(true);

                // Set only after the page activates, so the saved index and the callback see the
                // page actually shown.
                currentStoryPosition = position;
                setStory(storyFragment);
                if(indexCallback!=null)
                    indexCallback.setValue(position);

                ArticleInterface model = storyModels.get(position);

                // Only update the location if this isn't the first view
                Location location = Screen.STORY( model.getCategoryId() + "", model.getGuid());

                // The first page shown skips the location update and clears the flag; every later
                // page change updates the location.
                if(!firstView)
                    LinMediaApplication.updateLocation(location);
                else
                    firstView = false;

                User.markStoryAsSeen(model.getGuid());

                // The new page is marked showing before the previous one is hidden.
                if (currentFragment != null) {
                    currentFragment.setShowing(false);
                }

                currentFragment = storyFragment;
            }
        }
    }

    private void setStory(StoryFragment story) {
        currentStory = story;
        // The queued action runs only once a story is current, and is cleared so it cannot run
        // twice.
        if (delayedAction != null) {
            delayedAction.run();
            delayedAction = null;
        }
    }

    private StoryFragment getStory() {
        return currentStory;
    }

    public int getCurrentStoryIndex() {
        return currentStoryPosition;
    }

    private void previewSwipe() {
        // With no child views there is nothing to drag, so a handled exception is logged and
        // reported instead of animating.
        if (viewPager.getChildCount() <= 0) {
            IllegalStateException ise = new IllegalStateException("Attempt to swipe preview without any items to preview");
            Log.w(TAG, "Tried to do a swipe preview without any items! (caught)", ise);
            Crittercism.logHandledException(ise);
            return;
        }

        // Over 1000 ms the value runs 0 to -12 to 12, and each frame's value is applied as a drag
        // delta, nudging the page one way and then back.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(0, -12, 12);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer offset = (Integer) animation.getAnimatedValue();
                // The fake drag starts lazily on the first frame that has children, and later
                // frames reuse it.
                if (viewPager.getChildCount() > 0 && (viewPager.isFakeDragging() || viewPager.beginFakeDrag())) {
                    viewPager.fakeDragBy(offset);
                }
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // User swiping is off while the preview runs so a real touch cannot fight the fake
                // drag.
                viewPager.setSwipeable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // ValueAnimator also calls onAnimationEnd after a cancel, so the drag is ended and
                // swiping re-enabled either way.
                if (viewPager.isFakeDragging()) {
                    viewPager.endFakeDrag();
                }
                viewPager.setSwipeable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }
}
