package com.cyrarex.linmedia.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrarex.linmedia.app.AppTestSupport;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.urbanairship.UAirship;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class AboutFragmentTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void aboutShowsTheStationsCopyrightAndLinksAndItsContactBuildsTheFeedbackMail() throws Exception {
        MainActivity activity = AppTestSupport.startAtDeepLink("frontpage").get();
        LinMediaApplication.navigateTo(Screen.MORE);
        // The More screen fills in after the navigation, so the About entry is waited for before
        // the tap.
        AppTestSupport.waitFor(() -> AppTestSupport.findText(activity.getFragmentContainer(), "About") != null);
        AppTestSupport.tapText(activity.getFragmentContainer(), "About");

        AppTestSupport.waitFor(() -> about(activity) != null
                && ((TextView) about(activity).findViewById(R.id.copyright_textview)).length() > 0);
        String copyright = ((TextView) about(activity).findViewById(R.id.copyright_textview)).getText().toString();
        // Only the fixed start and end are checked, so the middle of the line is left free.
        assertTrue(copyright, copyright.startsWith("\u00A9 2000-") && copyright.endsWith(" Copyright 2026 NewsDesk 7. All rights reserved."));

        about(activity).findViewById(R.id.terms_frame).performClick();
        // Each tap shows a new dialog and latestWebView takes the last, so the second check reads
        // the privacy page, not the terms.
        assertEquals("http://api.newsdesk.example/terms", shadowOf(latestWebView()).getLastLoadedUrl());
        about(activity).findViewById(R.id.privacy_policy_frame).performClick();
        assertEquals("http://api.newsdesk.example/privacy", shadowOf(latestWebView()).getLastLoadedUrl());

        about(activity).findViewById(R.id.contact_frame).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("app-feedback@example.com", mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback on WTHI 5.20.1", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        String channel = UAirship.shared().getPushManager().getChannelId();
        // A null channel would make the body check look for the text null, so it is ruled out
        // first.
        assertNotNull(channel);
        // Each detail is matched together with its neighbouring newline or space, so a value that
        // runs into the next line fails.
        assertTrue(body, body.startsWith("App Version: 5.20.1\n")
                && body.contains("\nDevice: " + Build.MANUFACTURER + " " + Build.BRAND + " " + Build.MODEL + "\n")
                && body.contains("\nOS Version: " + Build.VERSION.RELEASE + " ")
                && body.contains("\nUrban Airship ID: " + channel + "\n"));
    }

    private static View about(MainActivity activity) {
        AboutFragment about = (AboutFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // Returns null while the fragment is missing or has no view yet, so it can sit inside
        // waitFor.
        return about == null ? null : about.getView();
    }

    /** The web view of the last dialog shown that holds one (the page opens in a dialog over About). */
    private static WebView latestWebView() {
        // Keeps the last match over every dialog shown so far; stays null when none holds a web
        // view.
        WebView found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && shadowOf((AlertDialog) dialog).getView() instanceof WebView) {
                found = (WebView) shadowOf((AlertDialog) dialog).getView();
            }
        }
        return found;
    }
}
