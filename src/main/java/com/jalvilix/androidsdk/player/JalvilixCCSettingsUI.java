/*
 * Lazily builds a caption settings menu and binds it to a JalvilixCCUI.CaptionStyler. show
 * inflates the menu on first use, copies the styler's typeface and text size into the controls,
 * then attaches listeners and adds the menu; hide detaches the listeners and removes it. Because
 * listeners are attached only after syncing, the checks and steps set during sync are not written
 * back to the styler. Typeface picks and font-scale steps are written straight to the styler.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jalvilix.androidsdk.R;

import java.util.ArrayList;

/**
 * JalvilixCCSettingsUI manages a set of user-configurable options for the closed captions view.
 */
public class JalvilixCCSettingsUI extends RelativeLayout implements
View.OnClickListener,
RadioGroup.OnCheckedChangeListener,
JalvilixSteppedSeekBarUI.StepChangeListener {

    /**
     * Step counts passed to each stepped bar's init; the font bar's steps index fontSizes, whose
     * three entries cover steps 0 to 2.
     */
    private final int fontScaleSteps = 2;
    private final int textOpacitySteps = 2;
    private final int backgroundOpacitySteps = 2;

    /**
     * Parallel to typefaceNames and typefaceButtonIds: index 0 is the default typeface.
     */
    private final Typeface[] typefaces = new Typeface[] {
            Typeface.DEFAULT,
            Typeface.SERIF,
            Typeface.SANS_SERIF,
            Typeface.MONOSPACE
    };

    private final String[] typefaceNames = new String[] {
            "Default",
            "Serif",
            "Sans Serif",
            "Monospace"
    };

    /**
     * Text size for each font-scale step, e.g. step 1 sends 18.
     */
    private final int[] fontSizes = new int[] { 12, 18, 24 };

    /**
     * Filled once in inflateMenu in the order typeface_0 to typeface_3, so a button's index here
     * is its index in typefaces.
     */
    private final ArrayList<Integer> typefaceButtonIds = new ArrayList<Integer>();

    private Context context;
    private View menuView;
    private RadioGroup typefaceGroup;
    private JalvilixSteppedSeekBarUI fontScaleBar;
    private JalvilixSteppedSeekBarUI textOpacityBar;
    private JalvilixSteppedSeekBarUI backgroundOpacityBar;

    /**
     * Replaced on every show; the handlers write to whichever styler was given last.
     */
    private JalvilixCCUI.CaptionStyler ccManager;
    private boolean menuInflated = false;

    public JalvilixCCSettingsUI(Context context) {
        super(context);
        this.context = context;
    }

    public JalvilixCCSettingsUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public JalvilixCCSettingsUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Runs only once, guarded by menuInflated; the menu is inflated without a parent and added to
     * this view in show.
     */
    private void inflateMenu() {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        menuView = (View) inflater.inflate(R.layout.cc_settings_menu, null);
        typefaceGroup = menuView.findViewById(R.id.typeface);
        typefaceButtonIds.add(R.id.typeface_0);
        typefaceButtonIds.add(R.id.typeface_1);
        typefaceButtonIds.add(R.id.typeface_2);
        typefaceButtonIds.add(R.id.typeface_3);
        fontScaleBar = menuView.findViewById(R.id.font_scale_seekbar);
        fontScaleBar.init(fontScaleSteps);
        textOpacityBar = menuView.findViewById(R.id.text_opacity_seekbar);
        textOpacityBar.init(textOpacitySteps);
        backgroundOpacityBar = menuView.findViewById(R.id.background_opacity_seekbar);
        backgroundOpacityBar.init(backgroundOpacitySteps);
        ImageView backgroundImage = menuView.findViewById(R.id.background_image);
        backgroundImage.setOnClickListener(this);
        populateTypefaceLabels();
        menuInflated = true;
    }

    /**
     * Assumes the first four children of typefaceGroup are RadioButtons in the same order as
     * typefaces.
     */
    private void populateTypefaceLabels() {
        for (int i = 0; i < typefaces.length; i++) {
            // Set the title of each typeface.
            ((RadioButton) typefaceGroup.getChildAt(i)).setText(typefaceNames[i]);
        }
    }

    /**
     * A null typeface checks the Default button, and a typeface matching no entry leaves the check
     * as it was. Text size maps to the largest step it reaches, e.g. 20 is at least 18 so step 1,
     * 24 or more gives step 2, below 18 gives step 0.
     */
    private void syncFromManager() {
        Typeface typeface = ccManager.getTypeface();
        if (typeface == null) {
            typefaceGroup.check(typefaceButtonIds.get(0));
        } else {
            for (int i = 0; i < typefaces.length; i++) {
                if (typefaces[i].equals(typeface)) {
                    typefaceGroup.check(typefaceButtonIds.get(i));
                }
            }
        }
        int fontScale = ccManager.getTextSize();
        int fontScaleBarStep = 0;
        if (fontScale >= fontSizes[2]) {
            fontScaleBarStep = 2;
        } else if (fontScale >= fontSizes[1]) {
            fontScaleBarStep = 1;
        }
        fontScaleBar.setCurrentStep(fontScaleBarStep);
    }

    private void attachListeners() {
        typefaceGroup.setOnCheckedChangeListener(this);
        fontScaleBar.setOnStepChangeListener(this);
    }

    private void detachListeners() {
        typefaceGroup.setOnCheckedChangeListener(null);
        fontScaleBar.setOnStepChangeListener(null);
    }

    /**
     * Syncing before attaching listeners keeps the controls' programmatic changes from reaching
     * the styler.
     */
    public void show(JalvilixCCUI.CaptionStyler ccSettingsManager) {
        if (!menuInflated) {
            inflateMenu();
        }
        this.ccManager = ccSettingsManager;
        syncFromManager();
        attachListeners();
        addView(menuView);
        menuView.bringToFront();
    }

    public void hide() {
        detachListeners();
        removeView(menuView);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.background_image) {
            // Clicked background, so hide the settings menu.
            hide();
        }
    }

    /**
     * indexOf maps the checked button id back to its position, e.g. typeface_2 gives index 2 and
     * Typeface.SANS_SERIF.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int radioButtonId) {
        if (radioGroup.getId() == typefaceGroup.getId()) {
            ccManager.setTypeface(typefaces[typefaceButtonIds.indexOf(radioButtonId)]);
        }
    }

    /**
     * Only the font-scale bar is handled; its step indexes fontSizes, e.g. step 2 sends 24.
     */
    @Override
    public void onStepChanged(JalvilixSteppedSeekBarUI steppedSeekBar, int currentStep) {
        if (steppedSeekBar.getId() == fontScaleBar.getId()) {
            ccManager.setTextSize(fontSizes[currentStep]);
        }
    }

}
