/*
 * Forwards op-code 6 message Bundles to the manager's onNavigateToUrl, from index 6 of
 * AdobePassBase's handlers array.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.os.Bundle;

class NavigateToUrlDispatcher implements AdobePassBase.OperationHandler {
    final AdobePassBase manager;

    NavigateToUrlDispatcher(AdobePassBase AdobePassBase){
        this.manager = AdobePassBase;
    }

    @Override
    public void dispatch(Bundle data){
        this.manager.onNavigateToUrl(data);
    }
}
