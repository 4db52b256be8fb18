package com.cyrarex.linmedia.app;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device has Google Play services: Robolectric's device has none, so GoogleApiClient's connect
 * (play-services-base 8.4.0 asks com.google.android.gms.common.zzc, GoogleApiAvailability's
 * obfuscated name) would fail with SERVICE_MISSING. Needs the test's
 * instrumentedPackages = "com.google.android.gms.common".
 */
@Implements(className = "com.google.android.gms.common.zzc")
public class PlayServicesOnTheDevice {
    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return 0; // ConnectionResult.SUCCESS
    }
}
