/*
 * Ends the logout flow: pages load normally in the web view until a url passes the redirect check,
 * and then the manager is told to navigate to the fixed redirect url.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;

/**
 * Watches the hidden web view that runs the provider's logout page. Its redirect to the Adobe Pass
 * redirect url is handed back to the manager as a navigation to that url, which ends the logout.
 */
class LogoutWebViewClient extends WebViewClient {
    final AdobePassManager manager;

    LogoutWebViewClient(AdobePassManager manager) {
        this.manager = manager;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the web view load the page itself.
        if (!LoginWebViewClient.isRedirectUrl(url)) {
            return false;
        }
        Bundle data = new Bundle();
        // The manager gets the constant, not the matched url, so anything extra on the matched url
        // is not passed on.
        data.putString("url", AccessEnabler.ADOBEPASS_REDIRECT_URL);
        manager.onNavigateToUrl(data);
        // The view is destroyed once the hand-off is done, so it must not be used again.
        view.destroy();
        return true;
    }
}
