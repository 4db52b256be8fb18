package com.cyrarex.linmedia.app.presenter;

import static com.cyrarex.linmedia.app.DeepLinkLauncher.find;
import static com.cyrarex.linmedia.app.DeepLinkLauncher.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cyrarex.linmedia.app.DeepLinkLauncher;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.customview.WeatherLandingView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class WeatherPresenterTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void forecastLinkShowsTheStationZipsWeather() {
        MainActivity activity = DeepLinkLauncher.open("forecast");
        assertTrue(idleUntil(() -> find(activity.getWindow().getDecorView(), WeatherLandingView.class) != null));
        WeatherLandingView landing = find(activity.getWindow().getDecorView(), WeatherLandingView.class);
        TextView temp = landing.findViewById(R.id.current_temperature);
        TextView headline = landing.findViewById(R.id.weather_headline);
        idleUntil(() -> temp.getText().length() > 0 && headline.getText().length() > 0);
        System.out.println("RECEIVED " + StubServers.received("data-services.wsi.com"));
        System.out.println("RECEIVED " + StubServers.received("api.newsdesk.example"));
        assertEquals("34°", temp.getText().toString());
    }
}
