package com.jalvilix.androidsdk.player;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * This class sets up the long click listener on the main video debug text.
 */
class ClipboardLongClickListener implements View.OnLongClickListener {

    final JalvilixVideoUI  videoUi;
    final Context context;

    ClipboardLongClickListener(JalvilixVideoUI videoUi, Context ctx) {
        this.videoUi = videoUi;
        this.context = ctx;
    }

    /**
     * Copy the text in the video debug text to the clipboard.
     *
     * @see View.OnLongClickListener#onLongClick(android.view.View)
     *
     * @param v The view that was long-clicked.
     * @return False ALWAYS.
     */
    @Override
    public boolean onLongClick(View v) {

        // this will copy the Jalvilix video debug banner to the clipboard on a long press
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label only names the clip; the copied content is whatever the debug text view shows
        // at the moment of the press.
        ClipData clipData = ClipData.newPlainText("Jalvilix Debug Message", videoUi.debugText.getText());
        clipboard.setPrimaryClip(clipData);
        Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
        // Returning false leaves the long press unconsumed, so other handlers on the view still
        // see it after the text has been copied.
        return false;
    }
}
