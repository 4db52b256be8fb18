/*
 * Runs lambdas on the main looper through one shared Handler; OnMainThread(delay) { } simply
 * forwards to post.
 */
package com.cyrarex.linmedia.app.util

import android.os.Handler
import android.os.Looper
import kotlin.LazyThreadSafetyMode

class OnMainThread {
    companion object {
        /**
         * Built once, on first use.
         */
        val mainHandler: Handler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            Handler(Looper.getMainLooper())
        }

        @JvmStatic
        operator fun invoke(delay: Long = 0, runnable: () -> Unit) {
            post(delay, runnable)
        }

        @JvmStatic
        fun post(delay: Long = 0, runnable: () -> Unit) {
            // A zero delay posts at once; any other value is milliseconds for postDelayed.
            if (delay == 0L) {
                mainHandler.post { runnable() }
            } else {
                mainHandler.postDelayed({ runnable() }, delay)
            }
        }
    }
}
