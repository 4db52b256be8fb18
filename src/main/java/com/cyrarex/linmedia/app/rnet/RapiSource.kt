/*
 * Keeps a list of Volley requests that clearRequests cancels together.
 */
package com.cyrarex.linmedia.app.rnet

import com.android.volley.Request

abstract class RapiSource {

    val requests: ArrayList<Request<*>> = arrayListOf()

    fun clearRequests() {
        requests.forEach { it.cancel() }
    }

}
