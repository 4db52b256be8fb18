package com.elvador.linonesdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.lin.pojo.GeolocationBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWifiInfo;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class GeolocationFetcherTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    private Application app;
    /**
     * One-element arrays let the listener lambda store its results. JUnit makes a new instance per
     * test, so they start out null.
     */
    private final GeolocationBean[] located = new GeolocationBean[1];
    private final String[] status = new String[1];

    @Before
    public void setUp() {
        // AsyncTask work runs on the calling thread, so only the main-looper delivery is left for
        // fetch() to idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** A GSM phone of network 310/260 in the given cell. */
    static void onCell(Context context, int lac, int cid) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        // The operator string "310260" is the network 310/260 the javadoc names, as one string.
        shadowOf(telephony).setNetworkOperator("310260");
        shadowOf(telephony).setNetworkOperatorName("Carrier");
        GsmCellLocation cell = new GsmCellLocation();
        // lac and cid are set together on the cell, and the cellId assertion in the first test
        // reads the cid.
        cell.setLacAndCid(lac, cid);
        shadowOf(telephony).setCellLocation(cell);
    }

    private void onWifi(String bssid) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as connected so the fetcher reads the Wi-Fi connection info.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Android reports SSIDs wrapped in double quotes, so the value includes them.
        shadowOf(wifi).setSSID("\"newsroom\"");
        shadowOf(wifi).setBSSID(bssid);
        shadowOf(wifi).setRssi(-58);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    private void fetch() {
        // The listener keeps the bean and state and ignores the third argument.
        new GeolocationFetcher(app, (bean, state, result) -> {
            located[0] = bean;
            status[0] = state;
        }).fetchGeoLocation();
        // Idling delivers the result posted to the main looper. Without it the arrays would still
        // be null.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cellAndWifiDataBecomeTheAccessPointsLocation() {
        onCell(app, 1, 1);
        onWifi("00:1a:2b:3c:4d:5e");
        fetch();

        assertEquals("success", status[0]);
        // A delta of 1e-9 requires the coordinates exactly as the stub answers them.
        assertEquals(39.4668, located[0].getLat(), 1e-9);
        assertEquals(-87.4141, located[0].getLng(), 1e-9);
        String sent = StubServers.received("www.googleapis.com").get(0).body;
        // Worked example: the BSSID "00:1a:2b:3c:4d:5e" goes out as "00:1A:2B:3C:4D:5E", so the
        // fetcher upper-cases it, and cid 1 appears as cellId 1.
        assertTrue(sent.contains("\"macAddress\":\"00:1A:2B:3C:4D:5E\"") && sent.contains("\"cellId\":1"));
    }

    @Test
    public void anUnknownPlaceGivesTheListenerNoLocation() {
        onCell(app, 1, 1);
        // Only the cell is stubbed, with no Wi-Fi. The status is "Not Found", and the listener is
        // given a null bean.
        fetch();

        assertEquals("Not Found", status[0]);
        assertNull(located[0]);
    }
}
