/*
 * Shows breaking-news banners inside a given LinearLayout and turns taps on them into navigation.
 * displayBannerIfBreaking either uses a model passed in or fetches one through ApiAccess, then
 * displayBanner clears the container and adds up to two banners, a story one and a stream one,
 * each inflated from the layout ids given to the constructor. When the story banner would point at
 * the story already on screen, its layout goes into the root view's category-name slot instead.
 * Taps fetch the primary navigation and go home when the target category is no longer found.
 */
package com.cyrarex.linmedia.app.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.event.NavigationEvent;
import com.cyrarex.linmedia.app.model.BreakingNewsModel;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.model.SimplifiedMenuItemModel;
import com.cyrarex.linmedia.app.model.StationModel;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.RequestSource;
import com.cyrarex.linmedia.app.net.SimpleRequestSource;

public class BreakingNewsDisplay {
    /**
     * Passed to each ApiAccess request made here.
     */
    RequestSource requestSource = new SimpleRequestSource(BreakingNewsDisplay.class);
    private LinearLayout breakingContainer;
    private View rootView;
    private LayoutInflater inflater;
    private int breakingStoryResId;
    private int breakingStreamResId;

    /**
     * Lets the hosting screen react: breakingBannerSet hands back the container after banners are
     * placed, and breakingCategorySet reports the in-place category-name case.
     */
    public interface BreakingNewsCallback {
        void breakingBannerSet(View breakingContainer);
        void breakingCategorySet();
    }

    /**
     * Bit flags for disabledComponents, combined with |; e.g. HIDE_NEWS | HIDE_STREAM = 3
     * suppresses both banners, while 0 shows whatever the model holds.
     */
    public static final int HIDE_NONE = 0;
    public static final int HIDE_NEWS = 1;
    public static final int HIDE_STREAM = 2;

    public BreakingNewsDisplay(LinearLayout breakingContainer, View rootView, LayoutInflater inflater,
                               int breakingStoryResId, int breakingStreamResId) {
        this.breakingContainer = breakingContainer;
        this.rootView = rootView;
        this.inflater = inflater;
        this.breakingStoryResId = breakingStoryResId;
        this.breakingStreamResId = breakingStreamResId;
    }

    /**
     * A null data triggers a network fetch, and the banner is drawn later from the response;
     * non-null data is drawn at once. storyId is the story currently on screen, or null when there
     * is none.
     */
    public void displayBannerIfBreaking(BreakingNewsModel data, final String storyId, final BreakingNewsCallback callback, final int disabledComponents) {
        if (data == null) {
            // check for breaking news
            ApiAccess.getBreaking(requestSource, new Callback<BreakingNewsModel>() {
                @Override
                public void run(BreakingNewsModel data) {
                    // A null response leaves the container as it was.
                    if (data != null) {
                        displayBanner(data, storyId, callback, disabledComponents);
                    }
                }
            });
        }
        else 
            displayBanner(data, storyId, callback, disabledComponents);
    }

    /**
     * Clears the banners but keeps the container's visibility; hideBanner and showBanner change
     * only visibility.
     */
    public void removeBanner() {
        breakingContainer.removeAllViews();
    }

    public void hideBanner() {
        breakingContainer.setVisibility(View.GONE);
    }

    public void showBanner() {
        breakingContainer.setVisibility(View.VISIBLE);
    }

