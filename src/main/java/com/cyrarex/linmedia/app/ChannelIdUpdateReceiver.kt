/*
 * Logs the push channel id each time the broadcast arrives. The id is read from the shared
 * UAirship instance at receive time, not from the intent, so the intent's contents play no part.
 */
package com.cyrarex.linmedia.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.urbanairship.UAirship

/**
 * Local receiver for Urban Airship channel updates; logs the new channel id while MainActivity is
 * in the foreground.
 */
class ChannelIdUpdateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.i(TAG, "Urban Airship channel updated: " + UAirship.shared().pushManager.channelId)
    }

    companion object {
        private val TAG = ChannelIdUpdateReceiver::class.java.canonicalName
    }
}
