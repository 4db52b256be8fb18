/*
 * Checks that a returning user whose stored version is below 3052 is asked about pushes once after
 * the application restarts. It also checks that Yes turns on both the stored preference and Urban
 * Airship notifications, and that later starts ask no more.
 */
package com.cyrarex.linmedia.app;

import static com.cyrarex.linmedia.app.AppTestSupport.startMainActivity;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.urbanairship.UAirship;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubServerRule;
import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class PushPromptTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    @Test
    public void theFirstStartAfterAnUpgradeFromBelow3052AsksForPushes() {
        User.setIsNotFirstTime();
        User.updateVersionNumber(3051);
        // Rerun so the application's start sees the stored version 3051.
        RuntimeEnvironment.getApplication().onCreate();
        startMainActivity(new Intent());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(User.getPushPreference());
        assertTrue(UAirship.shared().getPushManager().isUserNotificationsEnabled());

        // Asked once: neither the next start nor an upgrade from 3052 on asks again.
        startMainActivity(new Intent());
        User.updateVersionNumber(3052);
        RuntimeEnvironment.getApplication().onCreate();
        startMainActivity(new Intent());
        // The latest alert dialog is still the first prompt, so neither later start showed a new
        // one.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }
}
