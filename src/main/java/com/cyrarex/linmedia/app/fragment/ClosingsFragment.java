/*
 * Shows the school closings list with a title bar, an empty-state message and ad slots, on both
 * phones and tablets. onCreate wraps an empty list in the adapter; onCreateView binds it and
 * starts the closings fetch, whose callback swaps in the data and switches between the list and a
 * "no alerts" message. onStart fetches primary navigation to find the closings category id, which
 * the ads need, so ads are built only in that callback and only when an id is found. On tablets a
 * closing-count description is also fetched, and a top ad whose load result reshapes the header.
 * Page tracking runs at once.
 */
package com.cyrarex.linmedia.app.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.adapter.ClosingsAdapter;
import com.cyrarex.linmedia.app.ads.AdBuilder;
import com.cyrarex.linmedia.app.ads.AdHelper;
import com.cyrarex.linmedia.app.model.ClosingCountModel;
import com.cyrarex.linmedia.app.model.ClosingsAlertsModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.cyrarex.linmedia.app.net.TrackablePage;

import java.util.ArrayList;

public class ClosingsFragment extends LinFragment implements TrackablePage {
    private static final String TAG = ClosingsFragment.class.getCanonicalName();
    private ListView closingsListView;
    private ClosingsAdapter closingsAdapter;
    private ArrayList<ClosingsAlertsModel.ClosingModel> closings;
    /**
     * Null until the navigation callback in onStart finds the closings category.
     */
    private String categoryId;
    /**
     * Read from resources in onCreate; it gates the tablet description and the top ad, while the
     * visibility switches check User.isOnTablet instead.
     */
    private boolean tabletMode;
    /**
     * Both ad containers are captured in onCreateView, which runs before onStart, so they are set
     * by the time the navigation callback uses them.
     */
    private ViewGroup adHolder;
    private ViewGroup bottomAdContainer;
    private static final String GA_SCREEN_NAME = "Closings";

    public static ClosingsFragment newInstance() {
        return new ClosingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabletMode = getResources().getBoolean(R.bool.is_tablet);
        closings = new ArrayList<>();
        // The adapter is created once around an empty list; each fetch replaces its contents
        // through updateData.
        closingsAdapter = new ClosingsAdapter(closings);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_school_closings, container, false);
        closingsListView = rootView.findViewById(R.id.closings_list_view);
        closingsListView.setAdapter(closingsAdapter);
        // Fast scroll is enabled and its handle always shown, so long closing lists can be jumped
        // through.
        closingsListView.setFastScrollEnabled(true);
        closingsListView.setFastScrollAlwaysVisible(true);


