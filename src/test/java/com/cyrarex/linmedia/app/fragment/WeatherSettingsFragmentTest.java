package com.cyrarex.linmedia.app.fragment;

import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.navigation.Screen;
import com.cyrarex.linmedia.app.settings.WeatherMode;
import com.cyrarex.linmedia.app.views.WeatherIconView;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class WeatherSettingsFragmentTest {
    /** Up before the app is made, so that its first start can take the station's zip. */
    @ClassRule
    public static StubServerRule serversBeforeTheApp = new StubServerRule();
    @Rule
    public StubServerRule stubs = new StubServerRule();

    /** Opens the weather page of the settings, chooses mode (and zip) and submits; returns the app's activity. */
    private static MainActivity submit(int mode, String zip) throws InterruptedException {
        waitFor(() -> User.getWeatherMode() == WeatherMode.ZIP); // the first start's own choice, before ours
        MainActivity activity = startMainActivity(new Intent().putExtra("Message", "linmedia://settings/weather"));
        waitFor(() -> activity.findViewById(R.id.weather_mode_group) != null);
        View settings = activity.getWindow().getDecorView();
        ((RadioGroup) settings.findViewById(R.id.weather_mode_group)).check(mode);
        ((EditText) settings.findViewById(R.id.weather_zip)).setText(zip);
        settings.findViewById(R.id.submit_button).performClick();
        return activity;
    }

    /** Opens the weather landing and waits for the current temperature (or for the daily forecast to fail). */
    private static String landingTemperature(MainActivity activity) throws InterruptedException {
        LinMediaApplication.navigateTo(Screen.WEATHER);
        waitFor(() -> activity.findViewById(R.id.current_temperature) != null
                && (((TextView) activity.findViewById(R.id.current_temperature)).length() > 0
                || activity.findViewById(R.id.failed_loading_weather).getVisibility() == View.VISIBLE));
        return ((TextView) activity.findViewById(R.id.current_temperature)).getText().toString();
    }

    @Test
    public void aZipIsStoredAndTheWeatherScreensFollowIt() throws Exception {
        MainActivity activity = submit(R.id.weather_mode_zip, "61820");
        WeatherIconView icon = new WeatherIconView(activity);
        activity.addContentView(icon, new ViewGroup.LayoutParams(200, 100));

        assertEquals(WeatherMode.ZIP, User.getWeatherMode());
        assertEquals("61820", User.getWeatherZip());
        waitFor(() -> ((TextView) icon.findViewById(R.id.city_name)).getText().toString().equals("Champaign"));
        assertEquals("31°", landingTemperature(activity));
    }

    @Test
    public void theDeviceLocationRefusedFallsBackToTheStationDefault() throws Exception {
        MainActivity activity = submit(R.id.weather_mode_gps, "");

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertEquals(WeatherMode.GPS, User.getWeatherMode());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(WeatherMode.DEFAULT, User.getWeatherMode());
    }

    @Test
    public void aZipTheWeatherServiceDoesNotKnowLeavesTheLandingWithoutData() throws Exception {
        MainActivity activity = submit(R.id.weather_mode_zip, "99999");

        assertEquals("99999", User.getWeatherZip());
        assertEquals("", landingTemperature(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.failed_loading_weather).getVisibility());
        assertTrue(!activity.isFinishing());
    }
}
