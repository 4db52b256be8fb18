package com.cyrarex.linmedia.app;

import android.provider.Settings;

/**
 * The application under Robolectric, which picks a class of this name up in place of
 * LinMediaApplication: gives the device the ANDROID_ID every real device has (onCreate hashes it
 * for analytics) before the app starts.
 */
public class TestLinMediaApplication extends LinMediaApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }
}
