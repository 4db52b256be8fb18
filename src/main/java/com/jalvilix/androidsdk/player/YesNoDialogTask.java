/*
 * Runnable that shows a Yes/No alert dialog with the given message. Both buttons share one
 * YesNoClickListener, which writes the answer into the same extras bundle and passes that bundle
 * to the UI callback.
 */
package com.jalvilix.androidsdk.player;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.jalvilix.androidsdk.util.AnvtLog;

class YesNoDialogTask implements Runnable {
    final JalvilixVideoUI ui;
    final Bundle extras;
    final String message;

    YesNoDialogTask(JalvilixVideoUI ui, Bundle extras, String message) {
        this.ui = ui;
        this.extras = extras;
        this.message = message;
    }

    @Override
    public void run() {
        // Nothing is shown when the context has been released or no bundle was supplied; both
        // cases are only logged.
        Context context = (Context) this.ui.contextRef.get();
        if (context == null) {
            AnvtLog.e(JalvilixVideoUI.logTag, "showMessageDialog() fails as context is freed");
        } else if (this.extras == null) {
            AnvtLog.e(JalvilixVideoUI.logTag, "Bundle is null for YesNoDialog dialog");
        } else {
            // The caller's bundle is changed in place: it gets the id YesNo here and isPositive
            // when a button is clicked.
            this.extras.putString("id", "YesNo");
            YesNoClickListener yesNoClickListener = new YesNoClickListener(this);
            new AlertDialog.Builder(context)
                    .setMessage(this.message)
                    .setPositiveButton("Yes", yesNoClickListener)
                    .setNegativeButton("No", yesNoClickListener)
                    .show();

        }
    }
}