        final View displayTitle = rootView.findViewById(R.id.title_bar);
        displayTitle.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.alert_color));
        TextView title = displayTitle.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.school_closings_delays));

        // set the icon
        displayTitle.findViewById(R.id.icon).setBackgroundResource(R.drawable.category_closings_icn);

        if (tabletMode) {
            formatTabletLayout(rootView);
        }

        // An empty list hides the closings container and shows the message; on tablets the lower
        // rule and the list view are hidden as well. A non-empty list reverses each of those.
        ApiAccess.getClosingsAlerts(this, new Callback<ClosingsAlertsModel>() {
            @Override
            public void run(ClosingsAlertsModel data) {
                closings = data.getClosings();
                closingsAdapter.updateData(closings);

                // show empty message
                if (closings.size() == 0) {
                    rootView.findViewById(R.id.no_alerts_message).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.closings_container).setVisibility(View.GONE);
                    if (User.isOnTablet()) {
                        rootView.findViewById(R.id.rule_lower).setVisibility(View.GONE);
                        rootView.findViewById(R.id.closings_list_view).setVisibility(View.GONE);
                    }

                } else { // show list
                    rootView.findViewById(R.id.no_alerts_message).setVisibility(View.GONE);
                    rootView.findViewById(R.id.closings_container).setVisibility(View.VISIBLE);
                    if (User.isOnTablet()) {
                        rootView.findViewById(R.id.rule_lower).setVisibility(View.VISIBLE);
                    }
                    rootView.findViewById(R.id.closings_list_view).setVisibility(View.VISIBLE);
                }
            }
        });

        adHolder = rootView.findViewById(R.id.corner_ad_holder);
        bottomAdContainer = rootView.findViewById(R.id.static_bottom_ad_container);

        return rootView;

    }

    private void formatTabletLayout(View rootView) {
        TextView closingsDescription = rootView.findViewById(R.id.closings_description);
        setClosingsDescription(closingsDescription);
    }

    /**
     * Swaps between the top ad and the no-ad rule depending on the load result; the left padding
     * is the same in both cases and only the right padding changes.
     */
    private void placeTabletAds(final FrameLayout topAd, final View ruleNoAd, final View adLayout) {
        AdListener adListener = new AdListener() {
            private void updateLayout(int topAdVisiblity, int ruleNoAdVisiblity, int leftPaddingDimen, int rightPaddingDimen) {
                // The ad result can arrive after the fragment is detached, when getResources would
                // throw, so nothing is changed then.
                if (isAdded()) {
                    topAd.setVisibility(topAdVisiblity);
                    ruleNoAd.setVisibility(ruleNoAdVisiblity);
                    int paddingPixelSizeLeft = getResources().getDimensionPixelSize(leftPaddingDimen);
                    int paddingPixelSizeRight = getResources().getDimensionPixelSize(rightPaddingDimen);
                    adLayout.setPadding(paddingPixelSizeLeft, 0, paddingPixelSizeRight, 0);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                updateLayout(View.GONE, View.VISIBLE, R.dimen.closings_padding_left_tablet, R.dimen.closings_padding_right_no_ad_tablet);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                updateLayout(View.VISIBLE, View.GONE, R.dimen.closings_padding_left_tablet, R.dimen.closings_padding_right_tablet);
            }
        };

        AdHelper.init(topAd)
                .setPosition("lin-river-first")
                .setPageType("weather")
                .setCategoryId(categoryId)
                .setSize(AdBuilder.SIZE_BLOCK)
                .setListener(adListener)
                .create();


    }

    /**
     * The description is replaced only when the count response has text; otherwise the layout's
     * own text stays.
     */
    private void setClosingsDescription(final TextView closingsDescription) {
        ApiAccess.getClosingCount(this, new Callback<ClosingCountModel>() {
            @Override
            public void run(ClosingCountModel data) {
                String description = data.getText();
                if (description != null) {
                    closingsDescription.setText(description);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // A null model is only logged, and a navigation model lacking a closings category is
        // logged to Flurry as well as Log, leaving every ad unbuilt.
        ApiAccess.getPrimaryNavigation(this, new com.cyrarex.linmedia.app.net.Callback<NavigationFlatModel>() {
            @Override
            public void run(NavigationFlatModel data) {

                if (data == null) {
                    Log.e(TAG, "Passed null NavigationFlatModel into ClosingsFragment onStart() callback");
                } else {
                    if (data.getClosingsCategory() == null) {
                        FlurryAgent.logEvent("Attempted to view Closings fragment when the API has no 'closings' category!");
                        Log.e(TAG, "Attempted to view Closings fragment when the API has no 'closings' category!");
                    } else {
                        categoryId = data.getClosingsCategory().getCategoryId();

                        // did we get our category id yet?
                        if (categoryId != null) {
                            // Containers are cleared first so a repeated onStart replaces the ads
                            // rather than adding more.
                            adHolder.removeAllViews();
                            AdHelper.init(adHolder)
                                    .setPosition("lin-category-sponsored-by")
                                    .setCategoryId(categoryId)
                                    .setPageType("weather")
                                    .setViewType(AdHelper.ViewType.NONE)
                                    .setSize(AdBuilder.SIZE_TINY)
                                    .setPageType(getPageType())
                                    .create();

                            bottomAdContainer.removeAllViews();

                            AdHelper.init(bottomAdContainer)
                                    .setPosition("lin-river-first")
                                    .setPageType("weather")
                                    .setViewType(AdHelper.ViewType.NONE)
                                    .setSize(AdBuilder.SIZE_BANNER)
                                    .setPageType(getPageType())
                                    .setCategoryId(categoryId)
                                    .create();

                            // The view can be gone by the time the callback runs, so tablet ads
                            // are placed only while it exists.
                            if (tabletMode && getView() != null) {
                                FrameLayout topAd = getView().findViewById(R.id.top_ad_view);
                                View ruleNoAd = getView().findViewById(R.id.rule_no_ad);
                                View adLayout = getView().findViewById(R.id.header_view_row);
                                placeTabletAds(topAd, ruleNoAd, adLayout);
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "alerts:landing";
    }

    @Override
    public String getTitle() {
        return "School Closings List";
    }

    @Override
    public String getContentId() {
        // No content id applies, since the page is not tied to one item.
        return null;
    }

    @Override
    public void trackWhenAvailable() {
        // Tracks at once, since none of the page values depend on fetched data.
        CompositeAnalytics.trackLinPage(this);
    }

    @Override
    public String getPageType() {
        return "closings";
    }

    @Override
    public String getGAScreenName() {
        return GA_SCREEN_NAME;
    }
}
