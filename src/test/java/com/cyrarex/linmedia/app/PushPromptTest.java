package com.cyrarex.linmedia.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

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
    public void thePromptAsksOnFirstRunAndAfterAnUpgradeFromBelow3052() {
        StartApp.at(null);
        AlertDialog firstRun = ShadowAlertDialog.getLatestAlertDialog();
        firstRun.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(User.getPushPreference());
        assertTrue(UAirship.shared().getPushManager().isUserNotificationsEnabled());
        assertFalse(User.isFirstTime());

        // The next start of an app upgraded from 3051 asks again.
        User.updateVersionNumber(3051);
        RuntimeEnvironment.getApplication().onCreate();
        StartApp.at(null);
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(firstRun, upgrade);
        upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(User.getPushPreference());
        assertFalse(UAirship.shared().getPushManager().isUserNotificationsEnabled());

        // From 3052 on the user has been asked already.
        User.updateVersionNumber(3052);
        RuntimeEnvironment.getApplication().onCreate();
        StartApp.at(null);
        assertSame(upgrade, ShadowAlertDialog.getLatestAlertDialog());
    }
}
