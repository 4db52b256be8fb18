/*
 * Describes a navigation target that opens a URL in a web view fragment. It carries a title,
 * analytics page details, ad and orientation flags and a script to run on load. forceLandscape is
 * also passed to the base class, and when true it hides the navbar. getFragment keeps the fragment
 * it builds so runJavascriptOnLoad can send scripts to it, and those calls do nothing before a
 * fragment exists. Equality and hashing add only the URL to the base class.
 */
package com.cyrarex.linmedia.app.navigation.location

import android.content.Context

import com.cyrarex.linmedia.app.fragment.WebViewFragment
import com.cyrarex.linmedia.app.navigation.CategoryIdable
import com.cyrarex.linmedia.app.navigation.FragmentLocation
import com.cyrarex.linmedia.app.navigation.Location

open class WebLocation (
    private val url: String,
    override val categoryId: String?,
    private val titleString: String?= null,
    private val titleIconResId: Int = 0,
    private val categoryName: String?= null,
    private val pageName: String? = null,
    private val pageType: String? = null,
    private val hideAd: Boolean = false,
    private val forceLandscape: Boolean = false,
    private val onloadJavascript: String? = null
) : FragmentLocation<WebViewFragment>(
    forceLandscape,
    if (forceLandscape) Location.NavbarState.HIDE else Location.NavbarState.SHOW
), CategoryIdable {

    /**
     * Marked transient so that serializing this location leaves out the live fragment.
     */
    @Transient
    private var fragment: WebViewFragment? = null

    private constructor() : this("null", null)

    override fun getFragment(context: Context): WebViewFragment {
        return WebViewFragment.newInstanceForAnalytics(
            url, categoryId, titleString, titleIconResId, categoryName, pageName, pageType, hideAd,
            forceLandscape, onloadJavascript
        ).also { fragment = it }
    }
    override fun navigateToOnRestore() = true

    override fun forceLandscape() = forceLandscape

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is WebLocation -> false
            !super.equals(other) -> false
            else -> url == other.url
        }
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result += 31 * result + url.hashCode()
        return result
    }

    fun runJavascriptOnLoad(script: String) {
        fragment?.runJavascript(script)
    }
}
