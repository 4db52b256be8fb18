/*
 * Long-click listener that copies the video UI's current debug text to the clipboard under a fixed
 * label and shows a brief confirmation toast.
 */
package com.jalvilix.androidsdk.player;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

class DebugCopyListener implements View.OnLongClickListener {
    final JalvilixVideoUI ui;
    final Context context;

    DebugCopyListener(JalvilixVideoUI ui, Context context) {
        this.ui = ui;
        this.context = context;
    }

    @Override
    public boolean onLongClick(View view) {
        ClipboardManager clipboardManager = (ClipboardManager) this.context.getSystemService(this.context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Player Debug Message", this.ui.debugText.getText()));
        Toast.makeText(this.context, "Copied to clipboard", 0).show();
        // Returning false leaves the long click unconsumed, so the view's other long-click
        // handling still runs.
        return false;
    }
}
