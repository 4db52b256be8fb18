/*
 * Runs a VPAID ad inside an HTML player page shown in a WebView, and turns the page's events into
 * SDK video events. loadAd stores the VastAd and, on the main thread, exposes
 * JalvilixVpaidInterface to the page as anvvpaidinterface before loading the player URL. The page
 * pulls its setup through getConfig and reports progress through dispatchEvent. dispatchEvent
 * looks the event name up in eventHandlers, filled once by configure, and invokes the matching
 * handler by reflection. The handlers hide the view on the main thread and publish start, end,
 * error and free-pod events.
 */
package com.jalvilix.androidsdk.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.VastAd;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class JalvilixVpaidView extends WebView{
    private static final String logTag = JalvilixVpaidView.class.getSimpleName();
    private static final String defaultPlayerUrl = "https://vpaid-player.example/vpaid/player.html";
    private static final String fallbackPlayerUrl = "https://fallback-player.example/player.html";

    /**
     * Maps VPAID event names to handler methods of this class; it is filled once in configure and
     * only read afterwards.
     */
    private HashMap eventHandlers = new HashMap();
    private VastAd vastAd;

    class JalvilixVpaidInterface {
        @JavascriptInterface
        public String getConfig(){
            // vastAd must have been set by loadAd before the page asks for its config. If a put
            // fails, the fields added up to that point are still returned.
            JSONObject json = new JSONObject();
            try {
                json.put("adParams", vastAd.getAdParameters());
                json.put("adUnit", vastAd.getPlayURL());
                json.put("width", vastAd.getWidth());
                json.put("height", vastAd.getHeight());
                json.put("adDuration", vastAd.getDuration());
                // Tracker lists are sent as a JSON object of arrays, as built by mapToJson.
                json.put("trackingUrls", mapToJson(vastAd.getTrackers()));
                json.put("device", "android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json.toString();

        }
        @JavascriptInterface
        public void dispatchEvent(String eventData){
            try{
                // eventData must be JSON with an eventName string; for example
                // {"eventName":"AD_COMPLETE"} reaches onAdComplete with the whole object.
                // Malformed data or a failing handler is only printed.
                JSONObject eventJson = new JSONObject(eventData);
                // Call whatever method is mapped to this event; the page's other events are ignored.
                Method handler = (Method) eventHandlers.get(eventJson.getString("eventName"));
                if (handler != null) handler.invoke(JalvilixVpaidView.this, eventJson);
            }catch (JSONException | IllegalAccessException | IllegalArgumentException |
                    InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void log(String msg){
            AnvtLog.d(logTag, "Log from VPAID Player: " + msg);
        }

    }
    public JalvilixVpaidView(Context context) {
        super(context);
        configure();
    }
    public JalvilixVpaidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure();
    }
    public JalvilixVpaidView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure();
    }

    private void configure() {
        WebSettings settings = getSettings();
        // JavaScript must be enabled for the player page and the bridge to work, and the cache is
        // bypassed so each load fetches the player again.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDomStorageEnabled(true);

        // setMediaPlaybackRequiresUserGesture exists only from API 17, so earlier versions keep
        // the default gesture requirement.
        if (Build.VERSION.SDK_INT >= 17) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        setWebChromeClient(new WebChromeClient());
        try {
            // All handlers are registered in one try block, so if one lookup throws
            // NoSuchMethodException, none of the later ones are registered. getDeclaredMethod
            // matches each exact name with a JSONObject parameter, so renaming a handler silently
            // drops its event.
            eventHandlers.put("AD_START", JalvilixVpaidView.class.getDeclaredMethod("onAdStart", JSONObject.class));
            eventHandlers.put("AD_DURATION_CHANGE", JalvilixVpaidView.class.getDeclaredMethod("onAdDurationChange", JSONObject.class));
            eventHandlers.put("AD_COMPLETE", JalvilixVpaidView.class.getDeclaredMethod("onAdComplete", JSONObject.class));
            eventHandlers.put("AD_ERROR", JalvilixVpaidView.class.getDeclaredMethod("onAdError", JSONObject.class));
            eventHandlers.put("AD_FREE_POD", JalvilixVpaidView.class.getDeclaredMethod("onAdFreePod", JSONObject.class));

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }


    public void loadAd(VastAd vastAd){
        this.vastAd = vastAd;
        // A configured player_url takes precedence; the default URL is used only when none is set.
        final String url = JalvilixConfig.getInstance().vpaid.getParam(JalvilixConfig.VpaidParam.player_url.toString()) == null
                ? defaultPlayerUrl : JalvilixConfig.getInstance().vpaid.getParam(JalvilixConfig.VpaidParam.player_url.toString());

        Handler handler = new Handler(Looper.getMainLooper());
        // WebView calls must happen on its UI thread, so this work is posted to the main looper.
        handler.post(new Runnable(){
            public void run() {
                // The interface is added before loadUrl so that the newly loaded page can see it.
                JalvilixVpaidView.this.addJavascriptInterface(new JalvilixVpaidInterface(), "anvvpaidinterface");
                JalvilixVpaidView.this.loadUrl(url + "?device=android");
                JalvilixVpaidView.this.setVisibility(View.VISIBLE);
            }

        });
    }

    private JSONObject mapToJson(HashMap map){
        JSONObject json = new JSONObject();
        // Keys must be Strings and values ArrayLists; each list becomes a JSON array, so {start:
        // [a, b]} becomes {"start":["a","b"]}. A key whose put fails is skipped, and the remaining
        // keys still convert.
        for(Object oKey : map.keySet()){
            String key = (String)oKey;
            try {
                ArrayList value = (ArrayList)map.get(key);
                JSONArray arr  = new JSONArray(value);
                json.put(key, arr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Handle VPAID started.
     *
     * @param jsonObject json event info for AD_START.
     */
    protected void onAdStart(JSONObject jsonObject) {
        // The event payload is not used; VIDEO_STARTED is published without extra data.
        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_STARTED, null);
    }

    protected void onAdDurationChange(JSONObject jsonObject){
        try {
            // A missing params object or duration field is caught and printed; either way the
            // change is only logged.
            JSONObject params = jsonObject.getJSONObject("params");
            int timeRemaining = params.getInt("duration");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AnvtLog.d(logTag, "durationChange");
    }

    /**
     * Handle VPAID complete
     *
     * @param jsonObject json event info for AD_COMPLETE.
     */
    protected void onAdComplete(JSONObject jsonObject) {
        // Visibility must change on the UI thread, while this handler runs on the bridge thread
        // when it is reached from dispatchEvent, so the ended event below may be published before
        // the view is hidden.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                JalvilixVpaidView.this.setVisibility(View.INVISIBLE);
            }
        });

        // Report ended
        Bundle bundle = new Bundle();
        // The ended event carries isStopped set to false.
        bundle.putBoolean("isStopped", false);
        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_ENDED, bundle);
    }

    /**
     * Handle VPAID error
     *
     * @param jsonObject json event info for AD_ERROR
     */
    protected void onAdError(JSONObject jsonObject) {
        AnvtLog.d(logTag, "error");


        // The view is hidden on the UI thread for the same reason as in onAdComplete, and the
        // error is published without waiting for that.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                JalvilixVpaidView.this.setVisibility(View.INVISIBLE);
            }
        });

        // Publish this error
        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR, null);
    }

    /**
     * Handle VPAID free pod
     *
     * @param jsonObject json event info for AD_FREE_POD
     */
    protected void onAdFreePod(JSONObject jsonObject) {
        AnvtLog.d(logTag, "adFreePod");
        // This is reported as an internal SDK event rather than a video event, and the view's
        // visibility is left unchanged.
        JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_AD_FREE_POD, null);
    }
}
