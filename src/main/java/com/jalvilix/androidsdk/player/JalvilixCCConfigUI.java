/*
 * Inflates a closed-caption settings panel and turns each control change into a styling call on a
 * JalvilixCCUI. Two spinners show color swatches from textColors and backgroundColors, three radio
 * groups pick typeface, edge style and text size, and two seek bars send text and background
 * opacity when the user lets go. Every handler reads the styler from playerUiRef, so setPlayerUI
 * needs to run before the first callback.
 */
package com.jalvilix.androidsdk.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Closed-caption style panel. Each widget forwards its value to the JalvilixCCUI held weakly in
 * playerUiRef.
 */
public class JalvilixCCConfigUI extends LinearLayout implements AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = JalvilixCCConfigUI.class.getSimpleName();
    /**
     * Spinner position i selects entry i; its ARGB int is sent as a hex string.
     */
    private int[] textColors = {-1, Color.BLUE, Color.RED, Color.DKGRAY, Color.CYAN, Color.MAGENTA};
    /**
     * Same position mapping as textColors, for the background spinner.
     */
    private int[] backgroundColors = {Color.BLACK, Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA};
    /**
     * Weak, so the panel does not keep the caption view alive; each handler casts get() to
     * JalvilixCCUI.
     */
    private WeakReference playerUiRef;
    private RadioGroup fontGroup;
    private RadioGroup edgeGroup;
    private RadioGroup fontSizeGroup;
    private SeekBar opacitySeekBar;
    private SeekBar backgroundOpacitySeekBar;
    /**
     * Its items are empty strings, so each row shows only the background color found at the same
     * position in colors.
     */
    private class ColorAdapter extends ArrayAdapter <String>
    {
        int[] colors = null;
        public ColorAdapter(Context context, int resource, List<String> objects, int[] colors)
        {
            super(context, resource, objects);
            this.colors = colors;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent)
        {
            View v = super.getDropDownView(position, convertView, parent);

            // Rows at or past colors.length keep the default background.
            if(colors!= null & colors.length > position)
            {
                v.setBackgroundColor(colors[position]);
                v.invalidate();
            }

            return v;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The closed spinner applies the same color rule, so it shows the current choice as a
            // swatch.
            View v = super.getView(position, convertView, parent);

            if(colors!= null & colors.length > position)
            {
                v.setBackgroundColor(colors[position]);
                v.invalidate();
            }

            return v;
        }
    }

    /**
     * Every constructor builds the same panel through setupViews.
     */
    public JalvilixCCConfigUI(Context context) {
        super(context);
        setupViews(context);
    }

    public JalvilixCCConfigUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public JalvilixCCConfigUI(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21.
     */
    @TargetApi(21)
    public JalvilixCCConfigUI(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupViews(context);
    }

    /**
     * Inflates cc_settings without a parent and adds it as a child; the spinners are looked up
     * through this and the rest through myView, which search the same subtree. Every control
     * reports to this object, so the handlers dispatch on widget id.
     */
    private void setupViews(Context ctx) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        LinearLayout myView = (LinearLayout) inflater.inflate(R.layout.cc_settings, null);
        this.addView(myView);
        Spinner spinner  = this.findViewById(R.id.bgSpinner);
        // One empty label per color keeps the adapter size equal to the color count, e.g. 6 rows
        // for 6 background colors.
        ArrayList<String> items = new ArrayList<String>();
        for(int i = 0; i< backgroundColors.length; i++)
        {
            items.add("");
        }

        ColorAdapter adapter = new ColorAdapter(ctx, android.R.layout.simple_spinner_item, items, backgroundColors);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        // A fresh list is needed because the first adapter keeps the one it was given.
        items = new ArrayList<String>();
        for(int i = 0; i< textColors.length; i++)
        {
            items.add("");
        }
        spinner  = this.findViewById(R.id.txtSpinner);
        adapter = new ColorAdapter(ctx, android.R.layout.simple_spinner_item, items, textColors);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(this);
        this.fontGroup = myView.findViewById(R.id.fontSelection);
        this.fontGroup.setOnCheckedChangeListener(this);
        this.edgeGroup = myView.findViewById(R.id.edgeSelection);
        this.edgeGroup.setOnCheckedChangeListener(this);
        this.fontSizeGroup = myView.findViewById(R.id.fontSizeSelection);
        this.fontSizeGroup.setOnCheckedChangeListener(this);
        this.opacitySeekBar = myView.findViewById(R.id.opacitySeekbar);
        this.opacitySeekBar.setOnSeekBarChangeListener(this);
        this.backgroundOpacitySeekBar = myView.findViewById(R.id.backgroundOpacitySeeker);
        this.backgroundOpacitySeekBar.setOnSeekBarChangeListener(this);


    }

    /**
     * Stores a weak reference to the player's ccUI, not to the player UI itself.
     */
    public void setPlayerUI(JalvilixPlayerUI ui)
    {
        this.playerUiRef = new WeakReference(ui.ccUI);
    }

    /**
     * Integer.toHexString writes the ARGB int alpha first, e.g. Color.BLUE gives "#ff0000ff" and
     * -1 gives "#ffffffff".
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {

        if(adapterView.getId() == R.id.txtSpinner)
        {
            ((JalvilixCCUI)playerUiRef.get()).setClosedCaptionTextColor("#" + Integer.toHexString(this.textColors[pos]));
        }else
        if(adapterView.getId() == R.id.bgSpinner)
        {
            ((JalvilixCCUI)playerUiRef.get()).setClosedCaptionBackgroundColor("#" + Integer.toHexString(this.backgroundColors[pos]));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * i is the checked button id; the group is chosen by id, then the button, and an id matching
     * no button, such as -1 from clearCheck, sends nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if(radioGroup.getId() == this.fontGroup.getId())
        {
           if(i ==R.id.Serif)
           {
               ((JalvilixCCUI)playerUiRef.get()).setClosedCaptionTypeFace(Typeface.SERIF);

           }
            if(i ==R.id.SansSerif)
            {
                ((JalvilixCCUI)playerUiRef.get()).setClosedCaptionTypeFace(Typeface.SANS_SERIF);
            }
            if(i ==R.id.Monospace)
            {
                ((JalvilixCCUI)playerUiRef.get()).setClosedCaptionTypeFace(Typeface.MONOSPACE);

            }
        }else
        if(radioGroup.getId() == this.edgeGroup.getId())
        {
            // Each edge choice is sent with "black" as the edge color.
            if(i ==R.id.None)
            {
                ((JalvilixCCUI)playerUiRef.get()).setClosedCaptionEdgeStyle(JalvilixPlayerUI.ClosedCaptionEdgeType.NONE, "black");
            }
            if(i ==R.id.Uniform)
            {
                ((JalvilixCCUI)playerUiRef.get()).setClosedCaptionEdgeStyle(JalvilixPlayerUI.ClosedCaptionEdgeType.UNIFORM, "black");
            }
            if(i ==R.id.Shadow)
            {
                ((JalvilixCCUI)playerUiRef.get()).setClosedCaptionEdgeStyle(JalvilixPlayerUI.ClosedCaptionEdgeType.DROP_SHADOW, "black");
            }

        }else
        if(radioGroup.getId() == this.fontSizeGroup.getId())
        {
            // Size buttons send 10, 20 and 30 as given.
            if(i ==R.id.small_font)
            {
              ((JalvilixCCUI)playerUiRef.get()).setClosedCaptionTextSize(10);
            }
            if(i ==R.id.medium_font)
            {
               ((JalvilixCCUI)playerUiRef.get()).setClosedCaptionTextSize(20);
            }
            if(i ==R.id.largefont)
            {
                ((JalvilixCCUI)playerUiRef.get()).setClosedCaptionTextSize(30);
            }
        }
    }

    /**
     * Left empty because only the position at release is sent.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sends the raw progress value in whatever range the layout gives the bar, and logs at error
     * level first; dragging shows no change until the finger lifts.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if(seekBar.getId() == this.opacitySeekBar.getId())
        {
            AnvtLog.e("ccdebug", "setting highlight Opacity");
            ((JalvilixCCUI)playerUiRef.get()).setClosedCaptionTextOpacity(this.opacitySeekBar.getProgress());
        }else
        if(seekBar.getId() == this.backgroundOpacitySeekBar.getId())
        {
            AnvtLog.e("ccdebug", "setting background Opacity");
            ((JalvilixCCUI)playerUiRef.get()).setClosedCaptionBackgroundOpacity(this.backgroundOpacitySeekBar.getProgress());


        }
    }
}
