package com.cyrarex.linmedia.app.navigation.location;

import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class TrafficLocationTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void theTrafficMapLinkOpensTheStationsTrafficPage() throws Exception {
        MainActivity activity = startMainActivity(new Intent().putExtra("Message", "linmedia://trafficmap"));
        // Polls until the routed screen has put a web view into the layout; reading it earlier
        // would find null.
        waitFor(() -> activity.findViewById(R.id.webview) != null);

        // 3460 is the station's traffic category.
        assertEquals("https://api.newsdesk.example/trafficint/3460", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
