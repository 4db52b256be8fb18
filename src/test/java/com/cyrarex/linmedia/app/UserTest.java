package com.cyrarex.linmedia.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class UserTest {

    @Test
    public void startingDropsPushVisitsOlderThanTheMessageCentersTwoDays() {
        long now = System.currentTimeMillis();
        User.visitPushNotification("three-days-old", now - 3 * 24 * 3600 * 1000L);
        User.visitPushNotification("an-hour-old", now - 3600 * 1000L);

        User.initialize();

        assertFalse(User.pushNotificationVisited("three-days-old"));
        assertTrue(User.pushNotificationVisited("an-hour-old"));
    }
}
