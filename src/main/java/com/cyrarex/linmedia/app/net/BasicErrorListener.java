/*
 * Handles a failed Volley request. When the device is offline it shows a lost-connection toast;
 * when online it logs the response body and posts a DisplayErrorEvent, rate limited through a
 * static timestamp that every instance shares. Whether or not the device is connected, it then
 * logs the body and the error itself, substituting an IllegalStateException when the error is
 * null.
 */
package com.cyrarex.linmedia.app.net;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.event.DisplayErrorEvent;

public class BasicErrorListener implements Response.ErrorListener {
    private static final String TAG = BasicErrorListener.class.getCanonicalName();

    /**
     * Holds the time of the last online error in epoch milliseconds and is shared by all
     * instances. Because it starts at 0, the first error always passes the five-second check.
     */
    private static volatile long errorCooldown = 0;

    public BasicErrorListener() {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(TAG, "Volley request failed");
        if(!LinMediaApplication.isConnected(LinMediaApplication.getInstance())){
            MainActivity.showLostConnectionToast();
        } else {
            if(error != null && error.networkResponse != null){
                Log.e(TAG, "Volley error:  " + new String(error.networkResponse.data));
            } else {
                Log.e(TAG, "Volley error of unknown type");
            }
            // Show the error at most once per five seconds.
            long time = System.currentTimeMillis();
            if(time - errorCooldown > 5000){
                LinMediaApplication.postEvent(new DisplayErrorEvent(R.string.no_connection, R.string.stale_information));
            }
            // This is updated even when the event was suppressed. Errors arriving every two
            // seconds therefore keep pushing the window forward, and only the first of them shows
            // a message.
            errorCooldown = time;
        }
        try{
            if (error != null && error.networkResponse != null) {
                byte[] errorMessage = error.networkResponse.data;
                final String errorString = new String(errorMessage);
                Log.e(TAG, "Network error: " + errorString);
            }
        } catch (Exception e){
            Log.e(TAG, "Error parsing network error", e);
        }
        if (error != null) {
            Log.e(TAG, "Network error", error);
        } else {
            Log.e(TAG, "Error parsing network error", new IllegalStateException("Null VolleyError"));
        }
    }
}
