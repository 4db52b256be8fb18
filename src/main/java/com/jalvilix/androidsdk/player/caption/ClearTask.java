/*
 * Runs on the UI thread after CaptionBuffer.postClear. It blanks all 15 row views, hides their
 * layouts, resets every weight to 2 and lays out once, without touching the buffer's cells.
 */
package com.jalvilix.androidsdk.player.caption;

import android.view.View;

/**
 * Clears and hides all caption rows of a buffer.
 *
 */
class ClearTask implements Runnable
{
    // variables
    final CaptionDisplay.CaptionBuffer owner;

    ClearTask(final CaptionDisplay.CaptionBuffer owner)
    {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        for (int i = 0; i < 15; i++)
        {
            owner.textViews[i].setText("");
            owner.rowLayouts[i].setVisibility(View.INVISIBLE);
            owner.rowWeights[i] = 2f;
        }
        owner.updateLayout();
    }
}
