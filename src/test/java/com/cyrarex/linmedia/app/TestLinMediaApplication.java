package com.cyrarex.linmedia.app;

import android.provider.Settings;

import java.io.IOException;
import java.io.UncheckedIOException;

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
            throw new UncheckedIOException(e);
        }
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }
}
