/*
 * A Runnable that, when run, makes the given SDK dispatch the SDK_READY data event with a ready
 * message and an empty Bundle.
 */
package com.jalvilix.androidsdk.integration;

import android.os.Bundle;

/**
 * Publishes the SDK_READY data event.
 */
class SdkReadyNotifier implements Runnable {
  final JalvilixSdkImpl sdk;

  SdkReadyNotifier(JalvilixSdkImpl _sdk) {
    sdk = _sdk;
  }

  @Override
  public void run() {
    sdk.dispatchDataEvent(JalvilixGlobals.DataEvent.SDK_READY, "JalvilixSDK is ready.", new Bundle());
  }
}
