/*
 * Runs on the UI thread with a row string that refreshRow copied when it posted the task. It sets
 * the text every time, but it changes visibility and weight only when the row's shown state must
 * flip.
 */
package com.jalvilix.androidsdk.player.caption;

import android.view.View;

/**
 * Shows the text of one caption row and updates its visibility.
 *
 */
class RowUpdateTask implements Runnable
{
    // variables
    final CaptionDisplay.CaptionBuffer owner;
    final int row;
    final String text;

    RowUpdateTask(final CaptionDisplay.CaptionBuffer owner, int row, final String text)
    {
        this.owner = owner;
        this.row = row;
        this.text = text;
    }

    @Override
    public void run()
    {
        owner.textViews[row].setText(text);
        // The layout is redone only on a change. An empty text hides a shown row and gives it
        // weight 2, and a non-empty text shows a hidden row with weight 0 so it wraps its content.
        // Repeated updates with the same state only set the text.
        if (text.length() == 0 && owner.rowLayouts[row].getVisibility() != View.INVISIBLE)
        {
            owner.rowLayouts[row].setVisibility(View.INVISIBLE);
            owner.rowWeights[row] = 2f;
            owner.updateLayout();
        }
        else if (text.length() != 0 && owner.rowLayouts[row].getVisibility() != View.VISIBLE)
        {
            owner.rowLayouts[row].setVisibility(View.VISIBLE);
            owner.rowWeights[row] = 0f;
            owner.updateLayout();
        }
    }
}
