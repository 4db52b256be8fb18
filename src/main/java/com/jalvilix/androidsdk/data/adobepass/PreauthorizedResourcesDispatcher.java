/*
 * Forwards op-code 9 message Bundles to the manager's onPreauthorizedResources, from index 9 of
 * AdobePassBase's handlers array.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.os.Bundle;

class PreauthorizedResourcesDispatcher implements AdobePassBase.OperationHandler {
    final AdobePassBase manager;

    PreauthorizedResourcesDispatcher(AdobePassBase AdobePassBase){
        this.manager = AdobePassBase;
    }

    @Override
    public void dispatch(Bundle data){
        this.manager.onPreauthorizedResources(data);
    }
}
