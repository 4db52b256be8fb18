/*
 * Forwards op-code 8 message Bundles to the manager's onMetadataStatus, from index 8 of
 * AdobePassBase's handlers array.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.os.Bundle;

class MetadataStatusDispatcher implements AdobePassBase.OperationHandler {
    final AdobePassBase manager;

    MetadataStatusDispatcher(AdobePassBase AdobePassBase){
        this.manager = AdobePassBase;
    }

    @Override
    public void dispatch(Bundle data){
        this.manager.onMetadataStatus(data);
    }
}
