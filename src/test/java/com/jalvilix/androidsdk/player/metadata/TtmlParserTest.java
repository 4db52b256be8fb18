package com.jalvilix.androidsdk.player.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.widget.TextView;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;
import com.jalvilix.androidsdk.player.ShadowDisplaySurfaceView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class TtmlParserTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    private JalvilixSDK sdk;

    @After
    public void closeSdk() {
        sdk.jalvilix.close();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void externalCaptionsOfAVodAreShownAtTheirCueTimes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e0d3b4c67");
        JalvilixConfig.createNew(activity, "stationkey", "stationsecret", null);
        // the app turns external (TTML) captions on
        JalvilixConfig.getInstance().ui.isExternalCCActive = true;
        sdk = JalvilixSDK.getInstance(activity, (event, extra) -> false, (event, message, extra) -> false);
        JalvilixPlayerUI ui = new JalvilixPlayerUI(activity);
        activity.setContentView(ui);
        assertTrue(sdk.video.initPlayer(activity, ui));

        assertTrue(sdk.video.load("vod-4001", VideoType.VIDEO_TYPE_MCP));
        TextView captions = ui.findViewById(R.id.ccRawText);
        for (int i = 0; i < 200 && captions.getText().length() == 0; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        assertTrue(StubServers.received("videoplatform.example").stream()
                .anyMatch(r -> r.uri.getPath().equals("/hls/vod-4001/captions.xml")));
        // the first cue (0 s to 25 s) is due; the second (26 s) is not yet
        assertEquals("Good evening, and welcome.", captions.getText().toString());
    }
}
