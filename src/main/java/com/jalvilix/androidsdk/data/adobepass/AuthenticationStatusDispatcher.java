/*
 * Forwards op-code 1 message Bundles to the manager's onAuthenticationStatus, from index 1 of
 * AdobePassBase's handlers array.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.os.Bundle;

class AuthenticationStatusDispatcher implements AdobePassBase.OperationHandler {
    final AdobePassBase manager;

    AuthenticationStatusDispatcher(AdobePassBase AdobePassBase){
        this.manager = AdobePassBase;
    }

    @Override
    public void dispatch(Bundle data){
        this.manager.onAuthenticationStatus(data);
    }
}
