/*
 * Starts the main activity at the forecast deep link and checks the weather landing screen against
 * the weather stub's answers: current conditions, the hourly bar, the daily list, the headline and
 * the embedded radar. A tap on the radar must open the full-screen web view. The other tests
 * switch to the default mode with a user zip, and replace the hourly answer with an empty one to
 * show that the daily list still fills.
 */
package com.cyrarex.linmedia.app.presenter;

import static com.cyrarex.linmedia.app.AppTestSupport.runLooperFor;
import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.User;
import com.cyrarex.linmedia.app.settings.WeatherMode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;
import stubs.WeatherStub;

@RunWith(StubTestRunner.class)
public class WeatherPresenterTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    /**
     * Throws if the id is not found under root, because findViewById then returns null.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void forecastLinkShowsTheStationZipsWeatherAndItsRadarOpensFullScreen() throws Exception {
        MainActivity activity = startMainActivity(new Intent().putExtra("Message", "linmedia://forecast"));
        // The sections fill in separately, so the test waits until all four hold text; asserting
        // earlier could read empty strings.
        waitFor(() -> activity.findViewById(R.id.weather_landing_daily) != null
                && !text(activity.findViewById(R.id.weather_landing_daily), R.id.short_day).isEmpty()
                && !text(activity.findViewById(R.id.weather_landing_hourly_bar), R.id.weather_temp).isEmpty()
                && !text(activity.findViewById(R.id.scrollview), R.id.current_temperature).isEmpty()
                && !text(activity.findViewById(R.id.scrollview), R.id.weather_headline).isEmpty());
        View landing = activity.findViewById(R.id.scrollview);

        // Springfield (62701), the station's default zip, which the first start took.
        assertEquals("34°", text(landing, R.id.current_temperature));
        assertEquals("Cloudy", text(landing, R.id.current_conditions_description));
        assertEquals("7:11 AM", text(landing, R.id.sunrise));
        assertEquals("33°F", text(landing.findViewById(R.id.weather_landing_hourly_bar), R.id.weather_temp));
        assertEquals("Mon", text(landing.findViewById(R.id.weather_landing_daily), R.id.short_day));
        assertEquals("Cold front brings snow by Wednesday", text(landing, R.id.weather_headline));

        WebView radar = landing.findViewById(R.id.radar_webview);
        assertEquals("https://api.newsdesk.example//radarint", shadowOf(radar).getLastLoadedUrl());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap on the radar.
        radar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        radar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        // The full-screen screen is recognised by the webview id, which the wait treats as absent
        // before the tap.
        waitFor(() -> activity.findViewById(R.id.webview) != null);
        assertEquals("https://api.newsdesk.example//radarint", shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theStationDefaultModeShowsTheUsersZip() throws Exception {
        // Waiting for the first start to settle on ZIP mode keeps that choice from overwriting the
        // settings made on the next lines.
        waitFor(() -> User.getWeatherMode() == WeatherMode.ZIP); // the first start's own choice
        User.setWeatherMode(WeatherMode.DEFAULT);
        // In DEFAULT mode the expected reading is 31° for this zip, against 34° for the station's
        // default zip in the test above.
        User.setZipCode("61820");

        MainActivity activity = startMainActivity(new Intent().putExtra("Message", "linmedia://forecast"));
        waitFor(() -> activity.findViewById(R.id.current_temperature) != null
                && !text(activity.findViewById(R.id.scrollview), R.id.current_temperature).isEmpty());
        assertEquals("31°", text(activity.findViewById(R.id.scrollview), R.id.current_temperature));
    }

    @Test
    public void aReportWithNoHoursStillShowsTheDays() throws Exception {
        // the weather service's hourly report with no Hour in it
        WeatherStub weather = new WeatherStub();
        // Only a request whose query is exactly "filter=3" gets the City with an empty
        // HourlyForecast; every other request still goes to the normal stub.
        StubServers.register(WeatherStub.HOST, request -> !"filter=3".equals(request.uri.getQuery()) ? weather.handle(request)
                : StubServers.Reply.xml("<Location><City Name=\"Springfield\" StateAbbr=\"IL\"><HourlyForecast></HourlyForecast></City></Location>"));
        try {
            MainActivity activity = startMainActivity(new Intent().putExtra("Message", "linmedia://forecast"));
            // Waits until the hourly request has actually been made and the days are showing, so
            // the empty report has really been received.
            waitFor(() -> StubServers.received(WeatherStub.HOST).stream().anyMatch(r -> "filter=3".equals(r.uri.getQuery()))
                    && activity.findViewById(R.id.weather_landing_daily) != null
                    && !text(activity.findViewById(R.id.weather_landing_daily), R.id.short_day).isEmpty());
            // Runs the looper a little longer, so any late handling of the empty hourly reply
            // happens before the days are checked again.
            runLooperFor(2);
            assertEquals("Mon", text(activity.findViewById(R.id.weather_landing_daily), R.id.short_day));
        } finally {
            // Restored in finally, so a failed assertion does not leave the override in place for
            // later tests.
            StubServers.register(WeatherStub.HOST, weather);
        }
    }
}
