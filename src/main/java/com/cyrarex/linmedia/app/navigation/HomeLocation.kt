/*
 * Front page destination. It builds a new presenter and view on request and hands the view its
 * details. After the normal display it asks the activity to track an interstitial ad. Analytics
 * calls go to a fixed home-page AnalyticsDelegate.
 */
package com.cyrarex.linmedia.app.navigation

import android.content.Context
import android.view.ViewGroup

import com.cyrarex.linmedia.app.MainActivity
import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.customview.FrontPageView
import com.cyrarex.linmedia.app.net.TrackablePage
import com.cyrarex.linmedia.app.presenter.FrontPageInterface
import com.cyrarex.linmedia.app.presenter.FrontPagePresenter
import com.cyrarex.linmedia.app.util.AnalyticsDelegate

open class HomeLocation: PresenterLocation<FrontPagePresenter, FrontPageView, FrontPageInterface>(),
        TrackablePage by AnalyticsDelegate(null, "Home", "front-page:landing", "index", null) {

    // Get Presenter
    override fun getPresenter(details: Details): FrontPagePresenter {
        // Ignores the details; the front page presenter takes no arguments.
        return FrontPagePresenter()
    }

    // Get View
    override fun getView(context: Context, details: Details): FrontPageView {
        val view = FrontPageView(context)
        // The view, not the presenter, gets the details bag.
        view.details = details
        return view
    }

    override fun displayIn(context: Context, container: ViewGroup, presenterDetails: Details, viewDetails: Details) {
        super.displayIn(context, container, presenterDetails, viewDetails)
        // Runs only after the parent has displayed, and only inside MainActivity.
        if (context is MainActivity) {
            context.trackInterstitialAd()
        }
    }

    override fun getIconId() = R.drawable.icon_home
}
