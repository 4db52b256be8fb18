/*
 * Gives each instance one Volley tag, built on first use from the class's canonical name and a
 * counter shared by all instances, and cancels every queued request carrying that tag.
 */
package com.cyrarex.linmedia.app.net

import com.cyrarex.linmedia.app.LinMediaApplication
import com.cyrarex.linmedia.app.model.NavigationFlatModel
import java.util.concurrent.atomic.AtomicInteger

class KotlinRequestSource(val clazz: Class<*>) : RequestSource {
    private var internalVolleyTag: String? = null

    override fun getVolleyTag() : String? {
        // The first call fixes the tag and later calls reuse it. For example, one instance for
        // FrontPagePresenter ends in _kt_0 and the next in _kt_1.
        if (internalVolleyTag == null) {
            internalVolleyTag = clazz.canonicalName + "_kt_" + (volleyIndex.getAndIncrement())
        }
        return internalVolleyTag!!
    }

    override fun clearRequests() {
        LinMediaApplication.getInstance().volleyQueue.cancelAll(getVolleyTag())
    }

    fun getPrimaryNavigation(thing: Callback<NavigationFlatModel>) {
        ApiAccess.getPrimaryNavigation(this, thing)
    }

    companion object {
        protected val volleyIndex = AtomicInteger(0)
    }
}
