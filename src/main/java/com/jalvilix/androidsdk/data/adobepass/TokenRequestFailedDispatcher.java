/*
 * Forwards op-code 3 message Bundles to the manager's onTokenRequestFailed, from index 3 of
 * AdobePassBase's handlers array.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.os.Bundle;

class TokenRequestFailedDispatcher implements AdobePassBase.OperationHandler {
    final AdobePassBase manager;

    TokenRequestFailedDispatcher(AdobePassBase AdobePassBase){
        this.manager = AdobePassBase;
    }

    @Override
    public void dispatch(Bundle data){
        this.manager.onTokenRequestFailed(data);
    }
}
