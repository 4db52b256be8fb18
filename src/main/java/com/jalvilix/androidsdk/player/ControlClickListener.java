/*
 * Click listener that clears the video UI's debug messages each time the attached view is clicked.
 */
package com.jalvilix.androidsdk.player;

import android.view.View;

class ControlClickListener implements View.OnClickListener {
    final JalvilixVideoUI ui;

    ControlClickListener(JalvilixVideoUI ui) {
        this.ui = ui;
    }

    @Override
    public void onClick(View view) {
        this.ui.clearDebugMessages();
    }
}
