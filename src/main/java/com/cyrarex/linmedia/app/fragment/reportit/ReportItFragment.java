/*
 * Hosts the report flow as child screens in reportit_content. The form is shown with the starting
 * media intent on creation and after EndReportItSplashEvent, and the confirmation after
 * EndReportItFormEvent, with the main activity's footer bar hidden or shown to match. Bus events
 * are received only between onStart and onStop. The starting intent is kept in both a field and
 * the arguments so recreation restores it, and it is dropped once a report ends. onCreateView also
 * fetches the primary navigation to place a small category ad, and the page reports itself to
 * analytics as a contact page.
 */
package com.cyrarex.linmedia.app.fragment.reportit;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.ads.AdHelper;
import com.cyrarex.linmedia.app.event.EndReportItFormEvent;
import com.cyrarex.linmedia.app.event.EndReportItSplashEvent;
import com.cyrarex.linmedia.app.fragment.LinFragment;
import com.cyrarex.linmedia.app.model.MenuItemModel;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.cyrarex.linmedia.app.net.TrackablePage;
import com.squareup.otto.Subscribe;

public class ReportItFragment extends LinFragment implements TrackablePage {
    private View layout;
    /**
     * startWithForm sets this to true; while it is true, getPageName gives no page name.
     */
    private boolean shouldStartWithForm = true;
    private Intent startingIntent;
    private static final String ARG_STARTING_INTENT = "startingIntent";
    String categoryName;

    //region fragment lifecycle
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        layout = inflater.inflate(R.layout.fragment_reportit_scaffold,
                container, false);
        if (startingIntent == null && getArguments() != null) {
            startingIntent = getArguments().getParcelable(ARG_STARTING_INTENT);
        }
        // The form is shown with the media intent passed in from newInstance, unless a child screen was restored.
        if (getChildFragmentManager().findFragmentById(R.id.reportit_content) == null) {
            switchFragment(ReportItFormFragment.newInstance(startingIntent));
        }
        // When the navigation arrives, a small ad is added to the corner holder only if a
        // report-it category exists.
        ApiAccess.getPrimaryNavigation(this,
                new Callback<NavigationFlatModel>() {
                    @Override
                    public void run(NavigationFlatModel data) {
                        LinearLayout holder = layout
                                .findViewById(R.id.corner_ad_holder);
                        MenuItemModel reportItCategory = data
                                .getReporitItCategory();
                        if (reportItCategory != null) {
                            AdHelper.createCategoryTiny(holder,
                                    reportItCategory.getCategoryId(), "news",
                                    AdHelper.ViewType.DETAIL, true);
                        }
                    }
                });

        return layout;
    }
//endregion

    //region private methods
    private void switchFragment(Fragment fr) {
        // Skips the transaction when the host MainActivity is destroyed. isDestroyed is checked
        // only on API 18 and up, while activityDestroyed is checked on every version.
        // commitAllowingStateLoss keeps a switch that arrives after state saving from throwing.
        Context expectedContext = getContext();

        if (expectedContext instanceof MainActivity) {
            MainActivity activity = (MainActivity) expectedContext;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && activity.isDestroyed() ||
                    activity.activityDestroyed()) {
                return;
            }
        }

        getChildFragmentManager().beginTransaction().replace(R.id.reportit_content, fr).commitAllowingStateLoss();
    }
    //endregion

    //region public api
    public void startWithForm(Intent data) {
        shouldStartWithForm = true;
        startingIntent = data;
        // Arguments exist only if newInstance created them first; otherwise only the field is
        // updated and recreation would not restore the intent.
        if (getArguments() != null) {
            getArguments().putParcelable(ARG_STARTING_INTENT, data);
        }
    }
    //endregion

    //region Otto Event bus events
    @Subscribe
    public void onEndReportItSplashEvent(EndReportItSplashEvent endReportItSplashEvent) {
        ((MainActivity) getActivity()).hideFooterBarAndSpacer();
        // Uses the current starting intent, which is null after a finished report.
        switchFragment(ReportItFormFragment.newInstance(startingIntent));
    }

    @Subscribe
    public void onEndReportItFormEvent(EndReportItFormEvent endReportItFormEvent) {
        // The sent report's media is not attached again to the next one.
        startingIntent = null;
        if (getArguments() != null) {
            getArguments().remove(ARG_STARTING_INTENT);
        }
        ((MainActivity) getActivity()).showFooterBarAndSpacer();
        switchFragment(new ReportItConfirmationFragment());
    }
    //endregion

    //region utility and static methods
    public static ReportItFragment newInstance(Intent data) {
        return newInstance(data, null);
    }

    public static ReportItFragment newInstance(Intent data, String categoryName) {
        ReportItFragment fr = new ReportItFragment();
        // The arguments must exist before startWithForm so that it can store the intent in them.
        fr.setArguments(new Bundle());
        fr.startWithForm(data);
        fr.setCategoryName(categoryName);
        return fr;
    }

    //region lifecycle
    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart, so bus events reach this fragment only while it
        // is started.
        LinMediaApplication.getBus().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        LinMediaApplication.getBus().register(this);
    }
    //endregion
    //endregion

    //region track page

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @Override
    public String getPageName() {
        return shouldStartWithForm ? null : "report-it:landing";
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public String getGAScreenName() {
        return null;
    }

    @Override
    public void trackWhenAvailable() {
        // trackLinPage reads this page's TrackablePage getters, such as the page name and the
        // "contact" page type.
        CompositeAnalytics.trackLinPage(this);
    }

    @Override
    public String getPageType() {
        return "contact";
    }
    //endregion
}
