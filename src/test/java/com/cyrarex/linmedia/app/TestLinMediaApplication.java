/*
 * Prepares each Robolectric test's application in a set order: the stub servers first, then a
 * fixed ANDROID_ID, then the app's own start, and last the navigation dispatcher singleton is
 * registered on this application's event bus.
 */
package com.cyrarex.linmedia.app;

import android.provider.Settings;

import com.cyrarex.linmedia.app.navigation.NavigationDispatcher;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;

import stubs.StubServers;

/**
 * The application under Robolectric, which picks a class of this name up in place of
 * LinMediaApplication. Before the app starts, the stub servers are up (the app's start already
 * asks the station for its navigation) and the device has the ANDROID_ID every real device has
 * (onCreate hashes it for analytics).
 */
public class TestLinMediaApplication extends LinMediaApplication {
    @Override
    public void onCreate() {
        try {
            StubServers.start();
        } catch (IOException e) {
            // onCreate cannot throw the checked IOException, so a stub server that fails to start
            // aborts the application's start unchecked.
            throw new UncheckedIOException(e);
        }
        // Set before super.onCreate, which reads it.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
        // A process has one application, and NavigationDispatcher registers on its bus when the
        // class loads. Robolectric keeps classes loaded from test to test while each test gets a
        // new application (and bus), so the dispatcher is put on this bus too.
        try {
            // The dispatcher is read by reflection from the private static field instance; an
            // IllegalArgumentException from register is taken to mean it is already on this bus.
            Field dispatcher = NavigationDispatcher.class.getDeclaredField("instance");
            dispatcher.setAccessible(true);
            getEventBus().register(dispatcher.get(null));
        } catch (IllegalArgumentException alreadyOnThisBus) {
            // the class loaded in this test
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
