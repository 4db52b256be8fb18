/*
 * Forwards op-code 5 message Bundles to the manager's onProviderDialog, from index 5 of
 * AdobePassBase's handlers array.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.os.Bundle;

class ProviderDialogDispatcher implements AdobePassBase.OperationHandler {
    final AdobePassBase manager;

    ProviderDialogDispatcher(AdobePassBase AdobePassBase){
        this.manager = AdobePassBase;
    }

    @Override
    public void dispatch(Bundle data){
        this.manager.onProviderDialog(data);
    }
}
