package com.jalvilix.androidsdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.DataEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;
import com.jalvilix.androidsdk.integration.JalvilixSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class VideoSessionTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    private final List<Object> events = new CopyOnWriteArrayList<>();
    private JalvilixSDK sdk;

    @Before
    public void startSdk() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A device has an id; Robolectric's has none until one is set.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e0d3b4c67");
        JalvilixConfig.createNew(activity, "stationkey", "stationsecret", null);
        sdk = JalvilixSDK.getInstance(activity,
                (VideoEvent event, Bundle extra) -> events.add(event) && false,
                (DataEvent event, String message, Bundle extra) -> events.add(event) && false);
        JalvilixPlayerUI ui = new JalvilixPlayerUI(activity);
        activity.setContentView(ui);
        assertTrue(sdk.video.initPlayer(activity, ui));
    }

    @After
    public void closeSdk() {
        sdk.jalvilix.close();
    }

    private void await(Object event) throws InterruptedException {
        for (int i = 0; i < 200 && !events.contains(event); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(event + " not raised; got " + events, events.contains(event));
    }

    @Test
    public void playsAVideoById() throws Exception {
        assertTrue(sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP));
        await(VideoEvent.VIDEO_PLAYLIST_COMPLETED);
        System.out.println("EVENTS " + events);
    }
}
