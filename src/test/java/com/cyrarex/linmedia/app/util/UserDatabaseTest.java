package com.cyrarex.linmedia.app.util;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyrarex.linmedia.app.rnet.db.RnetDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class UserDatabaseTest {

    @Test
    public void openingTheNetworkCacheKeepsTheReadMessages() {
        Context context = RuntimeEnvironment.getApplication();
        UserDatabase read = new UserDatabase(context);
        read.addEntry("push-1", System.currentTimeMillis());
        read.close();

        new RnetDatabase(context).getWritableDatabase().close();

        assertTrue(new UserDatabase(context).entryExists("push-1"));
    }
}
