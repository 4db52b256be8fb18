/*
 * Keeps a channel's caption text in two CaptionBuffer grids that share one set of 15 row views and
 * layouts: the display buffer is created visible and the back buffer hidden. Each write to a
 * visible buffer rebuilds that row's string in the shared textBuilder and posts a RowUpdateTask to
 * the UI thread. A hidden buffer only changes its cells. Hiding a buffer posts a ClearTask that
 * empties every row view. Row layout weights are 2 for a hidden row and 0 for a shown row, and
 * updateLayout turns them into layout parameters and the container's weight sum.
 */
package com.jalvilix.androidsdk.player.caption;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shows caption rows of one channel using a display buffer and a back buffer.
 *
 */
public class CaptionDisplay
{
    private final static String TAG = CaptionDisplay.class.getSimpleName();

    /**
     * The caption mode: 0 none, 1 roll-up, 2 pop-on, 3 paint-on, 4 text.
     */
    protected int captionMode = 0;
    /**
     * The row that text is written to, one of rows 0 to 14 of the fixed 15-entry arrays below.
     */
    protected int cursorRow = Cc608Decoder.MAX_ROW;

    // variables
    protected CaptionBuffer displayBuffer;
    /**
     * Writes to the back buffer change only its cells until setVisible(true) pushes all 15 rows to
     * the shared views.
     */
    protected CaptionBuffer backBuffer;
    private int channel;
    /**
     * Shared scratch space for refreshRow in both buffers, so a refresh must finish building its
     * string before another refresh reuses it.
     */
    private StringBuilder textBuilder;
    protected boolean flashing;
    protected int rollUpRows;
    protected int rowIndex;
    protected int columnIndex;

    /**
     * One 15-row grid of characters plus the last trimmed text of each row; the views and layouts
     * are shared with the other buffer, not owned.
     */
    protected class CaptionBuffer
    {
        // TAG
        private final String TAG = CaptionBuffer.class.getSimpleName();

        // views and layout weights of the rows
        TextView[] textViews;
        RelativeLayout[] rowLayouts;
        float[] rowWeights;

        // variables
        private Activity activity;
        private LinearLayout container;
        /**
         * A 0 cell counts as empty: writeText appends at the first 0 in a row, and refreshRow
         * trims 0 cells off both ends of the row text.
         */
        private char[][] cells;
        private String[] rowText;
        private boolean visible;

        protected CaptionBuffer(final Activity activity, final LinearLayout container, final RelativeLayout[] rowLayouts, final TextView[] rows, final boolean visible)
        {
            rowWeights = new float[15];
            // Each row has 96 + 33 = 129 cells, so writes past column 128 are dropped by writeText
            // and throw in setCell.
            cells = new char[15][96 + 33];
            rowText = new String[15];
            this.activity = activity;
            this.container = container;
            this.textViews = rows;
            this.rowLayouts = rowLayouts;
            this.visible = visible;

            // All rows start hidden with weight 2, so the 15 rows first split the container
            // evenly, giving a weight sum of 30.
            for (int i = 0; i < 15; i++)
            {
                rowText[i] = "";
                rowLayouts[i].setVisibility(View.INVISIBLE);
                rowWeights[i] = 2f;
            }
            updateLayout();
        }

        protected void clearAll()
        {
            for (int i = 0; i < 15; i++)
            {
                clearRow(i);
            }
        }

        protected void clearRow(int rowNum)
        {
            char[] arr = cells[rowNum];
            for (int i = 0; i < arr.length; i++)
            {
                arr[i] = 0;
            }
            rowText[rowNum] = "";
            if (visible)
            {
                refreshRow(rowNum);
            }
        }

        private void postClear()
        {
            activity.runOnUiThread(new ClearTask(this));
        }

        /**
         * Appends after the first empty cell and cuts at the row end. For example, if the row
         * holds "AB", pos is 2 and "CDE" fills cells 2 to 4. A full row leaves pos at 129 and
         * writes nothing.
         */
        protected void writeText(int rowIndex, String text)
        {
            char[] arr = cells[rowIndex];
            // a full row takes no more text
            int pos = arr.length;
            for (int i = 0; i < arr.length; i++)
            {
                if (arr[i] == 0)
                {
                    pos = i;
                    break;
                }
            }
            for (int i = 0; i < text.length(); i++)
            {
                if ((pos + i) >= arr.length)
                {
                    break;
                }
                arr[pos + i] = text.charAt(i);
            }
            if (visible)
            {
                refreshRow(rowIndex);
            }
        }

