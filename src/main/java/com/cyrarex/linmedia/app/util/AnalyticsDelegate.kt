package com.cyrarex.linmedia.app.util

import com.cyrarex.linmedia.app.net.CompositeAnalytics
import com.cyrarex.linmedia.app.net.TrackablePage
import java.io.Serializable

/**
 * Adapts plain constructor values to TrackablePage; tracking fires immediately through
 * CompositeAnalytics.
 */
open class AnalyticsDelegate (
        private val categoryId: String?,
        private val gaScreenName: String?,
        override val pageName: String?,
        override val pageType: String?,
        private val pageTitle: String?
) : TrackablePage, Serializable {
    override val contentId: String?
        get() = categoryId

    override val gAScreenName: String?
        get() = gaScreenName

    override val title: String?
        get() = pageTitle

    /**
     * Sends this page to CompositeAnalytics at once; subclasses may defer it.
     */
    override fun trackWhenAvailable() {
        CompositeAnalytics.trackLinPage(this)
    }
}
