// Stand-in for com.comscore.analytics.comScore (the comScore 3.x application tag; the served 6.x
// has no such class). Plain, no network: it keeps its settings and foreground/UX state.
package com.comscore.analytics;

import android.content.Context;

public final class comScore {

    private static Context appContext;
    private static String appName;
    private static String customerC2;
    private static String publisherSecret;
    private static int autoUpdateIntervalSeconds;
    private static boolean autoUpdateForegroundOnly;
    private static int foregroundCount;
    private static int uxActiveCount;

    private comScore() {
    }

    public static synchronized void setAppContext(Context context) {
        appContext = context;
    }

    public static synchronized void setAppName(String name) {
        appName = name;
    }

    public static synchronized void setCustomerC2(String c2) {
        customerC2 = c2;
    }

    public static synchronized void setPublisherSecret(String secret) {
        publisherSecret = secret;
    }

    /**
     * This only records the values. The comScore 3.x tag also starts sending a keep-alive
     * measurement every intervalSeconds, and only in the foreground when foregroundOnly is set.
     */
    public static synchronized void enableAutoUpdate(int intervalSeconds, boolean foregroundOnly) {
        autoUpdateIntervalSeconds = intervalSeconds;
        autoUpdateForegroundOnly = foregroundOnly;
    }

    public static synchronized void onEnterForeground() {
        foregroundCount++;
    }

    public static synchronized void onExitForeground() {
        if (foregroundCount > 0) {
            foregroundCount--;
        }
    }

    public static synchronized void onUxActive() {
        uxActiveCount++;
    }

    public static synchronized void onUxInactive() {
        if (uxActiveCount > 0) {
            uxActiveCount--;
        }
    }

    public static synchronized Context getAppContext() {
        return appContext;
    }

    public static synchronized String getAppName() {
        return appName;
    }

    public static synchronized String getCustomerC2() {
        return customerC2;
    }

    public static synchronized String getPublisherSecret() {
        return publisherSecret;
    }

    public static synchronized int getAutoUpdateIntervalSeconds() {
        return autoUpdateIntervalSeconds;
    }

    public static synchronized boolean isAutoUpdateForegroundOnly() {
        return autoUpdateForegroundOnly;
    }

    public static synchronized boolean isInForeground() {
        return foregroundCount > 0;
    }

    public static synchronized boolean isUxActive() {
        return uxActiveCount > 0;
    }
}
