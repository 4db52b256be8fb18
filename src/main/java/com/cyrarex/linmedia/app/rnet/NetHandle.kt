/*
 * Pairs an endpoint with a weakly referenced callback, which the handle never invokes.
 */
package com.cyrarex.linmedia.app.rnet

import com.cyrarex.linmedia.app.rnet.endpoint.NetEndpoint
import java.lang.ref.WeakReference

open class NetHandle<T>(val endpoint: NetEndpoint<T>, val callbackRef: WeakReference<(T) -> Unit>) {

    fun cancel() {

    }
}
