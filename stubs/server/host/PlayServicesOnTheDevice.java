package host;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device has Google Play services: Robolectric's device has none, so GoogleApiClient's connect
 * and LinOneBanner's check would find SERVICE_MISSING. play-services-base 8.4.0 answers both
 * GoogleApiAvailability (obfuscated com.google.android.gms.common.zzc) and GooglePlayServicesUtil
 * from com.google.android.gms.common.zze, shadowed here. Needs
 * instrumentedPackages = "com.google.android.gms.common" beside it in @Config.
 */
@Implements(className = "com.google.android.gms.common.zze")
public class PlayServicesOnTheDevice {
    @Implementation
    protected static int isGooglePlayServicesAvailable(Context context) {
        return 0; // ConnectionResult.SUCCESS
    }
}
