package com.cyrarex.linmedia.app.fragment;

import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static com.cyrarex.linmedia.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Switch;

import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.MainActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.navigation.location.SettingsLocation;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class NotificationSettingsFragmentTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void submittingAppliesTheTopicsAndQuietTimeToPushes() throws Exception {
        MainActivity activity = startMainActivity(new Intent());
        LinMediaApplication.navigateTo(SettingsLocation.NOTIFICATIONS);
        waitFor(() -> activity.findViewById(R.id.push_topic_list) != null);

        ViewGroup topics = activity.findViewById(R.id.push_topic_list);
        for (int i = 0; i < topics.getChildCount(); i++) {
            Switch topic = (Switch) topics.getChildAt(i);
            if (topic.getText().toString().equals("Sports")) {
                assertTrue(topic.isChecked());
                topic.setChecked(false);
            }
        }
        ((Switch) activity.findViewById(R.id.quiet_time_switch)).setChecked(true);
        activity.findViewById(R.id.submit_button).performClick();

        PushManager pushManager = UAirship.shared().getPushManager();
        assertFalse(pushManager.getTags().contains("sports"));
        assertTrue(pushManager.getTags().contains("weather"));
        assertTrue(pushManager.isQuietTimeEnabled());
        assertTrue(pushManager.isUserNotificationsEnabled());
    }
}