        protected void setCell(int rowIndex, int columnIndex, char mask)
        {
            cells[rowIndex][columnIndex] = mask;
            if (visible)
            {
                refreshRow(rowIndex);
            }
        }

        /**
         * Copies the trimmed text of baseRow into baseRow - 1 and leaves baseRow as it is, so
         * baseRow must be 1 to 14. For example, "HI" in row 14 followed by empty cells becomes
         * "HI" in row 13.
         */
        protected void rollUp(int baseRow)
        {
            int endRow = baseRow - 1;
            int startRow = baseRow;
            clearRow(endRow);
            writeText(endRow, new String(cells[startRow]).trim());
        }

        /**
         * Hiding empties only the views, and the cells stay. Showing the buffer again refreshes
         * all 15 rows from those cells and posts one update per row.
         */
        protected void setVisible(boolean visible)
        {
            this.visible = visible;
            if (visible)
            {
                for (int i = 0; i < 15; i++)
                {
                    refreshRow(i);
                }
            }
            else
            {
                postClear();
            }
        }

        /**
         * Empty cells are kept as '\0', and trim() strips them only from the ends, so gaps inside
         * the text stay as '\0'. The posted task gets its own copy of the finished string.
         */
        private void refreshRow(final int rowIndex)
        {
            if (textBuilder.length() > 0)
            {
                textBuilder.delete(0, textBuilder.length());
            }
            char[] arr = cells[rowIndex];
            for (int i = 0; i < arr.length; i++)
            {
                if (arr[i] == 0)
                {
                    textBuilder.append('\0');
                }
                else
                {
                    textBuilder.append(arr[i]);
                }
            }
            rowText[rowIndex] = textBuilder.toString().trim();
            activity.runOnUiThread(new RowUpdateTask(this, rowIndex, rowText[rowIndex]));
        }

        /**
         * A height of 0 lets the weight size a row, and a weight of 0 falls back to wrap content.
         * For example, 3 shown rows and 12 hidden rows give a weight sum of 24. The shown rows
         * then take their text height, and each hidden row gets 2/24 of the space left over.
         */
        final void updateLayout()
        {
            float weightSum = 0f;
            for (int i = 0; i < 15; i++)
            {
                // The row layouts must be children of a LinearLayout, or this cast throws.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)rowLayouts[i].getLayoutParams();
                layoutParams.height = 0;
                layoutParams.weight = rowWeights[i];
                if (rowWeights[i] == 0f)
                {
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                }
                weightSum += rowWeights[i];
                rowLayouts[i].setLayoutParams(layoutParams);
            }
            container.setWeightSum(weightSum);
            container.invalidate();
        }

    }

    /**
     *
     * @param activity activity used to run UI updates
     * @param channel caption channel
     * @param rowContainer layout holding the rows
     * @param rowLayouts layouts of the rows
     * @param views text views of the rows
     */
    public CaptionDisplay(final Activity activity, int channel, LinearLayout rowContainer, RelativeLayout[] rowLayouts, TextView[] views)
    {
        this.channel = channel;

        // Both buffers hide all rows and lay out the container on construction, so the second one
        // repeats the same reset.
        displayBuffer = new CaptionBuffer(activity, rowContainer, rowLayouts, views, true);
        backBuffer = new CaptionBuffer(activity, rowContainer, rowLayouts, views, false);

        // This is safe after the buffers because their constructors never call refreshRow.
        textBuilder = new StringBuilder();
    }

    /**
     *
     * @return caption channel
     */
    public int getChannel()
    {
        return channel;
    }

    /**
     *
     * @param visible whether the display buffer is shown
     */
    public void setVisible(boolean visible)
    {
        // buffer should never be visible
        backBuffer.setVisible(false);
        // The back buffer's ClearTask is posted before any row updates from the display buffer.
        // When visible is false, both buffers post a clear.
        displayBuffer.setVisible(visible);
    }

}
