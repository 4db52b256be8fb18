/*
 * Checks the weather alerts list two ways: opened from an alert count view that the test adds by
 * hand, and opened by a push deep link while the station answers with no alerts.
 */
package com.cyrarex.linmedia.app.fragment;

import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.views.WeatherAlertCountView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StationStub;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class WeatherAlertsFragmentTest {
    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void theAlertCountOpensTheListOfAlerts() throws Exception {
        MainActivity activity = startMainActivity(new Intent());
        // The count view is added to the activity's content directly, so it loads the alert count
        // on its own; child 1 holds the number.
        WeatherAlertCountView count = new WeatherAlertCountView(activity);
        activity.addContentView(count, new ViewGroup.LayoutParams(100, 100));
        // "2" matches the two rows the alerts list then shows.
        waitFor(() -> ((TextView) count.getChildAt(1)).getText().toString().equals("2"));

        count.performClick();
        waitFor(() -> activity.findViewById(R.id.weather_alerts_list_view) != null
                && ((ListView) activity.findViewById(R.id.weather_alerts_list_view)).getAdapter().getCount() == 2);
        ListView list = activity.findViewById(R.id.weather_alerts_list_view);
        // A null convertView makes the adapter build a new row for position 0.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Winter Storm Warning", ((TextView) first.findViewById(R.id.alert_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_alerts_message).getVisibility());
    }

    @Test
    public void noAlertsShowsTheEmptyMessage() throws Exception {
        StationStub station = new StationStub();
        // Wraps a StationStub: only paths under /closings_alerts/ get empty closings and alerts,
        // and every other request goes to the station handler as usual.
        StubServers.register(StationStub.HOST, request -> request.uri.getPath().startsWith("/closings_alerts/")
                ? StubServers.Reply.json("{\"closings\": [], \"alerts\": []}") : station.handle(request));
        try {
            MainActivity activity = startMainActivity(new Intent().putExtra("Message", "linmedia://wxalerts"));
            waitFor(() -> activity.findViewById(R.id.no_alerts_message) != null
                    && activity.findViewById(R.id.no_alerts_message).getVisibility() == View.VISIBLE);
            // With no alerts the list is GONE and the empty message is shown in its place.
            assertEquals(View.GONE, activity.findViewById(R.id.weather_alerts_list_view).getVisibility());
        } finally {
            // Puts the plain station handler back even if the test fails, so later requests to
            // that host get the usual alerts.
            StubServers.register(StationStub.HOST, station);
        }
    }
}
