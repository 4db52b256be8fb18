/*
 * Holds fixed page metadata, all nullable, and serves it through the TrackablePage getters;
 * trackWhenAvailable passes this object straight to CompositeAnalytics.trackLinPage.
 */
package com.cyrarex.linmedia.app.util

import com.cyrarex.linmedia.app.net.CompositeAnalytics
import com.cyrarex.linmedia.app.net.TrackablePage
import java.io.Serializable

open class AnalyticsDelegate (
        private val categoryId: String?,
        private val gaScreenName: String?,
        private val pageName: String?,
        private val pageType: String?,
        private val pageTitle: String?
) : TrackablePage, Serializable {
    override fun getPageName() = pageName

    override fun getPageType() = pageType

    /**
     * The category id is what callers receive as the content id.
     */
    override fun getContentId() = categoryId

    override fun getGAScreenName() = gaScreenName

    override fun getTitle() = pageTitle

    override fun trackWhenAvailable() {
        CompositeAnalytics.trackLinPage(this)
    }
}
