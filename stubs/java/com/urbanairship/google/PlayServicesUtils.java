// Stand-in for Urban Airship 7.x com.urbanairship.google.PlayServicesUtils (not served by any
// registry): Play Store presence and the Google Play services error dialog.
package com.urbanairship.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class PlayServicesUtils {

    public static boolean isGooglePlayStoreAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Shows Google's dialog for a recoverable Play services error, if there is one. */
    public static void handleAnyPlayServicesError(Activity activity) {
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (result != ConnectionResult.SUCCESS && GooglePlayServicesUtil.isUserRecoverableError(result)) {
            Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, activity, 0);
            if (dialog != null) {
                dialog.show();
            }
        }
    }
}
