/*
 * Forwards op-code 4 message Bundles to the manager's onProviderSelected, from index 4 of
 * AdobePassBase's handlers array.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.os.Bundle;

class ProviderSelectedDispatcher implements AdobePassBase.OperationHandler {
    final AdobePassBase manager;

    ProviderSelectedDispatcher(AdobePassBase AdobePassBase){
        this.manager = AdobePassBase;
    }

    @Override
    public void dispatch(Bundle data){
        this.manager.onProviderSelected(data);
    }
}
