/*
 * Background loop of RealTimeAnalyticsManager that sleeps for the owner's send interval and then
 * flushes, repeating while the owner's running flag is set.
 */
package com.jalvilix.androidsdk.data.analytics;

class ReportLoop implements Runnable {
    final RealTimeAnalyticsManager owner;

    ReportLoop(RealTimeAnalyticsManager realTimeAnalyticsManager) {
        owner = realTimeAnalyticsManager;
    }

    @Override
    public void run() {
        // A negative interval skips the loop, so no reports are sent.
        if (owner.sendIntervalMs >= 0) {
            while (owner.running) {
                try {
                    Thread.sleep((long)owner.sendIntervalMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                owner.flush();
            }
        }
    }
}
