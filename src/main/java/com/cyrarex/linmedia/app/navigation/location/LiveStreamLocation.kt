/*
 * Live stream destination for one category, built from a presenter that holds the category id and
 * a new LiveStreamingView. Its tracking getters forward to one AnalyticsDelegate created together
 * with the location. Equality and hashing use the category id and superclass state.
 */
package com.cyrarex.linmedia.app.navigation.location

import android.content.Context

import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.customview.LiveStreamingView
import com.cyrarex.linmedia.app.navigation.CategoryIdable
import com.cyrarex.linmedia.app.navigation.Details
import com.cyrarex.linmedia.app.navigation.PresenterLocation
import com.cyrarex.linmedia.app.net.TrackablePage
import com.cyrarex.linmedia.app.presenter.LiveStreamInterface
import com.cyrarex.linmedia.app.presenter.LiveStreamPresenter
import com.cyrarex.linmedia.app.util.AnalyticsDelegate

open class LiveStreamLocation(override val categoryId: String, private val categoryName: String?) :
        PresenterLocation<LiveStreamPresenter, LiveStreamingView, LiveStreamInterface>(), CategoryIdable, TrackablePage {

	/**
	 * The private no-argument constructor supplies a fixed id and a null name.
	 */
	private constructor(): this("777777", null)

	/**
	 * Property initializers run after the primary constructor parameters are set, so categoryId is
	 * ready here. The title argument is the literal text "null", not a null reference.
	 */
	private val analyticsDelegate = AnalyticsDelegate(categoryId, "null", "live-stream:landing", "stream", null)

    /**
     * details is not used; the presenter needs only the category id.
     */
    override fun getPresenter(details: Details): LiveStreamPresenter = LiveStreamPresenter(categoryId)

    override fun getView(context: Context, details: Details): LiveStreamingView = LiveStreamingView(context)

    override fun getIconId() = R.drawable.icon_video

	/**
	 * These getters return the delegate's fixed values, built once per location.
	 */
	override fun getContentId() = analyticsDelegate.getContentId()

	override fun getGAScreenName() = analyticsDelegate.getGAScreenName()

	override fun getPageName() = analyticsDelegate.getPageName()

	override fun getPageType() = analyticsDelegate.getPageType()

	override fun getTitle() = analyticsDelegate.getTitle()

	override fun equals(other: Any?): Boolean {
		return when {
			this === other -> true
			// Uses an is-check, so subclass instances can compare equal; categoryName is ignored.
			other !is LiveStreamLocation -> false
			!super.equals(other) -> false
			categoryId != other.categoryId -> false
			else -> true
		}
	}

	override fun hashCode(): Int {
		var result = super.hashCode()
		// Becomes 32×super hash plus the id hash, so it stays consistent with equals, which also
		// compares only super state and categoryId.
		result += 31 * result + categoryId.hashCode()
		return result
	}


	override fun trackWhenAvailable() = analyticsDelegate.trackWhenAvailable()
}
