/*
 * Creates the JalvilixConfig singleton against the stub videoplatform.example server and checks
 * what it downloaded and derived. The first test checks the requested config path, the video API
 * URL and the active jalvilixRT plugin. It then builds the SDK and idles the main looper until
 * SDK_READY is delivered. The second test checks that an unknown station key throws a
 * JalvilixSDKException whose JSON message carries code 102.
 */
package com.jalvilix.androidsdk.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class JalvilixConfigTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void downloadsTheBackendConfigAndRaisesSdkReady() throws Exception {
        JalvilixConfig.createNew(context, "stationkey", "stationsecret", new JSONObject());

        JalvilixConfig config = JalvilixConfig.getInstance();
        // Index 0 is the first request the host received, so the config download must come before
        // any other request to it.
        assertEquals("/config/stationkey.json", StubServers.received("videoplatform.example").get(0).uri.getPath());
        assertTrue(config.api.getParam("video").startsWith("http://videoplatform.example/api/video/"));
        assertTrue(config.plugin.isActive(JalvilixConfig.Plugin.jalvilixRT));

        List<JalvilixGlobals.DataEvent> events = new ArrayList<>();
        JalvilixSDK sdk = JalvilixSDK.getInstance(context, (event, extra) -> false,
                (JalvilixGlobals.DataEvent event, String message, Bundle extra) -> events.add(event) && false);
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(events.contains(JalvilixGlobals.DataEvent.SDK_READY));
        sdk.jalvilix.close();
    }

    @Test
    public void anUnknownKeyEndsInTheBackendConfigError() throws Exception {
        JalvilixConfig.createNew(context, "stationkey", "stationsecret", null);

        JalvilixSDKException error = assertThrows(JalvilixSDKException.class,
                () -> JalvilixConfig.createNew(context, "nosuchkey", "secret", null));
        assertEquals("102", new JSONObject(error.getMessage()).getString("code"));
    }
}
