/*
 * Runs the SDK on the tvekey config and checks that playback is gated by the provider sign-in.
 * Before sign-in, or with a user who is not entitled, a load ends in AUTHZ_ERROR and no request
 * for the video reaches the platform; after sign-in the video plays and the request carries the
 * user's token. Each test builds its player through startSdk, and the After hook signs the
 * AccessEnabler out and closes the player, so no sign-in carries over between tests. loadUntil
 * clears the shared event list before each load, so a wait sees only what that load raised.
 */
package com.jalvilix.androidsdk.data.adobepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.TestPlayer;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.AuthZError;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.DataEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;
import com.jalvilix.androidsdk.integration.JalvilixSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import host.ShadowDisplaySurfaceView;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

/** A video of a TV-provider config (key tvekey, adobepass plugin) through the SDK and the AccessEnabler stand-in. */
@RunWith(StubTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class AdobePassManagerTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    /**
     * Set by startSdk; events and extras are the player's own collections, not copies.
     */
    private TestPlayer player;
    private JalvilixSDK sdk;
    private List<Object> events;
    private Map<Object, Bundle> extras;

    /** Starts the SDK on the TV-provider config, changed first as the test says. */
    private void startSdk(Consumer<JalvilixConfig> beforeStart) {
        // beforeStart runs before the SDK exists, which is how a test gets a changed credential
        // into the requestor setup.
        player = new TestPlayer("tvekey", "tvesecret", null, beforeStart);
        sdk = player.sdk;
        events = player.events;
        extras = player.extras;
    }

    private void startSdk() {
        startSdk(config -> { });
    }

    @After
    public void closeSdk() {
        // Signing out comes first, so the next test's SDK starts with nobody signed in.
        AccessEnabler.signOutForTest();
        player.close();
    }

    private void await(Object event) throws InterruptedException {
        player.await(event);
    }

    private Intent awaitStarted(Class<?> activityClass) throws InterruptedException {
        // A one-element array lets the polling lambda keep the matched intent.
        Intent[] started = new Intent[1];
        player.await(activityClass.getSimpleName() + " started", () -> {
            // getNextStartedActivity removes each intent it returns, so intents of other
            // activities are dropped while polling; the match is kept in started[0], so later
            // polls that return null don't lose it.
            Intent intent = shadowOf(player.activity).getNextStartedActivity();
            if (intent != null && intent.getComponent().getClassName().equals(activityClass.getName())) {
                started[0] = intent;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private void loadUntil(Object event) throws InterruptedException {
        // Clears first, so the wait below is not satisfied by an event left from an earlier load.
        events.clear();
        // load returning true only means the request was accepted; whether it plays or is blocked
        // arrives later as an event.
        assertTrue(sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP));
        await(event);
    }

    private boolean videoRequested() {
        // True if any request to the platform asked for vod-1001, which the blocked cases must
        // never do.
        return StubServers.received("videoplatform.example").stream().anyMatch(r -> r.uri.getPath().equals("/api/video/vod-1001"));
    }

    @Test
    public void playsOnlyOnceTheUserIsSignedInAndAuthorised() throws Exception {
        startSdk();
        // The SDK takes commands once the requestor, signed with the config's credential, is set.
        await(DataEvent.SDK_READY);
        assertTrue(events.contains(DataEvent.ADOBEPASS_INIT_SUCCESS));
        loadUntil(DataEvent.AUTHZ_ERROR);
        // The extra holds the AuthZError ordinal: AUTHZ_ADOBE_AUTHN here, for nobody signed in,
        // and AUTHZ_ADOBE_AUTHZ in the next test, for signed in but not entitled.
        assertEquals(AuthZError.AUTHZ_ADOBE_AUTHN.ordinal(), extras.get(DataEvent.AUTHZ_ERROR).getInt("authZErrorID"));
        assertFalse(videoRequested());

        // Signing in lists the providers by section, searchable; picking one opens its login page.
        assertTrue(sdk.adobepass.login());
        // The picker is built from the intent login() started, so it gets the same extras the SDK
        // put in.
        MvpdPickerActivity picker = Robolectric.buildActivity(MvpdPickerActivity.class, awaitStarted(MvpdPickerActivity.class)).setup().get();
        ListView list = picker.findViewById(R.id.ap_listView);
        // Typing "fios" narrows the adapter from 10 rows to 2.
        assertEquals(10, list.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.searchText)).setText("fios");
        assertEquals(2, list.getAdapter().getCount());
        // Runs what the text change posted, so the list is up to date when it is clicked.
        ShadowLooper.idleMainLooper();
        shadowOf(list).clickFirstItemContainingText("Verizon Fios");
        // The login activity gets the provider's SAML URL in the "url" extra; the asserted prefix
        // fixes both the requestor id STATIONTVE and the provider id.
        String loginUrl = awaitStarted(MvpdLoginActivity.class).getStringExtra("url");
        assertTrue(loginUrl, loginUrl.startsWith("http://videoplatform.example/adobepass/authenticate/saml?requestor_id=STATIONTVE&mso_id=Verizon"));
        // Built with a new intent holding only the url extra; its WebView must load exactly that
        // URL.
        MvpdLoginActivity login = Robolectric.buildActivity(MvpdLoginActivity.class, new Intent().putExtra("url", loginUrl)).setup().get();
        assertEquals(loginUrl, shadowOf((WebView) login.findViewById(R.id.mvpd_login_webview)).getLastLoadedUrl());
        assertFalse(login.isFinishing());

        // The login page has no service behind it: still nobody signed in, still blocked.
        loadUntil(DataEvent.AUTHZ_ERROR);
        assertFalse(events.contains(VideoEvent.VIDEO_STARTED));
        assertFalse(videoRequested());

        // The user signs in on the provider's page, which ends at the redirect URL: the login closes.
        AccessEnabler.signInForTest("Verizon", "STATIONTVE");
        events.clear();
        WebView page = login.findViewById(R.id.mvpd_login_webview);
        // Feeding the redirect URL to the page's WebViewClient makes the client report it handled
        // the URL and finish the activity, which is how a completed provider login ends.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, AccessEnabler.ADOBEPASS_REDIRECT_URL));
        assertTrue(login.isFinishing());
        await(DataEvent.ADOBEPASS_USER_AUTHENTICATED);
        loadUntil(VideoEvent.VIDEO_STARTED);
        // The token the SDK stored in userInfo must equal the short_token sent in user.adobepass
        // of the video request body, alongside the provider id.
        String token = JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdToken);
        assertNotNull(token);
        JSONObject adobepass = new JSONObject(StubServers.received("videoplatform.example").stream()
                .filter(r -> r.uri.getPath().equals("/api/video/vod-1001")).findFirst().get().body)
                .getJSONObject("user").getJSONObject("adobepass");
        assertEquals(token, adobepass.getString("short_token"));
        assertEquals("Verizon", adobepass.getString("mvpd"));

        events.clear();
        assertTrue(sdk.adobepass.logout());
        await(DataEvent.ADOBEPASS_USER_LOGGED_OUT);
        // checkAuthN returning true only means the check was started; its answer after logout
        // arrives as ADOBEPASS_USER_NOT_AUTHENTICATED.
        assertTrue(sdk.adobepass.checkAuthN());
        await(DataEvent.ADOBEPASS_USER_NOT_AUTHENTICATED);
    }

    @Test
    public void aUserSignedInButNotEntitledStaysBlocked() throws Exception {
        startSdk();
        await(DataEvent.SDK_READY);
        // The user is signed in for OTHERCHANNEL, while the config's requestor is STATIONTVE, so
        // authentication passes and authorisation fails.
        AccessEnabler.signInForTest("Dish", "OTHERCHANNEL");
        loadUntil(DataEvent.AUTHZ_ERROR);
        assertEquals(AuthZError.AUTHZ_ADOBE_AUTHZ.ordinal(), extras.get(DataEvent.AUTHZ_ERROR).getInt("authZErrorID"));
        assertFalse(videoRequested());
    }

    @Test
    public void aCredentialThatDoesNotOpenKeepsTheSdkShut() throws Exception {
        // With the wrong password the requestor cannot be set up; ADOBEPASS_ERROR has already been
        // raised by the time the constructor returns.
        startSdk(config -> config.adobepass.setParam("adobepass_password", "wrong"));
        assertTrue(events.contains(DataEvent.ADOBEPASS_ERROR));
        // Even a user entitled to STATIONTVE cannot play once the SDK never became ready.
        AccessEnabler.signInForTest("Dish", "STATIONTVE");
        sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        // There is no event to wait for, because SDK_READY must never come, so the test lets 500
        // ms of looper time and 500 ms of real time pass before checking for its absence.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Thread.sleep(500);
        assertFalse(events.contains(DataEvent.SDK_READY));
        assertFalse(videoRequested());
    }
}
