/*
 * Drives the background path from an alarm broadcast to a stopped service. A broadcast with the
 * action "LinSdkReciever" makes the app start LinSdkService with callAdSource "system" and
 * schedule another alarm. Once started, the service fixes the user's position from the phone's
 * cell and stores campaign data, then stops itself. Preferences, permissions and the cell are set
 * up before the broadcast, and the AsyncTask executor is made inline, so every effect can be
 * asserted right after the main looper is idled.
 */
package com.elvador.linonesdkandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class LinSdkServiceTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void theAlarmBroadcastStartsTheServiceWhichLocatesAndSyncs() {
        // Paused-looper AsyncTasks now run on the calling thread, so the service's background work
        // is finished by the looper idle after startCommand instead of still running on a pool
        // thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        LinOnePref pref = new LinOnePref(app);
        pref.setPublisherID("wthi-news");
        pref.setUserRecentCities(new StringBuilder("Terre Haute"));
        // Puts the device on this cell through GeolocationFetcherTest.onCell; the latitude and
        // longitude asserted below are what the service stores after looking up this cell.
        GeolocationFetcherTest.onCell(app, 4021, 20815);

        app.sendBroadcast(new Intent("LinSdkReciever"));
        // Only after this idle has the receiver run, so the started service and the new alarm
        // become visible.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LinSdkService.class.getName(), started.getComponent().getClassName());
        assertEquals("system", started.getStringExtra("callAdSource"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        // The shadow only records the start, so the service is built here from the intent the
        // receiver sent; it then runs onCreate and onStartCommand with flags 0 and startId 1.
        LinSdkService service = Robolectric.buildService(LinSdkService.class, started).create()
                .startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();

        Location located = pref.getUserLocationGps();
        assertEquals(39.4712, located.getLatitude(), 1e-9);
        assertEquals(-87.4010, located.getLongitude(), 1e-9);
        // Exactly one request reached the lookup host, so the cell was resolved once and not
        // retried.
        assertEquals(1, StubServers.received("www.googleapis.com").size());
        assertTrue(pref.getCampaignDataPref().contains("th-downtown"));
        // After its work the service stops itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
