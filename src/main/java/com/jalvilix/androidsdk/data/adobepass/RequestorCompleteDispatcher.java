/*
 * Forwards op-code 0 message Bundles to the manager's onRequestorComplete, from index 0 of
 * AdobePassBase's handlers array.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.os.Bundle;

class RequestorCompleteDispatcher implements AdobePassBase.OperationHandler {
    final AdobePassBase manager;

    RequestorCompleteDispatcher(AdobePassBase AdobePassBase){
        this.manager = AdobePassBase;
    }

    @Override
    public void dispatch(Bundle data){
        this.manager.onRequestorComplete(data);
    }
}
