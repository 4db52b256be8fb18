/*
 * Exercises the weather page of the settings, opened by a push deep link or by the navigator, for
 * zip mode and device-location mode. Results are read from the mode and zip that User stores, and
 * from WeatherUpdateEvents that the test collects after registering itself on the app's bus.
 * submit() starts a second activity at the weather page after the first start has settled. The GPS
 * tests then answer the permission request themselves by calling onRequestPermissionsResult.
 */
package com.cyrarex.linmedia.app.fragment;

import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.event.WeatherUpdateEvent;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.navigation.location.SettingsLocation;
import com.cyrarex.linmedia.app.settings.WeatherMode;
import com.squareup.otto.Subscribe;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import host.PlayServicesOnTheDevice;
import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class WeatherSettingsFragmentTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    private final List<WeatherUpdateEvent> updates = new ArrayList<>();

    /**
     * Called by the bus for every WeatherUpdateEvent posted while this test is registered.
     */
    @Subscribe
    public void onWeatherUpdate(WeatherUpdateEvent event) {
        updates.add(event);
    }

    @Test
    public void aWeatherSettingsPushOpensThePageAndAZipBringsThatPlacesWeather() throws Exception {
        MainActivity activity = startMainActivity(new Intent().putExtra("Message", "linmedia://weather_settings"));
        waitFor(() -> activity.findViewById(R.id.weather_mode_group) != null);
        // The push opens the settings pager at page 2, which holds the weather page.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.configuration_container)).getCurrentItem());
        // Registered before the submit, so the update that the zip brings in is caught.
        LinMediaApplication.getBus().register(this);

        ((RadioGroup) activity.findViewById(R.id.weather_mode_group)).check(R.id.weather_mode_zip);
        ((EditText) activity.findViewById(R.id.weather_zip)).setText("61820");
        activity.findViewById(R.id.submit_button).performClick();
        // Mode and zip are stored as soon as submit is tapped; only the weather itself comes back
        // later.
        assertEquals(WeatherMode.ZIP, User.getWeatherMode());
        assertEquals("61820", User.getWeatherZip());

        waitFor(() -> !updates.isEmpty());
        assertEquals("Champaign", updates.get(0).getConditions().getCity());
    }

    @Test
    public void aZipModeWithoutAZipKeepsTheStationsWeather() throws Exception {
        MainActivity activity = startMainActivity(new Intent());
        LinMediaApplication.navigateTo(SettingsLocation.WEATHER);
        waitFor(() -> activity.findViewById(R.id.weather_mode_group) != null);

        ((RadioGroup) activity.findViewById(R.id.weather_mode_group)).check(R.id.weather_mode_zip);
        ((EditText) activity.findViewById(R.id.weather_zip)).setText("");
        activity.findViewById(R.id.submit_button).performClick();

        // An empty zip falls back to DEFAULT, and the zip stored earlier is not replaced by the
        // empty one.
        assertEquals(WeatherMode.DEFAULT, User.getWeatherMode());
        assertNotEquals("", User.getWeatherZip());
    }

    /** Opens the weather page of the settings, chooses mode (and zip) and submits. */
    private static MainActivity submit(int mode, String zip) throws InterruptedException {
        waitFor(() -> User.getWeatherMode() == WeatherMode.ZIP); // the first start's own choice, before ours
        // The push link opens the settings at the weather page; mode is the id of the radio button
        // to check.
        MainActivity activity = startMainActivity(new Intent().putExtra("Message", "linmedia://settings/weather"));
        waitFor(() -> activity.findViewById(R.id.weather_mode_group) != null);
        ((RadioGroup) activity.findViewById(R.id.weather_mode_group)).check(mode);
        ((EditText) activity.findViewById(R.id.weather_zip)).setText(zip);
        activity.findViewById(R.id.submit_button).performClick();
        return activity;
    }

    @Test
    public void theDeviceLocationRefusedFallsBackToTheStationDefault() throws Exception {
        MainActivity activity = submit(R.id.weather_mode_gps, "");

        // Choosing GPS makes the app ask for fine location permission.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The GPS mode is stored before the permission is answered.
        assertEquals(WeatherMode.GPS, User.getWeatherMode());
        // Plays the system's answer back to the activity: a refusal.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // A refused permission turns the mode back to DEFAULT.
        assertEquals(WeatherMode.DEFAULT, User.getWeatherMode());
    }

    @Test
    @Config(shadows = PlayServicesOnTheDevice.class, instrumentedPackages = "com.google.android.gms.common")
    public void theDeviceLocationGrantedBringsTheWeatherWhereTheDeviceIs() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.1);
        here.setLongitude(-88.2);
        here.setTime(System.currentTimeMillis());
        // The simulated fix becomes the location that the LocationManager reports.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        waitFor(LinMediaApplication::gpsConnected); // the app's Play services client, connected at start
        LinMediaApplication.getBus().register(this);
        MainActivity activity = submit(R.id.weather_mode_gps, "");

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the shadow as well means a later permission check agrees with the granted
        // result.
        shadowOf(activity).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(WeatherMode.GPS, User.getWeatherMode());
        waitFor(() -> !updates.isEmpty());
        assertEquals("Champaign", updates.get(0).getConditions().getCity());
    }

    @Test
    public void aZipTheWeatherServiceDoesNotKnowLeavesTheLandingWithoutData() throws Exception {
        // The weather service has no data for this zip.
        MainActivity activity = submit(R.id.weather_mode_zip, "99999");

        LinMediaApplication.navigateTo(Screen.WEATHER);
        waitFor(() -> activity.findViewById(R.id.failed_loading_weather) != null
                && activity.findViewById(R.id.failed_loading_weather).getVisibility() == View.VISIBLE);
        // The temperature stays empty and the activity keeps running, so a failed weather load
        // leaves the landing open.
        assertEquals("", ((TextView) activity.findViewById(R.id.current_temperature)).getText().toString());
        assertEquals(false, activity.isFinishing());
    }
}
