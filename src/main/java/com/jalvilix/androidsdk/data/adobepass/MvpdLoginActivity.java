/*
 * Shows the MVPD login page in a WebView loaded from the "url" intent extra, and treats leaving
 * the screen early as a cancelled login. Pressing back, or a pause before completion, clears the
 * selected MVPD on the AdobePassManager singleton, requests the authentication token again and
 * finishes. The back path also dispatches EVENT_LOGIN_CANCELLED, which the pause path does not.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.adobe.adobepass.accessenabler.utils.Log;
import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UtilityFunctions;

/**
 * This is the activity that will display a dialog for the user
 * to log in to his selected MVPD.
 */
public class MvpdLoginActivity extends Activity {
    private static final String logTag = "MvpdLoginActivity";
    
    private WebView webView;

    /**
     * Guards onPause. onBackPressed sets this flag before calling finish, so the pause that
     * follows does not repeat the cancel steps.
     */
    protected boolean loginCompleted = false;


    private final WebViewClient webViewClient = new LoginWebViewClient(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets lock to sensor landscape; all other devices lock to sensor portrait.
        if(UtilityFunctions.isTablet(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        String loginUrl = getIntent().getStringExtra("url");
        setContentView(R.layout.mvpd_login);
        webView = findViewById(R.id.mvpd_login_webview);
        webView.setWebViewClient(webViewClient);
        WebSettings settings = webView.getSettings();
        // The WebView saves neither form data nor passwords typed into the provider page.
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        Log.d(logTag, "Loading: " + loginUrl);
        webView.loadUrl(loginUrl);

        findViewById(R.id.adobe_pass_frame_back_button).setOnClickListener(new LoginBackClickListener(this));
    }

    /**
     * Handles pressing the HOME key to break out of MVPD login.
     */
    @Override
    public void onPause()
    {
        // Any pause while login is unfinished, such as the home key or another app coming to the
        // front, abandons the login without sending the cancel event.
        if (!loginCompleted){
            AnvtLog.d(logTag, "android home button is pressed.");
            AdobePassManager passManager = AdobePassManager.getInstance();
            passManager.setSelectedMVPD(null);
            passManager.getAuthenticationToken();
            this.finish();
        }
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        AnvtLog.d(logTag, "android back button is pressed.");
        AdobePassManager passManager = AdobePassManager.getInstance();
        passManager.setSelectedMVPD(null);
        passManager.getAuthenticationToken();
        passManager.dispatchEvent(AdobePassBase.AdobePassEvent.EVENT_LOGIN_CANCELLED, new Bundle());
        loginCompleted = true;
        this.finish();
    }
}