    private void displayBanner(BreakingNewsModel data, final String storyId,
                               final BreakingNewsCallback callback, final int disabledComponents) {
        BreakingNewsModel.BreakingNews breakingNews = data.getBreakingNews();
        // Cleared first so repeated calls replace banners rather than stacking them; the story
        // banner is added before the stream one, so it comes first in the container.
        breakingContainer.removeAllViews();
        boolean breakingBannerSet = false;
        // The story banner needs a story in the model and the HIDE_NEWS bit clear.
        if ((breakingNews != null) && (breakingNews.getBreakingStory() != null) && ((disabledComponents & HIDE_NEWS) == 0)) {
            final BreakingNewsModel.Breaking breakingStory = breakingNews.getBreakingStory();
            // Matched on the story key; a null storyId always falls through to the normal banner.
            if ((storyId != null) && (storyId.equals(breakingStory.getKey()))){
                // already looking at this story, so show it as the category name instead of a banner
                inflateAsCategoryName(breakingStoryResId);
                if (callback != null) callback.breakingCategorySet();
            }
            else {
                View bannerView = inflateBanner(breakingStory.getPrompt(),breakingStoryResId);
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Key and category come from the story captured when the banner was built.
                        displayBreakingStory(breakingStory.getKey(), breakingStory.getCategoryId());
                    }
                });
                breakingBannerSet = true;
            }
        }

        // Reported whenever a callback exists, even when no banner was added; the check at the end
        // reports again when any banner was added, so a listener may receive this twice in one
        // call.
        if (callback != null) callback.breakingBannerSet(breakingContainer);

        // The stream banner does not depend on the story branch and is shown alongside it unless
        // HIDE_STREAM is set.
        if ((breakingNews != null) && (breakingNews.getBreakingStream() != null) && ((disabledComponents & HIDE_STREAM) == 0)) {
            final BreakingNewsModel.Breaking breakingStream = breakingNews.getBreakingStream();
            View bannerView = inflateBanner(breakingStream.getPrompt(), breakingStreamResId);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApiAccess.getPrimaryNavigation(requestSource, new Callback<NavigationFlatModel>() {
                        @Override
                        public void run(NavigationFlatModel data) {
                            // The stream is looked up when tapped, not when shown, so a stream
                            // that expired after display falls back to the front page.
                            MenuItemModel stream = data.getCategoryById(breakingStream.getCategoryId());

                            if(stream == null) {
                                // breaking feed expired so go back home (the front page; the home
                                // category's menu item would open its category list)
                                LinMediaApplication.navigateTo(Screen.HOME);
                            }
                            else {
                                LinMediaApplication.getBus().post(new NavigationEvent(stream));
                            }
                        }
                    });

                }
            });
            breakingBannerSet = true;
        }
        if (breakingBannerSet && (callback != null)) callback.breakingBannerSet(breakingContainer);

    }

    /**
     * Inflates with attachToRoot false so the container supplies layout params, then adds the view
     * itself. The layout root must be a LinearLayout holding breaking_news_headline, or the cast
     * or setText fails.
     */
    private View inflateBanner(String prompt, int layoutResId) {
        LinearLayout bannerView = (LinearLayout) inflater.inflate(layoutResId,
                breakingContainer, false);
        TextView bannerHeadline = bannerView.findViewById(R.id.breaking_news_headline);
        bannerHeadline.setText(prompt);
        bannerHeadline.setVisibility(View.VISIBLE);
        breakingContainer.addView(bannerView);
        return bannerView;
    }

    /**
     * Puts the story layout into the root view's breaking_news_category_name container, replacing
     * what was there, and hides story_category when present. The headline text is not set here, so
     * whatever the layout itself holds is shown.
     */
    private void inflateAsCategoryName(int layoutResId)
    {
        LinearLayout categoryNameContainer = rootView.findViewById(R.id.breaking_news_category_name);
        View categoryName = rootView.findViewById(R.id.story_category);

        LinearLayout bannerView = (LinearLayout) inflater.inflate(layoutResId,
                breakingContainer, false);

        categoryNameContainer.removeAllViews();
        categoryNameContainer.addView(bannerView);

        if (categoryName != null)
            categoryName.setVisibility(View.GONE);
    }

    /**
     * categoryId only decides whether the breaking category still exists in the primary
     * navigation; the story screen is opened under the first category's id with the given key.
     */
    private void displayBreakingStory(final String key, final String categoryId) {
        ApiAccess.getPrimaryNavigation(requestSource, new Callback<NavigationFlatModel>() {
            @Override
            public void run(NavigationFlatModel data) {
                // Traverse the full navigation to see if breaking news category exists
                StationModel foundCategory = data.getBreakingCategory(categoryId);

                if(foundCategory == null) {
                    // breaking feed expired so go back home
                    LinMediaApplication.navigateTo(Screen.HOME);
                }
                else {
                    String categoryName = data.getFirstCategory().getCategoryId();
                    SimplifiedMenuItemModel item = new SimplifiedMenuItemModel(categoryName, key);
                    LinMediaApplication.navigateTo(Screen.STORY(categoryName, key));
                }
            }
        });
    }

}
