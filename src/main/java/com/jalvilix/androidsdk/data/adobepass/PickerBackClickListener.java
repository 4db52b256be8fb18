/*
 * Treats a tap on the picker's back icon like the back key: it clears the manager's selected MVPD
 * and finishes the picker, without dispatching any event.
 */
package com.jalvilix.androidsdk.data.adobepass;

import android.view.View;

import com.jalvilix.androidsdk.util.AnvtLog;

class PickerBackClickListener implements View.OnClickListener {
    final MvpdPickerActivity activity;

    PickerBackClickListener(MvpdPickerActivity activity) {
        this.activity = activity;
    }
    
    @Override public void onClick(View v) {
        AnvtLog.d("MvpdPickerActivity", "back icon is pressed.");
        activity.passManager.setSelectedMVPD(null);
        activity.finish();
    }

}
