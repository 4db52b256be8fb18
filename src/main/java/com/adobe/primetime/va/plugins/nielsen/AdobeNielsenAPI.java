/*
 * The SDK sits in one static field, so every caller in the process shares it, and all methods lock
 * on the class, so configure and the opt-out calls never interleave. The plugin reaches the SDK
 * through getAppSdk on each player event.
 */
package com.adobe.primetime.va.plugins.nielsen;

import android.content.Context;

import com.adobe.primetime.core.Logger;
import com.nielsen.app.sdk.AppSdk;
import com.nielsen.app.sdk.IAppNotifier;

import org.json.JSONObject;

import java.util.Map;

/**
 * The app-wide Nielsen measurement SDK behind the Nielsen plugin: configure makes it from the app
 * info (appId, appVersion, appName, sfcode); the opt-out calls go to it. Before a valid
 * configuration there is no SDK: no opt-out URL, and opting out does nothing.
 */
public final class AdobeNielsenAPI {

    private static AppSdk _appSdk;

    private static final IAppNotifier _notifier = new IAppNotifier() {
        @Override
        public void onAppSdkEvent(long timestamp, int code, String description) {
            Logger.debug(AdobeNielsenAPI._notifier, "#onAppSdkEvent(code=" + code + ", " + description + ")");
        }
    };

    private AdobeNielsenAPI() {
    }

    public static synchronized void configure(Context context, Map config) {
        Logger.enableLogging(_notifier);
        // The config map is passed as a JSON string; the notifier gets the SDK's events, which are
        // only logged here.
        AppSdk appSdk = new AppSdk(context, new JSONObject(config).toString(), _notifier);
        if (appSdk.isValid()) {
            // An invalid configuration keeps whatever SDK an earlier valid one made, rather than
            // clearing it.
            _appSdk = appSdk;
        } else {
            Logger.warn(_notifier, "#configure() > The Nielsen SDK refused the app info.");
        }
    }

    public static synchronized String optOutUrlString() {
        return _appSdk != null ? _appSdk.userOptOutURLString() : null;
    }

    /**
     * Passes the URL the opt-out page ended at; true when the SDK took it.
     */
    public static synchronized boolean userOptOut(String url) {
        return _appSdk != null && _appSdk.userOptOut(url);
    }

    static synchronized AppSdk getAppSdk() {
        return _appSdk;
    }
}
