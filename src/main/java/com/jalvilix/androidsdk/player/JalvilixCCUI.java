package com.jalvilix.androidsdk.player;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.CaptioningManager;
import android.widget.RelativeLayout;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.player.caption.Cc608Decoder;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.EnhancedTextView;
import com.jalvilix.androidsdk.util.UICallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class JalvilixCCUI extends RelativeLayout {
    private static final String TAG = JalvilixCCUI.class.getSimpleName();

    private UICallback callback;

    private RelativeLayout ccTextLayout;
    private EnhancedTextView rawText;
    private JalvilixCC608UI cc608View;

    private Cc608Decoder renderer;

    private boolean textMode = true;
    private WeakReference contextRef;

    private CaptionStyler captionStyler;

    private JalvilixCCSettingsUI settingsUI;

    public JalvilixCCUI(Context context) {
        super(context);
        initViews(context);
    }

    public JalvilixCCUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public JalvilixCCUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Sets the listener for user events
     */
    protected void setListener(final UICallback callback) {
        this.callback = callback;
    }

    public void onResume() {
        invalidate();
        requestLayout();
        if (captionStyler != null) {
            captionStyler.applyStyle();
        }
    }

    /**
     * Sets the background color for Closed Captions.
     *
     * @param color The new background color to be used
     */
    public void setClosedCaptionBackgroundColor(final String color) {
        AnvtLog.d(TAG
                , "JalvilixCCGeneralUI::" + "setClosedCaptionBackgroundColor: " + color);
        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, and it
        // accepts #RRGGBB, #AARRGGBB or colour names.
        captionStyler.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Sets the background opacity of the closed caption display
     * @param opacity
     */
    public void setClosedCaptionBackgroundOpacity(int opacity) {
        AnvtLog.d(TAG
                , "JalvilixCCGeneralUI::" + "setClosedCaptionBackgroundOpacity: " + opacity);
        // normalize input.
        if (opacity > 100) {
            opacity = 100;
        } else if (opacity < 0) {
            opacity = 0;
        }

        // create opacity as a percentage of 0-255.
        int theopacity = (opacity * 255) / 100;

        // get the color in Hex so we can add the alpha.
        String color = String.format("%06X", 0xFFFFFF & captionStyler.getBackgroundColor());
        String opaqueness = String.format("#%02X", theopacity);

        // add the opacity to the beginning of the string.
        color = opaqueness + color;
        // Setting a colour marks the background as overridden, so system caption styling no longer
        // applies to it.
        captionStyler.setBackgroundColor(Color.parseColor(color));
    }

    /**
     * Manually set the edge type and color for Closed Captioning.
     * @param edgeType  The type of edge to apply. NONE, DROP_SHADOW or UNIFORM.
     * @param edgeColor The color of the edge in Hex or string lookup.
     */
    public void setClosedCaptionEdgeStyle(JalvilixPlayerUI.ClosedCaptionEdgeType edgeType, String edgeColor) {
        AnvtLog.d(TAG
                , "JalvilixCCGeneralUI::" + "setClosedCaptionEdgeStyle: " + edgeColor);

        // depending on the edge type, apply the colors to the style.
        if (edgeType == JalvilixPlayerUI.ClosedCaptionEdgeType.NONE) {
            captionStyler.disableEdge();
        } else if (edgeType == JalvilixPlayerUI.ClosedCaptionEdgeType.DROP_SHADOW) {
            // DROP_SHADOW and UNIFORM both parse edgeColor. NONE ignores it, and any other type
            // changes nothing.
            captionStyler.setDropShadowColor(Color.parseColor(edgeColor));
        } else if (edgeType == JalvilixPlayerUI.ClosedCaptionEdgeType.UNIFORM) {
            captionStyler.setUniformEdgeColor(Color.parseColor(edgeColor));
        }
    }

    /**
     * Setter for the highlight color for caption text.
     *
     * @param color The color value to set to highlight text.
     */
    public void setClosedCaptionHighlightColor(final String color) {

        AnvtLog.d(TAG
                , "JalvilixCCGeneralUI::" + "setClosedCaptionHighlightColor: " + color);
        captionStyler.setHighlightColor(Color.parseColor(color));
    }

    /**
     * Set the highlight opacity for closed captions.
     * @param opacity   A whole number representing a percentage (100 being 100%)
     */
    public void setClosedCaptionHighlightOpacity(int opacity) {
        AnvtLog.d(TAG
                , "JalvilixCCGeneralUI::" + "highlightOpacity: " + opacity);

        // normalize input.
        if (opacity > 100) {
            opacity = 100;
        } else if (opacity < 0) {
            opacity = 0;
        }

        // create opacity as a percentage of 0-255.
        int theopacity = ( opacity * 255 ) / 100;

        // get the color in Hex so we can add the alpha.
        String color = String.format("%06X", 0xFFFFFF & captionStyler.getHighlightColor());
        String opaqueness = String.format("#%02X", theopacity);

        // add the opacity to the beginning of the string.
        color = opaqueness+color;
        captionStyler.setHighlightColor(Color.parseColor(color));
    }

    // getters and setters for Closed Captioning.

    /**
     * Getter for closed caption X position.
     *
     * @return The current X position of the Closed Caption element
     */
    public float getClosedCaptionX() {
        return ccTextLayout.getX();
    }

    /**
     * Setter for closed caption X position.
     *
     * @param x The new X position for Closed Captions.
     */
    public void setClosedCaptionX(float x) {
        ccTextLayout.setX(x);
    }

    /**
     * Getter for closed caption Y position.
     *
     * @return The current Y position of the Closed Caption element
     */
    public float getClosedCaptionY() {
        return ccTextLayout.getY();
    }

    /**
     * Setter for closed caption Y position.
     *
     * @param y The new position of Closed Captions.
     */
    public void setClosedCaptionY(float y) {
        ccTextLayout.setY(y);
    }

    /**
     * Combination setter for the location of the closed captions.
     *
     * @param x The new X position for Closed Captions.
     * @param y The new Y position for Closed Captions.
     */
    public void getClosedCaptionPosition(float x, float y) {
        ccTextLayout.setX(x);
        ccTextLayout.setY(y);
    }

    /**
     * Setter for the main color your caption text will be displayed in.
     *
     * @param color The color to set for the caption text.
     */
    public void setClosedCaptionTextColor(final String color) {

        AnvtLog.d(TAG
                , "JalvilixCCGeneralUI::" + "setClosedCaptionTextColor: " + color);
        captionStyler.setForegroundColor(Color.parseColor(color));
    }

    /**
     * Set the opacity of the closed caption display.
     * @param opacity   A percentage, whole number as an int: 100 being 100%
     *
     */
    public void setClosedCaptionTextOpacity(int opacity) {
        AnvtLog.d(TAG
                , "JalvilixCCGeneralUI::" + "setClosedCaptionTextOpacity: " + opacity);

        // normalize input.
        if (opacity > 100) {
            opacity = 100;
        } else if (opacity < 0) {
            opacity = 0;
        }

        // create opacity as a percentage of 0-255.
        int theopacity = (opacity * 255) / 100;

        // get the color in Hex so we can add the opacity.
        String color = String.format("%06X", 0xFFFFFF & captionStyler.getForegroundColor());
        String opaqueness = String.format("#%02X", theopacity);

        // add the opacity string to the beginning of the color.
        color = opaqueness + color;
        captionStyler.setForegroundColor(Color.parseColor(color));
    }

    /**
     * Changes the font size of displayed captions.
     *
     * @param size The size of the font (in scaled pixels).
     */
    public void setClosedCaptionTextSize(int size) {
        AnvtLog.d(TAG
                , "JalvilixCCGeneralUI::" + "setClosedCaptionTextSize: " + size);
        captionStyler.setTextSize(size);
    }

    /**
     * Sets the typeface (font family) to be used in the captions.
     *
     * @param typeface
     */
    public void setClosedCaptionTypeFace(Typeface typeface) {
        AnvtLog.d(TAG
                , "JalvilixCCGeneralUI::" + "setClosedCaptionTypeFace: ");
        captionStyler.setTypeface(typeface);
    }

    /**
     * Toggles the visibility of the Closed Caption Display.
     *
     * @param visibility The visible state of the Closed Caption Display. Use one of the Android
     *                   View class constants:
     *                   <ul>
     *                   <li>{@link android.view.View#VISIBLE}
     *                   <li>{@link android.view.View#INVISIBLE}
     *                   <li>{@link android.view.View#GONE}
     *                   </ul>
     */
    public void setClosedCaptionVisibitility(int visibility) {
        AnvtLog.d(TAG
                , "JalvilixCCGeneralUI::" + "setClosedCaptionVisibitility: " + visibility);
        // Acts only on a real change in visibility. Repeated requests for the same state return
        // early and fire no callback.
        if (visibility != View.VISIBLE && isCaptionVisible()) {
            ccTextLayout.setVisibility(View.INVISIBLE);
            cc608View.setVisibility(View.INVISIBLE);
        } else if (visibility == View.VISIBLE && !isCaptionVisible()) {
            // textMode true means 608 mode. Only the view for the current mode is shown: the raw
            // text layout in text mode, the 608 view otherwise.
            ccTextLayout.setVisibility(!textMode ? View.VISIBLE : View.INVISIBLE);
            cc608View.setVisibility(textMode ? View.VISIBLE : View.INVISIBLE);
        } else {
            return;
        }

        // Notify the interested parties and ignore the returns we get.
        Bundle data = new Bundle();
        data.putBoolean("fromUser", false);
        // The event is sent with fromUser=false, so listeners can tell it apart from a button
        // press. A callback must have been set before visibility changes, or this throws.
        callback.onUIEvent(UICallback.UIEvent.CC_BUTTON_CLICK, data);
    }


    /**
     * Clears the CC display and flushes the decoder state.
     */
    protected void clearCaptions() {

        // clear the caption text.
        rawText.setText("");
        rawText.setBackgroundColor(Color.TRANSPARENT);
        ccTextLayout.setBackgroundColor(Color.TRANSPARENT);

        // Flushes the 608 decoder as well, so partial caption data is not carried into later
        // output.
        renderer.flush();
    }

    protected boolean isCaptionVisible() {

        // Counts as visible if either view is showing, whatever the current mode is.
        return (ccTextLayout.getVisibility() == View.VISIBLE)
                || (cc608View.getVisibility() == View.VISIBLE);
    }

    /**
     * Checks if the caption views are initialized
     */
    protected boolean isLayoutReady() {

        // The text layout is assigned during construction, so this is true once initViews has run.
        return this.ccTextLayout != null;
    }

    /**
     * Displays passed text and sets the mode to RAW.
     */
    protected void displayText(String sourceText) {

        // verify that the source text is not null.
        if (sourceText != null) {

            // capture the type switch.
            if (textMode) {
                textMode = false;
                callMethodOnUiThread("onCCTypeChanged");
            }

            // update the colors of the overlay.
            if (sourceText.length() > 1) {
                captionStyler.applyStyle();
            } else {
                ccTextLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            // display the text.
            rawText.setText(sourceText);
        }
    }

    /**
     * Displays data as 608 and sets the mode to 608.
     */
    protected void displayData(byte[] data) {

        // verify that the source data is not null.
        if (data != null) {

            // capture the type switch.
            if (!textMode) {
                textMode = true;
                callMethodOnUiThread("onCCTypeChanged");
            }

            // send the data to the 608 decoder.
            renderer.decode(data);
        }
    }

    /**
     * Run on the UI thread when the caption type switches between text and 608: while captions are
     * on, the view of the new type takes the place of the other one.
     */
    void onCCTypeChanged() {
        if (isCaptionVisible()) {
            ccTextLayout.setVisibility(!textMode ? VISIBLE : INVISIBLE);
            cc608View.setVisibility(textMode ? VISIBLE : INVISIBLE);
        }
    }

    /**
     * Clears the captions and refreshes the visibility of the view matching the current mode.
     *
     * @return Always true.
     */
    protected boolean refreshVisibility() {

        // zero out the content.
        clearCaptions();

        // calculate the visibility based on the outcome of the decode.
        if (isCaptionVisible()) {
            ccTextLayout.setVisibility( !textMode ? VISIBLE : INVISIBLE);
            cc608View.setVisibility( !textMode ? INVISIBLE : VISIBLE);
        } else {
            ccTextLayout.setVisibility(INVISIBLE);
            cc608View.setVisibility(INVISIBLE);
        }

        return true;
    }

    /**
     * Clears the captions and toggles the visibility of the cc views.
     *
     * @return true if the captions were hidden and are now shown.
     */
    protected boolean refreshVisibilityChecked() {
        boolean isReady = false;


        // zero out the content.
        clearCaptions();

        // calculate the visibility based on the outcome of the decode.
        boolean visible = isCaptionVisible();
        if (!visible) {
            ccTextLayout.setVisibility(!textMode ? VISIBLE : INVISIBLE);
            cc608View.setVisibility(!textMode ? INVISIBLE : VISIBLE);
            isReady = true;
        } else {
            ccTextLayout.setVisibility(INVISIBLE);
            cc608View.setVisibility(INVISIBLE);
        }

        // return the value.
        return isReady;
    }

    /**
     * Resets the UI to baseline.
     */
    protected void resetCaptions() {

        // return to 608 mode.
        textMode = true;

        if (isLayoutReady()) {
            clearCaptions();
        }
    }

    // overrides for JalvilixCCUI

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {

        // change the offsets for the real size of the caption area.
        RelativeLayout.LayoutParams cc608layoutParams
                = (LayoutParams) cc608View.getLayoutParams();
        // The 608 area is inset by 10% of the view size. For example, a 1280x720 view gives a left
        // margin of 128 and top and bottom margins of 72.
        cc608layoutParams.leftMargin = (int) ((double) width * (double) 0.10);
        cc608layoutParams.bottomMargin = (int) ((double) height * (double) 0.10);
        cc608layoutParams.topMargin = (int) ((double) height * (double) 0.10);
        cc608View.setLayoutParams(cc608layoutParams);

        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    /**
     * Displays the settings UI.
     */
    protected void showSettings() {
        settingsUI.show(captionStyler);
    }

    /**
     * Wraps a method execution inside of a runnable executed on the UI thread.
     *
     * @param methodName The name of the method to be executed.
     */
    private void callMethodOnUiThread(final String methodName) {
        // The context is held weakly. If it has been collected, the call is dropped without
        // running.
        Context springContext = (Context) contextRef.get();
        if (springContext != null) {
            final Method m;
            try {
                // Looks up a no-argument method declared on this class by name. If no such method
                // exists, the call is silently dropped.
                m = JalvilixCCUI.class.getDeclaredMethod(methodName);
            } catch (NoSuchMethodException ex) {
                return;
            }
            ((Activity) springContext).runOnUiThread(new UiMethodRunnable(this, m));
        }
    }

    private View.OnTouchListener touchListener = new CaptionTouchListener(this);

    private void initViews(Context context) {
        contextRef = new WeakReference(context);

        // Inflated without a parent, then attached with addView(), so the layout parameters from
        // the XML root are not applied here.
        final RelativeLayout rl = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.cc_ui, null);

        // link the layouts.
        ccTextLayout = rl.findViewById(R.id.ccText);
        rawText = rl.findViewById(R.id.ccRawText);
        // Touch handling is attached only to the raw text layout, not to the 608 view.
        ccTextLayout.setOnTouchListener(touchListener);
        cc608View = rl.findViewById(R.id.cc608Holder);

        // instantiate the renderer.
        renderer = new Cc608Decoder(cc608View);

        // link the settings ui.
        captionStyler = new CaptionStyler(context, ccTextLayout, cc608View);
        settingsUI = rl.findViewById(R.id.cc_settings_ui);

        addView(rl);
    }

    public enum CaptionProperty {
        BACKGROUND_COLOR,
        FONT_SIZE,
        FOREGROUND_COLOR,
        TYPE_FACE
    }

    /**
     * Used to encapsulate logic for CC style.
     */
    protected class CaptionStyler {

        private Typeface typeface = Typeface.DEFAULT;
        private CaptioningManager captioningManager;
        private CaptioningManager.CaptionStyle userStyle;
        private int textSize = 20;
        private int backgroundColor = Color.BLACK;
        private int shadowColor = Color.TRANSPARENT;
        private int edgeColor = Color.TRANSPARENT;
        private int foregroundColor = Color.WHITE;
        private int highlightColor = Color.TRANSPARENT;
        private boolean typefaceOverridden = false;
        private boolean textSizeOverridden = false;
        private boolean foregroundOverridden = false;
        private boolean backgroundOverridden = false;
        private boolean dropShadowEnabled = false;
        private boolean uniformEdgeEnabled = false;
        private boolean highlightOverridden = false;
        private boolean edgeDisabled = false;
        private EnhancedTextView textView;
        private RelativeLayout layout;
        private Context context;
        private JalvilixCC608UI cc608View;


        public CaptionStyler(Context context, RelativeLayout layoutView, JalvilixCC608UI cc608) {
            this.context = context;
            // The user style has to be loaded before applyStyle() below. When system captions are
            // enabled, applyStyle reads captioningManager and userStyle.
            if (Build.VERSION.SDK_INT >= 19) {
                loadUserStyle();
            }
            this.layout = layoutView;
            // The first child of the caption layout is taken as the text view. The layout must
            // keep EnhancedTextView at index 0 or this cast fails.
            this.textView = (EnhancedTextView) layoutView.getChildAt(0);
            this.cc608View = cc608;
            applyStyle();
        }

        protected Typeface getTypeface() {
            return typeface;
        }

        /**
         * Any explicit setter marks its property as overridden for good. No call here clears these
         * flags.
         */
        protected void setTypeface(Typeface typeface) {
            this.typeface = typeface;
            typefaceOverridden = true;
            applyStyle();
        }

        protected int getTextSize() {
            return textSize;
        }

        /**
         * The size is applied in scaled pixels (unit 2 is COMPLEX_UNIT_SP). Setting it stops the
         * system font scale from being used.
         */
        protected void setTextSize(int textSize) {
            this.textSize = textSize;
            textSizeOverridden = true;
            applyStyle();
        }

        protected int getBackgroundColor() {
            return backgroundColor;
        }

        protected void setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            backgroundOverridden = true;
            applyStyle();
        }

        protected int getForegroundColor() {
            return foregroundColor;
        }

        protected void setForegroundColor(int foregroundColor) {
            this.foregroundColor = foregroundColor;
            foregroundOverridden = true;
            applyStyle();
        }

        protected int getHighlightColor() {
            return highlightColor;
        }

        protected void setHighlightColor(int highlightColor) {
            this.highlightColor = highlightColor;
            highlightOverridden = true;
            applyStyle();
        }

        /**
         * Rebuilds the whole look from scratch on every call. For each property, a value set
         * through this class wins; otherwise the system caption style is used when it is on (API
         * 19+), and the local default is used when it is off.
         */
        private void applyStyle() {
            if (textSizeOverridden || !isCaptionEnabled()) {
                textView.setTextSize(2, textSize);
                cc608View.setTextSize(textSize);
            } else {
                // Font scale is bucketed into three text appearances rather than applied directly.
                // For example, 1.3 maps to Medium and 1.5 or more maps to Large.
                float fontScale = captioningManager.getFontScale();
                if (fontScale >= 1.5f) {
                    textView.setTextAppearance(context, android.R.style.TextAppearance_Large);
                    cc608View.setTextAppearance(android.R.style.TextAppearance_Large);
                } else if (fontScale >= 1.0f) {
                    textView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
                    cc608View.setTextAppearance(android.R.style.TextAppearance_Medium);
                } else {
                    textView.setTextAppearance(context, android.R.style.TextAppearance_Small);
                    cc608View.setTextAppearance(android.R.style.TextAppearance_Small);
                }
            }

            if (typefaceOverridden || !isCaptionEnabled()) {
                textView.setTypeface(typeface);
                cc608View.setTypeface(typeface);
            } else {
                textView.setTypeface(userStyle.getTypeface());
                cc608View.setTypeface(userStyle.getTypeface());
            }

            if (foregroundOverridden || !isCaptionEnabled()) {
                textView.setTextColor(foregroundColor);
                cc608View.setTextColor(foregroundColor);
            } else {
                textView.setTextColor(userStyle.foregroundColor);
                cc608View.setTextColor(userStyle.foregroundColor);
            }

            if (backgroundOverridden || !isCaptionEnabled()) {
                layout.setBackgroundColor(backgroundColor);
                cc608View.setBackgroundColor(backgroundColor);
            } else {
                layout.setBackgroundColor(userStyle.backgroundColor);
                cc608View.setBackgroundColor(userStyle.backgroundColor);
            }

            // With no local highlight and system captions on, the highlight is left as whatever
            // was applied last. The system style is not read for it.
            if (highlightOverridden || !isCaptionEnabled()) {
                textView.setBackgroundColor(highlightColor);
                cc608View.setHighlightColor(highlightColor);
            }

            // Edge precedence is drop shadow, then uniform edge, then an explicit disable, then
            // the system edge type. So an explicit edge choice here always beats the system
            // setting.
            if (dropShadowEnabled) {
                textView.clearOuterShadows();
                textView.addOuterShadow(1f, 2f, -2f, shadowColor);
                cc608View.clearOuterShadows();
                cc608View.addOuterShadow(1, 2, -2, shadowColor);
            } else if (uniformEdgeEnabled) {
                textView.setStroke(1f, edgeColor, Paint.Join.BEVEL, 0f);
                cc608View.setStroke(1, edgeColor, Paint.Join.BEVEL, 0);
            } else if (edgeDisabled) {
                textView.clearOuterShadows();
                textView.setStroke(0f, getForegroundColor());
                cc608View.clearOuterShadows();
                cc608View.setStroke(0, getForegroundColor());
            } else if (isCaptionEnabled()) {
                if (userStyle.edgeType == CaptioningManager.CaptionStyle.EDGE_TYPE_NONE) {
                    textView.clearOuterShadows();
                    textView.setStroke(0f, getForegroundColor());
                    cc608View.clearOuterShadows();
                    cc608View.setStroke(0, getForegroundColor());
                } else if (userStyle.edgeType == CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW) {
                    textView.clearOuterShadows();
                    textView.addOuterShadow(1f, 2f, -2f, userStyle.edgeColor);
                    cc608View.clearOuterShadows();
                    cc608View.addOuterShadow(1, 2, -2, userStyle.edgeColor);
                } else if (userStyle.edgeType == CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE) {
                    textView.setStroke(1f, userStyle.edgeColor, Paint.Join.BEVEL, 0f);
                    cc608View.setStroke(1, userStyle.edgeColor, Paint.Join.BEVEL, 0);
                }
            } else {
                textView.clearOuterShadows();
                textView.setStroke(0f, getForegroundColor());
                cc608View.clearOuterShadows();
                cc608View.setStroke(0, getForegroundColor());
            }

            // The text child is redrawn through getChildAt(0), which is the same view held in
            // textView.
            layout.invalidate();
            layout.getChildAt(0).invalidate();
            cc608View.invalidate();
        }

        /**
         * Turns off both edge kinds and blocks the system edge style, forcing plain text with no
         * stroke or shadow.
         */
        protected void disableEdge() {
            dropShadowEnabled = false;
            uniformEdgeEnabled = false;
            edgeDisabled = true;
            applyStyle();
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        protected void loadUserStyle() {
            captioningManager =
                    (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            userStyle = captioningManager.getUserStyle();
        }

        /**
         * Drop shadow and uniform edge exclude each other. Choosing one clears the other and also
         * clears the explicit disable.
         */
        protected void setDropShadowColor(int edgeColor) {
            this.shadowColor = edgeColor;
            dropShadowEnabled = true;
            edgeDisabled = false;
            uniformEdgeEnabled = false;
            applyStyle();
        }

        protected void setUniformEdgeColor(int edgeColor) {
            this.edgeColor = edgeColor;
            uniformEdgeEnabled = true;
            edgeDisabled = false;
            dropShadowEnabled = false;
            applyStyle();
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private boolean isCaptionEnabled() {
            // The SDK check comes first, so captioningManager is never touched below API 19, where
            // it was never loaded.
            return Build.VERSION.SDK_INT >= 19 && captioningManager.isEnabled();
        }

    }

}
