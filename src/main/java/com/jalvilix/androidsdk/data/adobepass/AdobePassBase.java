/*
 * Turns AccessEnabler callbacks into calls on ten abstract handler methods that a subclass
 * implements. HandlerDelegate posts each callback as a Message whose Bundle holds an int
 * "op_code". MessageHandler reads that code on its Looper's thread and uses it as an index into
 * the handlers array. Each dispatcher in that array forwards the Bundle to one abstract method, so
 * the array order is the op-code numbering and both lists must change together. PassWebViewClient
 * is a separate helper that runs a login page in a WebView and destroys the view when the
 * AccessEnabler redirect URL is requested.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;

/**
 * Base class of the Adobe Pass manager; routes the operations coming
 * from the AccessEnabler Library to the handler methods.
 */
public abstract class AdobePassBase {
    /**
     * This is the list of enumerated events that are dispatched to clients.
     */
    public enum AdobePassEvent {
        EVENT_INIT_SUCCESS,
        EVENT_INIT_FAILED,
        EVENT_AUTHENTICATED,
        EVENT_NOT_AUTHENTICATED,
        EVENT_NEED_MVPD_PICKER,
        EVENT_ERROR,
        EVENT_LOGGED_OUT,
        EVENT_AUTHZ_SUCCESS,
        EVENT_AUTHZ_FAIL,
        EVENT_LIST_AUTHORIZED_PREFLIGHT,
        EVENT_NEW_METADATA,
        EVENT_NEW_AUTHN_METADATA,
        EVENT_ERROR_AUTHN_METADATA,
        EVENT_MVPD_ID,
        EVENT_SENDING_TRACKING_DATA,
        EVENT_NEED_LOGIN_ACTIVITY,
        EVENT_LOGIN_SUCCESS,
        EVENT_LOGIN_CANCELLED,
        EVENT_PASS_GUID
    }

    /**
     * The application should implement this interface to receive
     * notifications on the list of events, that are dispatched by the
     * Adobe Pass Manager.
     */
    public interface EventListener
    {
        public boolean onEvent(AdobePassEvent evt, Bundle extraParams);
    }

    // A handler interface.
    protected interface OperationHandler{
        /**
         * Receives the whole message Bundle, including op_code and the callback's own keys, and
         * passes it on unchanged.
         */
        void dispatch(Bundle data);
    }

    /**
     * Receives dispatched events; close sets it to null, so any code that reaches it after close
     * must expect null.
     */
    protected EventListener listener;
    protected final String logTag = "AdobePassManager";
    /**
     * Held weakly so this object does not keep an Activity or other Context alive; get() returns
     * null once the Context has been collected.
     */
    protected WeakReference<Context> contextRef;
    // These are the supported operations, that can come from the AccessEnabler Library.
    protected OperationHandler[] handlers = new OperationHandler[]{
        new RequestorCompleteDispatcher(this),
        new AuthenticationStatusDispatcher(this),
        new TokenDispatcher(this),
        new TokenRequestFailedDispatcher(this),
        new ProviderSelectedDispatcher(this),
        new ProviderDialogDispatcher(this),
        new NavigateToUrlDispatcher(this),
        new TrackingDataDispatcher(this),
        new MetadataStatusDispatcher(this),
        new PreauthorizedResourcesDispatcher(this)
    };

    /**
     * Both flags start false and close clears only active; what they mean beyond that is up to the
     * subclass.
     */
    protected boolean active;
    protected boolean pending;

    protected AdobePassBase(Context context, EventListener listener){
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.active = false;
        this.pending = false;
    }

    /**
     * Stops event delivery by dropping the listener and clearing active; pending keeps its value
     * and the handlers array stays in place.
     */
    public void close(){
        this.active = false;
        this.listener = null;
    }

    protected abstract void onRequestorComplete(Bundle data);
    protected abstract void onAuthenticationStatus(Bundle data);
    protected abstract void onToken(Bundle data);
    protected abstract void onTokenRequestFailed(Bundle data);
    protected abstract void onProviderSelected(Bundle data);
    protected abstract void onProviderDialog(Bundle data);
    protected abstract void onNavigateToUrl(Bundle data);
    protected abstract void onTrackingData(Bundle data);
    protected abstract void onMetadataStatus(Bundle data);
    protected abstract void onPreauthorizedResources(Bundle data);

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
     * creates it, and every dispatch runs on that thread after the AccessEnabler callback has
     * already returned.
     */
    protected final class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // A token callback carries opToken, which is 2, so handlers[2], the TokenDispatcher,
            // calls onToken. A Bundle without op_code reads as 0 and goes to onRequestorComplete.
            // A code outside 0 to 9 throws ArrayIndexOutOfBoundsException.
            int opCode = data.getInt("op_code");
            handlers[opCode].dispatch(data);
        }
    }

    protected class PassWebViewClient extends WebViewClient {
        WebView webView;

        /**
         * Turns on JavaScript and automatic window opening for the given view; the view is kept so
         * shouldOverrideUrlLoading can destroy it later.
         */
        public PassWebViewClient(WebView webView){
            this.webView = webView;
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
        }

        /**
         * Decodes the percent-encoded AccessEnabler redirect URL and compares it with the
         * requested URL by exact string match. On a match it returns true, so the WebView does not
         * load the redirect, and it destroys the stored view. Any other URL returns false and
         * loads normally. The encoding-failure branch falls back to the WebViewClient default.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AnvtLog.e(logTag, "Loading URL: " + url);
            boolean ret = false;
            String redirect = null;
            try {
                redirect = URLDecoder.decode(
                    AccessEnabler.ADOBEPASS_REDIRECT_URL,
                    "UTF-8"
                );
                if (url.equals(redirect)) {
                    // The redirect url ends the login, so the web view is destroyed.
                    ret = true;
                    webView.destroy();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                ret = super.shouldOverrideUrlLoading(view, url);
            }
            return ret;
        }

        /**
         * Cancels the load on any SSL error instead of proceeding, so a page with a certificate
         * problem is never shown.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            AnvtLog.d(logTag, "Terminating due to SSL error.");
            handler.cancel();
        }

        /**
         * Only logs the description and the failing URL; handling of the error itself is left to
         * the WebViewClient default.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AnvtLog.d(logTag, description);
            AnvtLog.d(logTag, failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AnvtLog.d(logTag, "Page started: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AnvtLog.d(logTag, "Page loaded: " + url);
            super.onPageFinished(view, url);
        }
    }
}
