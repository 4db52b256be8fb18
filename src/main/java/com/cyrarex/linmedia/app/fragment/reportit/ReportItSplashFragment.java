/*
 * Shows the report-it start screen, then posts an EndReportItSplashEvent two seconds after each
 * onStart. onCreateView inflates the layout and requests primary navigation. When that request
 * calls back, a banner ad for the report-it category is built into the holder view. Leaving the
 * view shows the host activity's footer bar and spacer again.
 */
package com.cyrarex.linmedia.app.fragment.reportit;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.ads.AdBuilder;
import com.cyrarex.linmedia.app.ads.AdHelper;
import com.cyrarex.linmedia.app.event.EndReportItSplashEvent;
import com.cyrarex.linmedia.app.fragment.LinFragment;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;

public class ReportItSplashFragment extends LinFragment {

    private View layout;
    private RelativeLayout adViewHolder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_reportit_start, container, false);

        // Assigned before the navigation request starts, so the callback, which may run later,
        // finds the holder already set.
        adViewHolder = layout.findViewById(R.id.banner_adview_holder);

        ApiAccess.getPrimaryNavigation(this, new Callback<NavigationFlatModel>() {

            @Override
            public void run(NavigationFlatModel data) {
                // The category id comes from ApiAccess, not from the callback's data; the callback
                // only decides when the ad is built.
                String reportitCategory = ApiAccess.getReportitId();
                AdHelper.init(adViewHolder).setCategoryId(reportitCategory)
                        .setPosition("lin-report-it")
                        .setSize(AdBuilder.SIZE_BANNER)
                        .setPageType("reportit").create();
            }
        });

        return layout;
    }

    @Override
    public void onDestroyView() {
        // The cast requires the fragment to be hosted by MainActivity; any other host throws
        // ClassCastException here.
        super.onDestroyView();
        ((MainActivity) getActivity()).showFooterBarAndSpacer();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Runnable r = new Runnable() {
            public void run() {
                closeSplashScreen();
            }
        };

        // The no-argument Handler uses the calling thread's Looper, so closeSplashScreen runs on
        // that thread 2000 ms later; every onStart schedules one more post.
        Handler handler = new Handler();
        handler.postDelayed(r, 2000);
    }

    private void closeSplashScreen() {
        LinMediaApplication.postEvent(new EndReportItSplashEvent());
    }
}
