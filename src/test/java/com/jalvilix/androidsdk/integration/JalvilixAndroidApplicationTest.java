/*
 * Boots Robolectric with JalvilixAndroidApplication as the app and checks that its startup
 * configured the VideoCastManager singleton. The application id must equal the app's app_id string
 * resource, and the first namespace must be the custom cast namespace.
 */
package com.jalvilix.androidsdk.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
@Config(application = JalvilixAndroidApplication.class)
public class JalvilixAndroidApplicationTest {

    @Test
    public void setsUpTheCastManagerWithTheReceiverAndItsNamespace() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof JalvilixAndroidApplication);
        CastConfiguration cast = VideoCastManager.getInstance().getCastConfiguration();
        assertEquals(RuntimeEnvironment.getApplication().getString(com.jalvilix.androidsdk.R.string.app_id), cast.getApplicationId());
        // Only the first namespace is checked, so further namespaces would not fail the test.
        assertEquals("urn:x-cast:com.jalvilix.chromecast", cast.getNamespaces().get(0));
    }
}
