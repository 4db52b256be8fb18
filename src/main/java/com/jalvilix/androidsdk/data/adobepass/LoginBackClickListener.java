/*
 * Routes a tap on the login screen's back button to the activity's onBackPressed, so both back
 * paths share one handling.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.view.View;

class LoginBackClickListener implements View.OnClickListener {
    final MvpdLoginActivity activity;

    LoginBackClickListener(MvpdLoginActivity activity) {
        this.activity = activity;
    }
    
    @Override public void onClick(View v) {
        activity.onBackPressed();
    }

}
