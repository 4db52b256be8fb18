/*
 * Weather landing destination built on the presenter adapter, which is given factories for a new
 * WeatherPresenter and a WeatherLandingView. Page analytics are forwarded to a
 * DelayedAnalyticsDelegate. Its lambda first requests the primary navigation, then builds an
 * AnalyticsDelegate from the weather landing category found in that response. Tracking therefore
 * depends on the navigation request completing.
 */
package com.cyrarex.linmedia.app.navigation

import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.customview.WeatherLandingView
import com.cyrarex.linmedia.app.model.NavigationFlatModel
import com.cyrarex.linmedia.app.net.ApiAccess
import com.cyrarex.linmedia.app.net.Callback
import com.cyrarex.linmedia.app.net.CompositeAnalytics
import com.cyrarex.linmedia.app.net.KotlinRequestSource
import com.cyrarex.linmedia.app.net.TrackablePage
import com.cyrarex.linmedia.app.presenter.WeatherInterface
import com.cyrarex.linmedia.app.presenter.WeatherPresenter
import com.cyrarex.linmedia.app.util.AnalyticsDelegate
import com.cyrarex.linmedia.app.util.DelayedAnalyticsDelegate

/**
 * The view factory ignores its second argument and needs only the Context.
 */
open class WeatherLocation : PresenterLocation.PresenterLocAdapter<WeatherPresenter, WeatherLandingView, WeatherInterface>({ WeatherPresenter() }, { context, _ ->
    WeatherLandingView(context)
}), TrackablePage {

	// The category id is not known here; it arrives only in the navigation response, so the real
	// AnalyticsDelegate is created and tracked inside the callback.
	private val analyticsDelegate = DelayedAnalyticsDelegate({
		ApiAccess.getPrimaryNavigation(KotlinRequestSource(WeatherLandingView::class.java), Callback<NavigationFlatModel> {
			//weather landing category is indicated in the navigation command
			val categoryId = it.weatherLandingCategory.categoryId
			// Only the category id comes from the server; the title, page name and page type
			// strings are fixed.
			CompositeAnalytics.trackLinPage(AnalyticsDelegate(categoryId, "Weather landing", "forecast:landing", "pmc", null))
		})
	})

    override fun getIconId() = R.drawable.icon_weather

	// All the tracking getters below return whatever the delayed delegate reports, so their values
	// depend on its state.
	override fun getContentId() = analyticsDelegate.getContentId()

	override fun getGAScreenName() = analyticsDelegate.getGAScreenName()

	override fun getPageName() = analyticsDelegate.getPageName()

	override fun getPageType() = analyticsDelegate.getPageType()

	override fun getTitle() = analyticsDelegate.getTitle()

	override fun trackWhenAvailable() = analyticsDelegate.trackWhenAvailable()
}
