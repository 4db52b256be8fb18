/*
 * Runnable that destroys the heartbeat object held by the given HeartbeatTracker, and does nothing
 * when that field is null.
 */
package com.jalvilix.androidsdk.data.heartbeat;

class Destroyer implements Runnable {
    final HeartbeatTracker owner;

    Destroyer(HeartbeatTracker heartbeatTracker) {
        owner = heartbeatTracker;
    }

    @Override
    public void run() {
        if (owner.heartbeat != null) {
            owner.heartbeat.destroy();
        }
    }
}
