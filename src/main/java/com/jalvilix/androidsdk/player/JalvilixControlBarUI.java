package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI.ControlBarButtonIcons;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI.ControlBarButtons;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI.TitleBarPosition;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.InteractionListener;
import com.jalvilix.androidsdk.util.UICallback;
import com.jalvilix.androidsdk.util.UICallback.UIEvent;
import com.jalvilix.androidsdk.util.UtilityDateFunctions;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Class for the default control bar UI implementation used by JalvilixPlayer
 * <p/>
 * It handles all the interactions between the UI items and player logic
 */
public class JalvilixControlBarUI extends RelativeLayout implements View.OnClickListener, SeekBarUI.SeekBarUIListener {
    private static final String TAG = "JalvilixControlBar";

    private static final int MAX_TITLE_LENGTH = 50;

    /**
     * Modes that the Control Bar can be in
     */
    protected enum Mode {
        LIVE,
        VOD;

        /**
         * The id is the enum ordinal, so the order of LIVE and VOD must not change. An id outside
         * the range throws ArrayIndexOutOfBoundsException.
         */
        public static Mode getMode(int id) {
            return Mode.values()[id];
        }
    }

    private Context context;
    private ArrayList leftButtons;
    private ArrayList rightButtons;

    private View[] buttonViews;

    private Drawable[] buttonIcons;
    private View topBarBackground;
    private View bottomBarBackground;

    private RelativeLayout controlBar;
    private RelativeLayout topBar;
    private RelativeLayout bottomBar;

    private TextView titleView;

    protected boolean seeking = false;
    private boolean playing = false;
    private boolean autoHide;

    private InteractionListener interactionListener;

    private UICallback callback;
    private long lastGoLiveTime = -1;
    /**
     * Hide delay in milliseconds. It is only stored and returned here; the owner applies the
     * timer.
     */
    private int hideTimeoutDur = 2500;

    private boolean[] buttonActive;

    private boolean autoTitle;

    private String liveColor = "#FFFFFF";
    private String nonLiveColor = "#FFFFFF";
    private String liveText = "LIVE";
    private String nonLiveText = "Go LIVE";

    private long totalTime;

    private TitleBarPosition titleBarPosition = TitleBarPosition.TOP;

    public JalvilixControlBarUI(Context context) {
        super(context);
        initViews(context);
    }

    public JalvilixControlBarUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public JalvilixControlBarUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Return whether the control bar hides automatically
     * <p/>
     * This is for internal player use only
     *
     * @return autoHide boolean of true or false
     */
    protected boolean getAutoHide() {
        return autoHide;
    }

