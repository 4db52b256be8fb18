package com.cyrarex.linmedia.app;

import android.provider.Settings;

/** The app as Robolectric runs it, on a device that has an ANDROID_ID as a real device has. */
public class TestLinMediaApplication extends LinMediaApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        super.onCreate();
    }
}
