/*
 * Shows the current weather alerts in a list, or a no-alerts message when there are none. On view
 * creation it sends two independent requests: the primary navigation, used only to target the ads,
 * and the closings and alerts data, which refills the list the adapter holds. On tablets one
 * anchored banner is placed; on phones a small corner ad and a banner in a bottom container are
 * placed. The context the adapter uses is the activity captured on attach.
 */
package com.cyrarex.linmedia.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.adapter.WeatherAlertsAdapter;
import com.cyrarex.linmedia.app.ads.AdBuilder;
import com.cyrarex.linmedia.app.ads.AdHelper;
import com.cyrarex.linmedia.app.model.ClosingsAlertsModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.cyrarex.linmedia.app.net.TrackablePage;

import java.util.ArrayList;

public class WeatherAlertsFragment extends LinFragment implements TrackablePage {

    private WeatherAlertsAdapter weatherAlertsAdapter;
    private ArrayList<ClosingsAlertsModel.WeatherAlertModel> weatherAlerts;
    /**
     * Set on attach and cleared on detach; onAttach runs before onCreate, so the adapter built
     * there receives the activity.
     */
    private Context context;
    private boolean tabletMode;
    private ListView alertsListView;

    public static WeatherAlertsFragment newInstance() {
        return new WeatherAlertsFragment();
    }

    public WeatherAlertsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabletMode = getResources().getBoolean(R.bool.is_tablet);

        weatherAlerts = new ArrayList<>();
        // The adapter keeps this list, so later updates must change its contents rather than
        // replace it.
        weatherAlertsAdapter = new WeatherAlertsAdapter(context, weatherAlerts, tabletMode);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_weather_alerts, container, false);

        alertsListView = rootView.findViewById(R.id.weather_alerts_list_view);
        alertsListView.setAdapter(weatherAlertsAdapter);

        View displayTitle = rootView.findViewById(R.id.title_bar);
        displayTitle.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.alert_color));
        TextView titleView = displayTitle.findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.weather_alerts));
        displayTitle.findViewById(R.id.icon).setBackgroundResource(R.drawable.category_alert_icn);

        ApiAccess.getPrimaryNavigation(this, new Callback<NavigationFlatModel>() {
            @Override
            public void run(NavigationFlatModel data) {

                // Ads are targeted by the alerts category id when navigation has one; otherwise
                // the category id is null and the ad zone falls back to weather.
                String weatherAlertCategory = null;
                String weatherCategoryName = "weather";

                if (data.getWeatherAlertsCategory() != null) {
                    weatherAlertCategory = data.getWeatherAlertsCategory().getCategoryId();
                    // Only one of category id and ad zone is set, never both.
                    weatherCategoryName = null;
                }

                // Tablets get a single anchored banner; phones get a tiny corner ad and a banner
                // in the static bottom container.
                if (tabletMode) {
                    //ads
                    ViewGroup bottomAd = rootView.findViewById(R.id.bottom_ad_view);
                    AdHelper.init(bottomAd).setPosition("lin-media-anchored").setPageType("alerts").
                            setCategoryId(weatherAlertCategory).setAdZone(weatherCategoryName).setSize(AdBuilder.SIZE_BANNER).create();
                } else {

                    //corner ad
                    ViewGroup topAd = rootView.findViewById(R.id.corner_ad_holder);
                    AdHelper.init(topAd).setPosition("lin-category-sponsored-by").setPageType("alerts").
                            setCategoryId(weatherAlertCategory).setAdZone(weatherCategoryName).setSize(AdBuilder.SIZE_TINY).create();

                    // in feed ad
                    ViewGroup staticAdPlacementContainer = rootView.findViewById(R.id.static_bottom_ad_container);
                    AdHelper.init(staticAdPlacementContainer).setPosition("lin-river-first").setPageType("alerts").
                            setCategoryId(weatherAlertCategory).setAdZone(weatherCategoryName).setSize(AdBuilder.SIZE_BANNER).create();
                }
            }
        });

        ApiAccess.getClosingsAlerts(this, new Callback<ClosingsAlertsModel>() {
            @Override
            public void run(ClosingsAlertsModel data) {

                final ArrayList<ClosingsAlertsModel.WeatherAlertModel> alerts = data.getWeatherAlerts();

                // A null or empty alert list shows the message and hides the list; the list
                // contents are then left unchanged.
                if (alerts != null && !alerts.isEmpty()) {

                    // Clearing and refilling keeps the adapter's list instance, so notifying it is
                    // enough to redraw.
                    weatherAlerts.clear();
                    weatherAlerts.addAll(alerts);

                    weatherAlertsAdapter.notifyDataSetChanged();

                    rootView.findViewById(R.id.no_alerts_message).setVisibility(View.GONE);
                    alertsListView.setVisibility(View.VISIBLE);
                } else {

                    rootView.findViewById(R.id.no_alerts_message).setVisibility(View.VISIBLE);
                    alertsListView.setVisibility(View.GONE);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so this fragment no longer holds the activity.
        context = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public String getPageName() {
        return "alerts:landing";
    }

    @Override
    public String getTitle() {
        return "Alerts - Weather";
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public void trackWhenAvailable() {
        CompositeAnalytics.trackLinPage(this);
    }

    @Override
    public String getPageType() {
        return "alerts";
    }

    @Override
    public String getGAScreenName() {
        return null;
    }
}
