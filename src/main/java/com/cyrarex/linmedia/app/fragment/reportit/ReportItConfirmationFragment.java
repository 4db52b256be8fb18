/*
 * Confirmation screen shown after a Report It submission, with two buttons. One ends the report
 * flow and tracks the report landing page. The other fetches the primary navigation and posts a
 * navigation event for its home entry. The screen tracks itself as soon as analytics asks, and
 * shows the host's footer bar again when its view is torn down.
 */
package com.cyrarex.linmedia.app.fragment.reportit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.event.EndReportItSplashEvent;
import com.cyrarex.linmedia.app.event.NavigationEvent;
import com.cyrarex.linmedia.app.fragment.LinFragment;
import com.cyrarex.linmedia.app.model.NavigationFlatModel;
import com.cyrarex.linmedia.app.net.ApiAccess;
import com.cyrarex.linmedia.app.net.Callback;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.cyrarex.linmedia.app.net.TrackablePage;

public class ReportItConfirmationFragment extends LinFragment implements TrackablePage {

    //region Fields
    private View layout;
    private View takeMeHomeButton;
    private View submitAnotherStoryButton;
    //endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_reportit_confirmation,container, false);
        takeMeHomeButton = layout.findViewById(R.id.return_home_btn);
        submitAnotherStoryButton = layout.findViewById(R.id.submit_another_story_btn);

        submitAnotherStoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinMediaApplication.postEvent(new EndReportItSplashEvent());
                // Tracks the landing page by name with page type "contact", since this screen's
                // own page name is "reportit:sent".
                CompositeAnalytics.trackLinPage("report-it:landing", null, null, "contact", null);
            }
        });

        takeMeHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation is fetched on each click; only when the callback returns is the home
                // model posted on the application bus.
                ApiAccess.getPrimaryNavigation(ReportItConfirmationFragment.this, new Callback<NavigationFlatModel>() {
                    @Override
                    public void run(NavigationFlatModel data) {
                        LinMediaApplication.getBus().post(new NavigationEvent(data.getHomeNavigationModel()));
                    }
                });
            }
        });

        return layout;
    }

    @Override
    public String getPageName() {
        return "reportit:sent";
    }

    @Override
    public String getTitle() {
        return "Report It! Confirmation";
    }

    @Override
    public String getContentId() {
        return null;
    }

    @Override
    public void trackWhenAvailable() {
        // Tracks at once, unlike screens that defer tracking until their view exists.
        CompositeAnalytics.trackLinPage(this);
    }

    @Override
    public String getPageType() {
        return "contact";
    }

    @Override
    public String getGAScreenName() {
        // No Google Analytics screen name is given for this page.
        return null;
    }

    @Override
     public void onDestroyView() {
         // The host is cast to MainActivity, so this fragment must live in that activity. Leaving
         // the screen brings the footer bar and spacer back.
         super.onDestroyView();
         ((MainActivity) getActivity()).showFooterBarAndSpacer();
     }
}
