/*
 * Stand-in for com.moat.analytics.mobile.NativeDisplayTracker (Moat viewability SDK, not served by
 * any registry). It keeps the ids of the last track call; no measurement is sent anywhere.
 */
package com.moat.analytics.mobile;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class NativeDisplayTracker {
    private final View adView;
    private final String partnerCode;
    private final Map<String, String> adIds = new HashMap<>();

    NativeDisplayTracker(View adView, String partnerCode) {
        this.adView = adView;
        this.partnerCode = partnerCode;
    }

    public void track(Map<String, String> adIds) {
        this.adIds.clear();
        this.adIds.putAll(adIds);
    }
}
