/*
 * Listener for the yes/no dialog that records the chosen button in the task's extras as isPositive
 * and then reports DIALOG_DISMISSED with those extras to the UI callback.
 */
package com.jalvilix.androidsdk.player;

import android.content.DialogInterface;

import com.jalvilix.androidsdk.util.UICallback;

class YesNoClickListener implements DialogInterface.OnClickListener {
    final YesNoDialogTask task;

    YesNoClickListener(YesNoDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button code leaves isPositive unset; the callback is still called and must be
        // non-null.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.task.extras.putBoolean("isPositive", true);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                this.task.extras.putBoolean("isPositive", false);
        }

        this.task.ui.callback.onUIEvent(UICallback.UIEvent.DIALOG_DISMISSED, this.task.extras);
    }
}
