package com.jalvilix.androidsdk.data.analytics;

/**
 * Tracker slot for the jalvilixMobileTest plugin. The SDK only creates it; it reports nothing of its
 * own and leaves every event to the other plugins.
 */
public class MobileTestTracker extends JalvilixEventHandler {
}
