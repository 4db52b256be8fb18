/*
 * Keeps AnalyticsDelegate's page metadata, all defaulting to null, but trackWhenAvailable only
 * runs the given callback, leaving the actual tracking to the caller.
 */
package com.cyrarex.linmedia.app.util

open class DelayedAnalyticsDelegate (
        private val callback: () -> Unit,
        categoryId: String? = null,
        gaScreenName: String? = null,
        pageName: String? = null,
        pageType: String? = null,
        pageTitle: String? = null
) : AnalyticsDelegate(categoryId, gaScreenName, pageName, pageType, pageTitle) {
    override fun trackWhenAvailable() {
        callback()
    }
}
