/*
 * Checks that the front-page weather bar and a standalone WeatherIconView show the current
 * conditions, follow a WeatherUpdateEvent posted on the app bus, and that tapping the bar opens
 * the weather landing. Icon URLs are read from Volley's NetworkImageView through reflection, since
 * it keeps them private. The bar is checked after the first load fills its temperature, and the
 * icon is added to the activity afterwards and waited on until its city name is set.
 */
package com.cyrarex.linmedia.app.views;

import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.event.WeatherUpdateEvent;
import com.cyrarex.linmedia.app.model.weather.CurrentConditionsModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class WeatherBarViewTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    /** The URL a NetworkImageView was given (Volley keeps it private). */
    private static String imageUrl(NetworkImageView view) throws ReflectiveOperationException {
        // Reflection on the field name "mUrl" throws NoSuchFieldException if Volley's field is
        // renamed.
        java.lang.reflect.Field url = NetworkImageView.class.getDeclaredField("mUrl");
        url.setAccessible(true);
        return (String) url.get(view);
    }

    @Test
    public void frontPageBarAndIconShowTheCurrentWeatherAndFollowAnUpdateAndOpenTheLanding() throws Exception {
        MainActivity activity = startMainActivity(new Intent());
        // The bar's text fills asynchronously, so the wait covers both the view being inflated and
        // its text being non-empty.
        waitFor(() -> activity.findViewById(R.id.weather_temperature) != null
                && ((TextView) activity.findViewById(R.id.weather_temperature)).length() > 0);
        View bar = activity.findViewById(R.id.weather_bar_view);
        assertEquals("34°F", ((TextView) bar.findViewById(R.id.weather_temperature)).getText().toString());
        // The bar's icon URL is the weathericons path ending in the current conditions' icon code
        // and ".png".
        assertEquals("http://api.newsdesk.example/weathericons/26.png",
                imageUrl(bar.findViewById(R.id.weather_icon)));

        // A fresh icon view, sized 200×100, is added on top of the activity so it loads the
        // conditions on its own.
        WeatherIconView icon = new WeatherIconView(activity);
        activity.addContentView(icon, new ViewGroup.LayoutParams(200, 100));
        TextView city = icon.findViewById(R.id.city_name);
        waitFor(() -> city.getText().toString().equals("Springfield"));
        assertEquals("34°F", ((TextView) icon.findViewById(R.id.temperature)).getText().toString());

        // The event carries city, state, temperature "31" and icon code "14".
        LinMediaApplication.postEvent(new WeatherUpdateEvent(new CurrentConditionsModel("Champaign", "IL", "31", "14")));
        // Asserted without waiting, so the icon updates before postEvent returns. Worked example:
        // "31" becomes "31°F" and code "14" becomes .../weathericons/14.png.
        assertEquals("31°F", ((TextView) icon.findViewById(R.id.temperature)).getText().toString());
        assertEquals("http://api.newsdesk.example/weathericons/14.png", imageUrl(icon.findViewById(R.id.icon)));

        ((ViewGroup) bar).getChildAt(0).performClick(); // a tap on the bar opens the weather landing
        // The landing is recognised by its daily forecast view appearing.
        waitFor(() -> activity.findViewById(R.id.weather_landing_daily) != null);
    }
}
