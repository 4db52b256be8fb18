/*
 * Gallery landing destination for one category. It is built from the presenter-location adapter
 * with factory lambdas, so each display creates a new GalleryPresenter from the category id, name
 * and optional item and a new GalleryView. Analytics calls are delegated to an AnalyticsDelegate
 * labelled from the category name.
 */
package com.cyrarex.linmedia.app.navigation

import com.cyrarex.linmedia.app.R
import com.cyrarex.linmedia.app.customview.GalleryView
import com.cyrarex.linmedia.app.model.GalleryModel
import com.cyrarex.linmedia.app.net.TrackablePage
import com.cyrarex.linmedia.app.presenter.GalleryInterface
import com.cyrarex.linmedia.app.presenter.GalleryPresenter
import com.cyrarex.linmedia.app.util.AnalyticsDelegate

/**
 * Declares categoryId as non-null, narrowing the nullable type from CategoryIdable.
 */
open class GalleryLocation(override val categoryId: String, private val categoryName: String, private val item: GalleryModel?): PresenterLocation.PresenterLocAdapter<GalleryPresenter, GalleryView, GalleryInterface>(
        { GalleryPresenter(categoryId, categoryName, item) },
        { context, _ -> GalleryView(context) },
        true,
        Location.NavbarState.SHOW
), CategoryIdable, TrackablePage by AnalyticsDelegate(categoryId, "Gallery landing", "$categoryName:landing", "gallery", null) {

    // Uses fixed fallback values and no item, for when no arguments are given.
    private constructor() : this("7777777", "unknown", null)

    override fun getIconId() = R.drawable.icon_news
}