    /**
     * Set whether or not the control bar automatically hides
     * <p/>
     * If set to true, the control bar will automatically hide based on the hideTimeoutDur. It defaults to
     * 2.5s if not explicitly set.
     *
     * @param autoHide boolean value of true to turn on auto hiding, false to turn off
     */
    public void setAutoHide(boolean autoHide) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setAutoHide: " + autoHide);
        this.autoHide = autoHide;
        notifyCallback(UIEvent.CONTROL_BAR_AUTO_HIDE_CHANGED, null);
    }

    /**
     * Return's the bottom View for this control bar
     *
     * @return View
     */
    public View getBottomView() {
        AnvtLog.d(TAG, "JalvilixControlBarUI::getBottomView: " + (bottomBar == null));
        return bottomBar;
    }

    /**
     * Return's the top View for this control bar
     *
     * @return View
     */
    public View getTopView() {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setHideTimeoutDur: " + (topBar == null));
        return topBar;
    }

    public void onClick(View view) {
        UIEvent event = null;
        Bundle args = null;
        // Matching is by view identity against the mapped button slots. Any other view, such as
        // the channel title, leaves event null, and notifyCallback drops that. The interaction
        // listener is still told about the touch in every case.
        if (view == buttonViews[ControlBarButtons.PLAY.ordinal()]) {
            event = UIEvent.PLAY_BUTTON_CLICK;
        } else if (view == buttonViews[ControlBarButtons.GO_LIVE.ordinal()]) {
            // Ignore repeated go live requests within 4 seconds
            Date date = new Date();
            // Compares against the last accepted request only, so clicks inside the 4000 ms window
            // never extend it. lastGoLiveTime starts at -1, so the first click always passes.
            if ((date.getTime() - lastGoLiveTime) > 4000) {
                event = UIEvent.GO_LIVE_REQUEST;
                // Reads the clock a second time instead of reusing date, so the stored time can be
                // a few milliseconds later than the one just compared.
                lastGoLiveTime = new Date().getTime();
            } else {
                AnvtLog.d(TAG, "Go live request ignored.");
            }
        } else if (view == buttonViews[ControlBarButtons.CC.ordinal()]) {
            event = UIEvent.CC_BUTTON_CLICK;
            args = new Bundle();
            // Marks the caption toggle as user-initiated so the receiver can tell it apart from a
            // programmatic change.
            args.putBoolean("fromUser", true);

        } else if (view == buttonViews[ControlBarButtons.FULLSCREEN.ordinal()]) {
            event = UIEvent.FULLSCREEN_BUTTON_CLICK;
        }
        notifyCallback(event, args);

        if (interactionListener != null) {
            interactionListener.onTouchUp();
        }
    }

    @Override
    public void onStartTrackTouchEvent() {
        seeking = true;
        // Marks an active drag so the owner can tell user seeking apart from playback progress. It
        // also reports an interaction, which the owner can use to restart the hide timer.
        notifyCallback(UIEvent.UI_INTERRACT, null);
    }

    @Override
    public void onStopTrackTouchEvent(float progress) {
        // Set progress drop at the very end scenario
        if (progress >= 99.5) {
            progress = 99.5f;
        }
        seeking = false;
        Bundle args = new Bundle();
        // Converts the percentage into a position in the same unit as totalTime. For example, 25.0
        // of 200000 gives 50000. The value is truncated toward zero by the long cast.
        args.putLong("seekPosition", (long) (totalTime * (progress / 100.0f)));
        notifyCallback(UIEvent.SEEK_REQUEST, args);
    }

    @Override
    public void onProgressChangeEvent(float progress) {
        // The cast binds to progress alone, so the fraction is dropped before multiplying. For
        // example, 42.9 becomes 42, and with totalTime 1000 this shows 420. The result is a long
        // that setVideoTime also uses to replace totalTime unchanged.
        setVideoTime((int) progress * totalTime / 100, totalTime);
        notifyCallback(UIEvent.UI_INTERRACT, null);
    }

    /**
     * Determine whether titles coming from the stream are applied
     *
     * @param autoTitle boolean of true or false
     */
    public void setAutoTitle(boolean autoTitle) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setAutoTitle: " + autoTitle);
        this.autoTitle = autoTitle;
    }

    /**
     * Set the background color of the control bar
     * <p/>
     * This will set the top and bottom color of the control bar with the given color and alpha value
     *
     * @param color String hex code (ex: "#FF0000")
     * @param alpha float alpha values (ranges from 0.0 to 1.0)
     */
    public void setBackgroundColor(String color, float alpha) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setBackgroundColor: " + color + "|" + alpha);
        bottomBarBackground.setBackgroundColor(Color.parseColor(color));
        topBarBackground.setBackgroundColor(Color.parseColor(color));

        bottomBarBackground.setAlpha(alpha);
        topBarBackground.setAlpha(alpha);
    }

    /**
     * Set the drawable resource to be used for the buttons
     * <p/>
     * If no drawable is set for a button, a default value is used.
     *
     * @param buttonStr    ControlBarButtonIcons of which icon to set
     * @param drawable the drawable resource to be set
     */
    public void setButtonIcon(ControlBarButtonIcons buttonStr, Drawable drawable) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setButtonIcon: " + buttonStr + "|" + (drawable == null));
        buttonIcons[buttonStr.ordinal()] = drawable;
        updateButtonImages();
    }

    /**
     * Set the order for the control bar buttons
     * <p/>
     * Left buttons are placed from the left corner rightwards, right buttons from the right corner
     * leftwards, in the order of the lists. Only visible buttons are placed.
     *
     * @param leftArr  ArrayList of JalvilixPlayerUI.ControlBarButtons Enum's
     * @param rightArr ArrayList of JalvilixPlayerUI.ControlBarButtons Enum's
     */
    public void setButtonOrder(ArrayList leftArr, ArrayList rightArr) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setButtonOrder: ");
        leftButtons = leftArr;
        rightButtons = rightArr;
        layoutButtons();
    }

    /**
     * Set the text color of a button that shows text
     *
     * @param controlBarButton A member of JalvilixPlayerUI.ControlBarButtons
     * @param color             String hex code of Text Color (ex: "#FF0000")
     * @return boolean True if successfully able to set text
     */
    public boolean setButtonTextColor(ControlBarButtons controlBarButton, String color) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setButtonTextColor: ");
        boolean returnVal = false;
        try {
            ((TextView) buttonViews[controlBarButton.ordinal()]).setTextColor(Color.parseColor(color));
            returnVal = true;
        } catch (Exception ex) {
            AnvtLog.d(TAG, "Unable to set the text color for this button: " + controlBarButton);
        }
        return returnVal;
    }

    /**
     * Toggle Control bar button
     * <p/>
     * This can be used to show or hide certain buttons of the control bar
     *
     * @param controlBarButton Control bar button the user wants to modify
     * @param visibility        View visibility value; INVISIBLE is treated as GONE
     */
    public void setButtonVisibility(ControlBarButtons controlBarButton, int visibility) {
        View hideView = buttonViews[controlBarButton.ordinal()];
        if (hideView != null) {
            // INVISIBLE is turned into GONE so a hidden button frees its space. layoutButtons only
            // chains VISIBLE views, so the remaining ones close the gap. The call is ignored when
            // the slot has no view, for example MEDIA_ROUTE before it is created.
            hideView.setVisibility((visibility == View.INVISIBLE) ? View.GONE : visibility);
            layoutButtons();
        }
    }

    /**
     * Modify the channel title. Empty values result in hiding title.
     *
     * @param title Title String of user interest
     */
    public void setChannelTitle(String title) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setChannelTitle: " + title);
        ((TextView) buttonViews[ControlBarButtons.CHANNEL_TITLE.ordinal()]).setText(title);
        if ((title != null) && title.length() > 0) {
            buttonViews[ControlBarButtons.CHANNEL_TITLE.ordinal()].setVisibility(View.VISIBLE);
        } else {
            // An empty or null title hides the view with INVISIBLE, so it keeps its space. The
            // neighbouring buttons therefore do not move.
            buttonViews[ControlBarButtons.CHANNEL_TITLE.ordinal()].setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This listener is notified with onTouchUp after a control bar button is clicked.
     *
     * @param interactionListener InteractionListener Listener
     */
    public void setInteractionListener(InteractionListener interactionListener) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setInteractionListener: " + (interactionListener == null));
        this.interactionListener = interactionListener;
    }

    /**
     * Set whether a certain button is active or not. Active selects the button's on/off icon.
     *
     * @param button   JalvilixPlayerUI.ControlBarButtons button to be modified
     * @param isActive boolean value of whether the button is active
     */
    public void setButtonActive(ControlBarButtons button, boolean isActive) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setButtonActive: " + button + " | " + isActive);
        buttonActive[button.ordinal()] = isActive;
        updateButtonImages();
    }

    /**
     * Returns whether a certain button is active or not. Returns true if it is active, false otherwise.
     *
     * @param button JalvilixPlayerUI.ControlBarButtons button to be queried
     * @return boolean value of whether the button is active
     */
    public boolean isButtonActive(ControlBarButtons button) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::isButtonActive: " + button);
        return buttonActive[button.ordinal()];
    }

    /**
     * Set the Live Indicator Settings
     * <p/>
     * Set the text for the Live indicator as well as the Go Live Button.
     *
     * @param liveAirText     String of the Live on Air text
     * @param liveTextColor   String of the Color of Live Text
     * @param delayedAirText  String of the Delayed Air text
     * @param delayedTextColor String of the Color of the Delayed Text
     */
    public void setLiveIndicatorSettings(String liveAirText, String liveTextColor, String delayedAirText, String delayedTextColor) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setLiveIndicatorSettings: " + liveAirText);

        liveText = liveAirText;
        liveColor = liveTextColor;

        nonLiveText = delayedAirText;
        nonLiveColor = delayedTextColor;
    }

    /**
     * Set Title Text style
     *
     * @param color Hex value of color
     * @param style int
     */
    public void setTitleTextStyle(String color, int style) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setTitleTextStyle: " + color + "|" + style);
        titleView.setTextColor(Color.parseColor(color));
        titleView.setTypeface(null, style);
    }

    /**
     * Set the position of the title. Either Top or Bottom of the View
     *
     * @param position Position of the view
     */
    public void setVideoTitlePosition(TitleBarPosition position) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setVideoTitlePosition: " + position);
        titleBarPosition = position;
        // Flips the top bar between the parent's top and bottom edges. A value of 0 clears a rule,
        // so each branch removes the opposite anchor before setting its own.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topBar.getLayoutParams();

        if (position == TitleBarPosition.TOP) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            topBarBackground.setVisibility(View.VISIBLE);
        } else if (position == TitleBarPosition.BOTTOM) {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            // At the bottom the top bar overlaps the bottom bar, whose background already covers
            // it. The top background is hidden to avoid drawing it twice.
            topBarBackground.setVisibility(View.INVISIBLE);
        }
        topBar.setLayoutParams(params);
    }

    protected boolean isInflated() {
        // controlBar is assigned only in initViews, which every constructor calls. This returns
        // false only if the layout has no controlBar id.
        return (controlBar != null);
    }

    protected void resetState() {
        setDelayedLive(false);
        titleView.setText("");
        // Passing INVISIBLE here means GONE through setButtonVisibility, so the button order is
        // laid out again without CC.
        setButtonVisibility(ControlBarButtons.CC, View.INVISIBLE);
    }

    protected void setAdMarkers(double[] markers) {
        ((SeekBarUI) buttonViews[ControlBarButtons.SEEKBAR.ordinal()]).setAdMarkers(markers);
    }

    protected int getHideTimeoutDur() {
        return hideTimeoutDur;
    }

    /**
     * Set the hide time out duration
     * <p/>
     * This is the amount of time the control bar will be visible after user interaction. If
     * no interaction occurs after the timeout, the control bar will hide.
     *
     * @param ms int number of ms
     */
    public void setHideTimeoutDur(int ms) {
        AnvtLog.d(TAG, "JalvilixControlBarUI::setHideTimeoutDur: " + ms);
        hideTimeoutDur = ms;
    }

    protected void setDelayedLive(boolean isDelayed) {
        if (isDelayed) {
            // The colour strings are parsed on every call, so a bad value passed to
            // setLiveIndicatorSettings only fails here with IllegalArgumentException.
            setLiveIndicator(nonLiveText, Color.parseColor(nonLiveColor));
        } else {
            setLiveIndicator(liveText, Color.parseColor(liveColor));
        }
    }

    /**
     * This can be used to register a single observer to get notifications for changes in the UI.
     *
     * @param callback observer that receives the UI events
     */
    protected void setListener(UICallback callback) {
        this.callback = callback;
    }

    protected void setPlaybackMode(Mode mode) {
        if (mode == Mode.VOD) {
            // The live button and the seek controls are never visible together. The PLAY button is
            // forced visible in both modes.
            setButtonVisibility(ControlBarButtons.GO_LIVE, View.INVISIBLE);
            setButtonVisibility(ControlBarButtons.SEEKBAR, View.VISIBLE);
            setButtonVisibility(ControlBarButtons.TOTAL_TIME, View.VISIBLE);
        } else {
            setButtonVisibility(ControlBarButtons.GO_LIVE, View.VISIBLE);
            setButtonVisibility(ControlBarButtons.SEEKBAR, View.INVISIBLE);
            setButtonVisibility(ControlBarButtons.TOTAL_TIME, View.INVISIBLE);
        }

        setButtonVisibility(ControlBarButtons.PLAY, View.VISIBLE);
    }

    protected void setPlaying(boolean playing) {
        this.playing = playing;
        updateButtonImages();
    }

    protected void setSeekProgress(int progress) {
        SeekBarUI seekBar = ((SeekBarUI) buttonViews[ControlBarButtons.SEEKBAR.ordinal()]);
        seekBar.setProgress(progress);
    }

    public void setVideoTime(long timeNow, long totalTime) {
        this.totalTime = totalTime;
        // A total of -1 or less means an unknown length, so only the current time is shown.
        // Otherwise the text takes the form current/total.
        if (totalTime <= -1) {
            ((TextView) buttonViews[ControlBarButtons.TOTAL_TIME.ordinal()]).setText(UtilityDateFunctions.getTimeString(timeNow));
        } else {
            String text = UtilityDateFunctions.getTimeString(timeNow) + "/" + UtilityDateFunctions.getTimeString(totalTime);
            ((TextView) buttonViews[ControlBarButtons.TOTAL_TIME.ordinal()]).setText(text);
        }
    }

    /**
     * Set the title name for the current video.
     * <p/>
     * Titles coming from the stream are only applied when auto title is on.
     *
     * @param description Title of the video from data feed.
     * @param fromProv    whether the title comes from the stream
     */
    public void setVideoTitle(String description, boolean fromProv) {
        // Titles from the stream apply only while autoTitle is on. Titles set directly are always
        // applied.
        if (autoTitle || !fromProv) {
            // Slice title if position on bottom
            if (titleBarPosition == TitleBarPosition.BOTTOM &&
                    description.length() > MAX_TITLE_LENGTH) {
                // Only the bottom position truncates, to 50 characters plus "...", so at most 53
                // characters are shown. A null description throws here when the position is
                // BOTTOM.
                description = description.substring(0, MAX_TITLE_LENGTH) + "...";
            }
            titleView.setText(description);
        }
    }

    private void initViews(Context context) {
        // Inflate layout
        this.context = context;
        // Inflated without a parent, so the root layout params from XML are dropped. The view is
        // attached later with addView.
        View inflatedView = LayoutInflater.from(context).inflate(R.layout.control_bar, null);

        // Set outer views
        controlBar = inflatedView.findViewById(R.id.controlBar);
        topBar = inflatedView.findViewById(R.id.topBarHolder);
        bottomBar = inflatedView.findViewById(R.id.bottomBarHolder);

        topBarBackground = inflatedView.findViewById(R.id.topBarBackground);
        bottomBarBackground = inflatedView.findViewById(R.id.bottomBarBackground);

        titleView = inflatedView.findViewById(R.id.videoTitle);

        // Create drawable array
        buttonIcons = new Drawable[ControlBarButtonIcons.values().length];
        buttonIcons[ControlBarButtonIcons.PLAY.ordinal()] = getResources().getDrawable(R.drawable.play);
        buttonIcons[ControlBarButtonIcons.PAUSE.ordinal()] = getResources().getDrawable(R.drawable.pause);
        buttonIcons[ControlBarButtonIcons.CC_ON.ordinal()] = getResources().getDrawable(R.drawable.captions_selected);
        buttonIcons[ControlBarButtonIcons.CC_OFF.ordinal()] = getResources().getDrawable(R.drawable.captions);
        buttonIcons[ControlBarButtonIcons.BITRATE.ordinal()] = getResources().getDrawable(R.drawable.settings);
        buttonIcons[ControlBarButtonIcons.BITRATE_ON.ordinal()] = getResources().getDrawable(R.drawable.settings_selected);
        buttonIcons[ControlBarButtonIcons.FULLSCREEN_ON.ordinal()] = getResources().getDrawable(R.drawable.fullscreen);
        buttonIcons[ControlBarButtonIcons.FULLSCREEN_OFF.ordinal()] = getResources().getDrawable(R.drawable.fullscreen_none);
        // Seekbar drawables start as null so that updateButtonImages keeps the seek bar's own look
        // until a caller supplies one.
        buttonIcons[ControlBarButtonIcons.SEEKBAR_PROGRESS.ordinal()] = null;
        buttonIcons[ControlBarButtonIcons.SEEKBAR_THUMB.ordinal()] = null;

        // Map each control bar button to its view
        this.buttonViews = new View[ControlBarButtons.values().length];
        this.buttonViews[ControlBarButtons.PLAY.ordinal()] = inflatedView.findViewById(R.id.playToggle);
        this.buttonViews[ControlBarButtons.FULLSCREEN.ordinal()] = inflatedView.findViewById(R.id.fullscreenButton);
        this.buttonViews[ControlBarButtons.GO_LIVE.ordinal()] = inflatedView.findViewById(R.id.liveButton);
        this.buttonViews[ControlBarButtons.CC.ordinal()] = inflatedView.findViewById(R.id.closedCaptionButton);
        this.buttonViews[ControlBarButtons.CHANNEL_TITLE.ordinal()] = inflatedView.findViewById(R.id.channelTitle);
        this.buttonViews[ControlBarButtons.TOTAL_TIME.ordinal()] = inflatedView.findViewById(R.id.videoTime);
        this.buttonViews[ControlBarButtons.SEEKBAR.ordinal()] = inflatedView.findViewById(R.id.seekBar);

        buttonActive = new boolean[ControlBarButtons.values().length];
        for (int i = 0; i < buttonActive.length; i++) {
            buttonActive[i] = false;
        }
        // Fullscreen starts active, so the FULLSCREEN_ON icon is chosen first. All other buttons
        // start inactive.
        buttonActive[ControlBarButtons.FULLSCREEN.ordinal()] = true;

        autoTitle = true;
        autoHide = true;

        // The view is attached before the buttons are laid out, so layoutButtons works on params
        // already inside this layout.
        addView(inflatedView);

        ((SeekBarUI) this.buttonViews[ControlBarButtons.SEEKBAR.ordinal()]).setJalvilixSeekBarUIListener(this);

        // Setup our arrays used for button order
        leftButtons = new ArrayList<ControlBarButtons>();
        leftButtons.add(ControlBarButtons.PLAY);

        rightButtons = new ArrayList<ControlBarButtons>();
        rightButtons.add(ControlBarButtons.FULLSCREEN);
        rightButtons.add(ControlBarButtons.GO_LIVE);
        rightButtons.add(ControlBarButtons.CC);
        rightButtons.add(ControlBarButtons.CHANNEL_TITLE);
        rightButtons.add(ControlBarButtons.TOTAL_TIME);

        // MEDIA_ROUTE has no view yet, so it is skipped. Every mapped view, including the title
        // and time text, gets this click handler.
        for (ControlBarButtons button : ControlBarButtons.values()) {
            View v = this.buttonViews[button.ordinal()];
            if (v != null) {
                v.setOnClickListener(this);
                v.setVisibility(VISIBLE);
            }
        }
        // Runs once with the default order. Later calls repeat it whenever visibility or order
        // changes.
        layoutButtons();
    }

    /**
     * Set the indicator to be live or delayed.
     *
     * @param displayString String of text to provide indicator
     * @param color         Color of indicator
     */
    private void setLiveIndicator(String displayString, int color) {
        SpannableString text0 = new SpannableString(displayString);
        text0.setSpan(new StyleSpan(Typeface.BOLD), 0, text0.length(), 0);
        ((Button) buttonViews[ControlBarButtons.GO_LIVE.ordinal()]).setText(text0);
        ((Button) buttonViews[ControlBarButtons.GO_LIVE.ordinal()]).setTextColor(color);
    }

    /**
     * Based on button array, place buttons in right or left fields.
     */
    private void layoutButtons() {
        View prevView = null;
        // Layout and reset right buttons first
        for (Iterator<ControlBarButtons> iter = rightButtons.iterator(); iter.hasNext(); ) {
            ControlBarButtons button = iter.next();
            // Every listed button must have a mapped view; a null entry, such as MEDIA_ROUTE
            // before it is created, throws here.
            View nextView = buttonViews[button.ordinal()];
            // Views that are not VISIBLE are left with their old rules. A hidden view never
            // becomes a chain anchor, so the next visible one takes its place.
            if (nextView.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nextView
                        .getLayoutParams();

                // Reset any layout
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

                // Clear any right-of sibling rule
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                params.leftMargin = 0;
                // The dimension in pixels is divided by density, which gives a value in dp units
                // that is then used as pixels.
                params.rightMargin = (int) (getResources().getDimension(
                        R.dimen.control_bar_margin_between_views) / getResources()
                        .getDisplayMetrics().density);

                // Set for the first associated view with right side of bar
                if (prevView == null) {
                    params.addRule(RelativeLayout.LEFT_OF, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    params.rightMargin = (int) (getResources().getDimension(
                            R.dimen.control_bar_margin_between_corner) / getResources()
                            .getDisplayMetrics().density);
                } else {
                    // Relies on each view having a distinct id from the layout. A view without an
                    // id anchors to nothing.
                    params.addRule(RelativeLayout.LEFT_OF, prevView.getId());
                }

                nextView.setLayoutParams(params);
                nextView.requestLayout();
                prevView = nextView;
            }
        }

        // Reset variable
        prevView = null;
        // Layout and reset left buttons after to ensure any changed here don't
        // interfere with above
        for (Iterator<ControlBarButtons> iter = leftButtons.iterator(); iter.hasNext(); ) {
            ControlBarButtons button = iter.next();
            View nextView = buttonViews[button.ordinal()];
            if (nextView.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nextView
                        .getLayoutParams();

                // Reset any layout
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

                // Clear any left-of sibling rule
                params.addRule(RelativeLayout.LEFT_OF, 0);
                params.rightMargin = 0;
                params.leftMargin = (int) (getResources().getDimension(
                        R.dimen.control_bar_margin_between_views) / getResources()
                        .getDisplayMetrics().density);

                // Set for the first associated view with left side of bar
                if (prevView == null) {
                    params.addRule(RelativeLayout.RIGHT_OF, 0);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    params.leftMargin = (int) (getResources().getDimension(
                            R.dimen.control_bar_margin_between_corner) / getResources()
                            .getDisplayMetrics().density);
                } else {
                    params.addRule(RelativeLayout.RIGHT_OF, prevView.getId());
                }

                nextView.setLayoutParams(params);
                nextView.requestLayout();
                prevView = nextView;
            }
        }
        // Asks the container to lay out again after all child params change, so the chains resolve
        // together.
        controlBar.requestLayout();
    }

    /**
     * Update images for the player
     */
    private void updateButtonImages() {
        // The play button shows the pause icon while playing and the play icon otherwise.
        if (playing) {
            ((ImageButton) buttonViews[ControlBarButtons.PLAY.ordinal()])
                    .setImageDrawable(buttonIcons[ControlBarButtonIcons.PAUSE.ordinal()]);
        } else {
            ((ImageButton) buttonViews[ControlBarButtons.PLAY.ordinal()])
                    .setImageDrawable(buttonIcons[ControlBarButtonIcons.PLAY.ordinal()]);
        }

        if (buttonActive[ControlBarButtons.CC.ordinal()]) {
            ((ImageButton) buttonViews[ControlBarButtons.CC.ordinal()])
                    .setImageDrawable(buttonIcons[ControlBarButtonIcons.CC_ON.ordinal()]);
        } else {
            ((ImageButton) buttonViews[ControlBarButtons.CC.ordinal()])
                    .setImageDrawable(buttonIcons[ControlBarButtonIcons.CC_OFF.ordinal()]);
        }

        if (buttonActive[ControlBarButtons.FULLSCREEN.ordinal()]) {
            ((ImageButton) buttonViews[ControlBarButtons.FULLSCREEN.ordinal()])
                    .setImageDrawable(buttonIcons[ControlBarButtonIcons.FULLSCREEN_ON.ordinal()]);
        } else {
            ((ImageButton) buttonViews[ControlBarButtons.FULLSCREEN.ordinal()])
                    .setImageDrawable(buttonIcons[ControlBarButtonIcons.FULLSCREEN_OFF.ordinal()]);
        }

        // SEEKBAR
        SeekBarUI seekBarUI = (SeekBarUI) buttonViews[ControlBarButtons.SEEKBAR
                .ordinal()];
        // Null entries leave the seek bar drawables unchanged, so a custom drawable cannot be
        // cleared back to the default by setting null.
        if (buttonIcons[ControlBarButtonIcons.SEEKBAR_PROGRESS.ordinal()] != null) {
            seekBarUI
                    .setProgressDrawable(buttonIcons[ControlBarButtonIcons.SEEKBAR_PROGRESS.ordinal()]);
        }
        if (buttonIcons[ControlBarButtonIcons.SEEKBAR_THUMB.ordinal()] != null) {
            seekBarUI.setThumbDrawable(buttonIcons[ControlBarButtonIcons.SEEKBAR_THUMB.ordinal()]);
        }
    }

    private void notifyCallback(UIEvent event, Bundle args) {
        // A null event means the click matched no mapped action. In that case nothing is sent.
        if (event == null) return;
        if (callback != null) {
            callback.onUIEvent(event, args);
        }
    }

    protected MediaRouteButton getMediaRouteButton() {
        // Created lazily on first request. Later calls return the same instance, or the one given
        // to setMediaRouteButton.
        MediaRouteButton routeButton = (MediaRouteButton) buttonViews[ControlBarButtons.MEDIA_ROUTE
                .ordinal()];

        if (routeButton == null) {
            routeButton = new MediaRouteButton(context);
            RelativeLayout.LayoutParams relParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relParams.topMargin = 10;
            relParams.rightMargin = 10;
            relParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            relParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            routeButton.setLayoutParams(relParams);
            // Starts hidden. It is attached to the top bar's top-right corner, outside the button
            // chains, so layoutButtons never places it.
            routeButton.setVisibility(INVISIBLE);
            routeButton.setBackgroundColor(Color.WHITE);
            topBar.addView(routeButton);
            buttonViews[ControlBarButtons.MEDIA_ROUTE.ordinal()] = routeButton;
        }
        return routeButton;
    }

    public void setMediaRouteButton(MediaRouteButton routeButton) {
        // Only replaces the mapping. The given button is not added to any layout and gets no click
        // listener here.
        buttonViews[ControlBarButtons.MEDIA_ROUTE.ordinal()] = routeButton;
    }
}
