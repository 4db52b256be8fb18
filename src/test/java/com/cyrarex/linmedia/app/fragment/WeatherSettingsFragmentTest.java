package com.cyrarex.linmedia.app.fragment;

import static com.cyrarex.linmedia.app.DeepLinkLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrarex.linmedia.app.DeepLinkLauncher;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.settings.WeatherMode;
import com.cyrarex.linmedia.app.views.WeatherIconView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class WeatherSettingsFragmentTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    /** Opens the weather page of the settings, chooses mode (and zip) and submits; returns the app's activity. */
    private static MainActivity submit(int mode, String zip) {
        boolean ok = idleUntil(() -> User.getWeatherMode() == WeatherMode.ZIP);
        System.out.println("DBG " + ok + " " + User.getWeatherMode() + " " + User.getWeatherZip() + " " + StubServers.received("api.newsdesk.example"));
        assertTrue(ok); // the first start took the station's zip
        MainActivity activity = DeepLinkLauncher.open("settings/weather");
        assertTrue(idleUntil(() -> activity.findViewById(R.id.weather_mode_group) != null));
        View settings = activity.getWindow().getDecorView();
        ((RadioGroup) settings.findViewById(R.id.weather_mode_group)).check(mode);
        ((EditText) settings.findViewById(R.id.weather_zip)).setText(zip);
        settings.findViewById(R.id.submit_button).performClick();
        return activity;
    }

    /** Opens the weather landing and waits for the current temperature (or for the daily forecast to fail). */
    private static String landingTemperature(MainActivity activity) {
        LinMediaApplication.navigateTo(Screen.WEATHER);
        assertTrue(idleUntil(() -> activity.findViewById(R.id.current_temperature) != null
                && (((TextView) activity.findViewById(R.id.current_temperature)).length() > 0
                || activity.findViewById(R.id.failed_loading_weather).getVisibility() == View.VISIBLE)));
        return ((TextView) activity.findViewById(R.id.current_temperature)).getText().toString();
    }

    @Test
    public void aZipIsStoredAndTheWeatherScreensFollowIt() {
        MainActivity activity = submit(R.id.weather_mode_zip, "61820");
        WeatherIconView icon = new WeatherIconView(activity);
        activity.addContentView(icon, new ViewGroup.LayoutParams(200, 100));

        assertEquals(WeatherMode.ZIP, User.getWeatherMode());
        assertEquals("61820", User.getWeatherZip());
        assertTrue(idleUntil(() -> ((TextView) icon.findViewById(R.id.city_name)).getText().toString().equals("Champaign")));
        assertEquals("31°", landingTemperature(activity));
    }

    @Test
    public void theDeviceLocationModeAsksForTheDevicesPlace() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location champaign = new Location(LocationManager.GPS_PROVIDER);
        champaign.setLatitude(40.11);
        champaign.setLongitude(-88.24);
        champaign.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(champaign);

        MainActivity activity = submit(R.id.weather_mode_gps, "");

        assertEquals(WeatherMode.GPS, User.getWeatherMode());
        assertEquals("31°", landingTemperature(activity));
        assertTrue(StubServers.received("data-services.wsi.com").toString().contains("/Report/40.11/-88.24?filter=7"));
    }

    @Test
    public void aZipTheWeatherServiceDoesNotKnowLeavesTheLandingWithoutData() {
        MainActivity activity = submit(R.id.weather_mode_zip, "99999");

        assertEquals("99999", User.getWeatherZip());
        assertEquals("", landingTemperature(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.failed_loading_weather).getVisibility());
        assertTrue(!activity.isFinishing());
    }
}
