/*
 * Stand-in for com.moat.analytics.mobile.MoatFactory (Moat viewability SDK, not served by any
 * registry). Only what LinOneBanner calls: create(Activity) and createNativeDisplayTracker.
 */
package com.moat.analytics.mobile;

import android.app.Activity;
import android.view.View;

public class MoatFactory {
    private final Activity activity;

    private MoatFactory(Activity activity) {
        this.activity = activity;
    }

    public static MoatFactory create(Activity activity) {
        return new MoatFactory(activity);
    }

    public NativeDisplayTracker createNativeDisplayTracker(View adView, String partnerCode) {
        return new NativeDisplayTracker(adView, partnerCode);
    }
}
