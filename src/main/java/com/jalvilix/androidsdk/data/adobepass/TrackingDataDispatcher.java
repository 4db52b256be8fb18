/*
 * Forwards op-code 7 message Bundles to the manager's onTrackingData, from index 7 of
 * AdobePassBase's handlers array.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.os.Bundle;

class TrackingDataDispatcher implements AdobePassBase.OperationHandler {
    final AdobePassBase manager;

    TrackingDataDispatcher(AdobePassBase AdobePassBase){
        this.manager = AdobePassBase;
    }

    @Override
    public void dispatch(Bundle data){
        this.manager.onTrackingData(data);
    }
}
