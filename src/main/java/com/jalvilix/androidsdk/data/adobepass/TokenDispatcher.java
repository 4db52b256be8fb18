/*
 * Forwards op-code 2 message Bundles to the manager's onToken, from index 2 of AdobePassBase's
 * handlers array.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.os.Bundle;

class TokenDispatcher implements AdobePassBase.OperationHandler {
    final AdobePassBase manager;

    TokenDispatcher(AdobePassBase AdobePassBase){
        this.manager = AdobePassBase;
    }

    @Override
    public void dispatch(Bundle data){
        this.manager.onToken(data);
    }
}
