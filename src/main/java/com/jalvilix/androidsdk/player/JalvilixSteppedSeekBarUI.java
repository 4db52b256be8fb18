/*
 * A stepped seek bar: it wraps a SeekBar set to 0..100 with its secondary progress full, and
 * overlays a dot image at each step. init(steps) stores the step count, computes the step size in
 * percent and the pixel width per step from the seek bar's current width, then adds steps + 1
 * dots. A global layout listener and a seek change listener are both given this view.
 * setCurrentStep converts a step index into seek bar progress.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.jalvilix.androidsdk.R;

/**
 * Seek bar with a dot drawn at each step.
 */

public class JalvilixSteppedSeekBarUI extends RelativeLayout {

    private Context context;
    private SeekBar seekBar;
    RelativeLayout container;
    StepChangeListener stepListener;
    /**
     * currentStep starts at 0, and steps stays 0 until init is called.
     */
    int steps, currentStep = 0;
    double stepSize;
    private float stepWidth;
    private RelativeLayout.LayoutParams dotParams;

    public JalvilixSteppedSeekBarUI(Context context) {
        super(context);
        initView(context);
    }

    public JalvilixSteppedSeekBarUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public JalvilixSteppedSeekBarUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Each dot is 32 by 32 px and is centred vertically.
        dotParams = new LayoutParams(32, 32);
        dotParams.addRule(CENTER_VERTICAL, -1);


        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        container = (RelativeLayout)inflater.inflate(R.layout.custom_stepped_seekbar, null);

        container.getViewTreeObserver().addOnGlobalLayoutListener(new SteppedLayoutListener(this));

        seekBar = container.findViewById(R.id.seekBar);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(100);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SteppedSeekListener(this));

        addView(container);
    }


    public interface StepChangeListener {
        void onStepChanged(JalvilixSteppedSeekBarUI compoundBar, int position);
    }

    public void init(int steps) {
        this.steps = steps;
        this.stepSize = 100.0 / steps;
        // Subtracts the left padding twice; a 600 px bar with 20 px padding and 4 steps gives (600
        // - 40) / 4 = 140 px per step.
        this.stepWidth = (float) ((seekBar.getWidth() - (seekBar.getPaddingLeft() * 2) ) / (1.0 * steps));

        // Before layout the width is 0, so no dots are added, although steps and stepSize are
        // already stored.
        if (stepWidth <=0)  return;
        // The bound is inclusive, giving steps + 1 dots with one at each end.
        for (int i=0; i <=steps; i++) {
            addStepDot(i);
        }
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
        // For example, step 3 of 4 sets progress to 75.
        seekBar.setProgress((int) (100 * ((1.0 * currentStep) / steps)));
    }

    public void setOnStepChangeListener(StepChangeListener listener) {
        stepListener = listener;
    }

    private void addStepDot(int index) {
        ImageView stepDot = new ImageView(this.context);
        stepDot.setLayoutParams(dotParams);
        stepDot.setImageResource(R.drawable.circle_blue_light);
        // Dot 2 with a 140 px step width is placed at 2 * 140 + 16 = 296.
        float offset = ((index * stepWidth) + 16.0F);
        stepDot.setX(offset);
        container.addView(stepDot);
    }
}
