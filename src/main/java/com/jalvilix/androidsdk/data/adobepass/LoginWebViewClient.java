/*
 * Checks each URL the login WebView is about to load against the decoded Adobe Pass redirect
 * constant. Other URLs load normally, while the redirect is swallowed and ends the login.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Watches the MVPD login page. When the provider redirects to the Adobe Pass redirect url the login
 * is over: the token is fetched and the login screen closes.
 */
class LoginWebViewClient extends WebViewClient {
    private static final String logTag = "LoginWebViewClient";
    final MvpdLoginActivity activity;

    LoginWebViewClient(MvpdLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AnvtLog.d(logTag, "Loading URL: " + url);
        if (!isRedirectUrl(url)) {
            // false lets the WebView load the page itself.
            return false;
        }
        // Set before finish so that it is already true while the activity closes.
        activity.loginCompleted = true;
        AdobePassManager passManager = AdobePassManager.getInstance();
        // Without a manager instance no token is requested, but the login screen still closes.
        if (passManager != null) {
            passManager.getAuthenticationToken();
        }
        activity.finish();
        // true cancels the load, so the redirect page is never shown.
        return true;
    }

    static boolean isRedirectUrl(String url) {
        try {
            // Only an exact match counts, so a different case, a trailing slash or added query
            // parameters fail it; UTF-8 is always supported, so the catch below does not run in
            // practice.
            return url != null && url.equals(URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return false;
        }
    }
}
