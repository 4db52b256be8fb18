package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.util.InteractionListener;
import com.jalvilix.androidsdk.util.UICallback;

import java.util.ArrayList;

/**
 * User-interface component for the media player.
 * <p>
 * It contains the video surface view, progress bar, Closed Caption view, and playback control bar.  See the class
 * documentation for those subcomponents to get a detailed list of features and available APIs for each.
 **/
public class JalvilixPlayerUI extends RelativeLayout {

    /**
     * Closed Caption API, providing access to all closed caption-related functions for the media player.
     */
    public CCAPI cc = new CCAPI();

    /**
     * The Closed Caption API, providing access to all closed caption-related functions for the media player.
     */
    public class CCAPI {
        /** Passes the given position to the closed caption view's position lookup. */
        public void getClosedCaptionPosition(float x, float y) {
            ccUI.getClosedCaptionPosition(x, y);
        }

        /**
         * Gets the closed caption text container's left x position on screen.
         * @return The closed caption text container's left x position. */
        public float getClosedCaptionX()                            { return ccUI.getClosedCaptionX(); }

        /**
         * Sets the closed caption text container's left x position on screen.
         * <p>
         * @param xPosition The closed caption text container's left x position.
         */
        public void setClosedCaptionX(float xPosition)              { ccUI.setClosedCaptionX(xPosition);}

        /**
         * Gets the closed caption text container's top y position on screen.
         * @return The closed caption text container's top y position. */
        public float getClosedCaptionY()                            { return ccUI.getClosedCaptionY(); }

        /**
         * Sets the closed caption text container's top y position on screen.
         * <p>
         * @param yPosition The closed caption text container's top y position.
         */
        public void setClosedCaptionY(float yPosition)              { ccUI.setClosedCaptionY(yPosition);}

        /**
         * Sets the closed caption text container's background color.
         *
         * @param color Color string to use.
         */
        public void setClosedCaptionBackgroundColor(final String color) { ccUI.setClosedCaptionBackgroundColor(color);}

        /**
         * Sets the closed caption text container's background opacity/alpha level.
         * @param alpha Opacity value of the background.
         */
        public void setClosedCaptionBackgroundOpacity(int alpha) { ccUI.setClosedCaptionBackgroundOpacity(alpha);}

        /**
         * Sets the closed caption text edge style.
         * @param edgeType ClosedCaptionEdgeType edge style to use.
         * @param color The secondary color to use with the edge type.
         */
        public void setClosedCaptionEdgeStyle(ClosedCaptionEdgeType edgeType, String color) {
            ccUI.setClosedCaptionEdgeStyle(edgeType, color);
        }


        /**
         * Sets the closed caption text highlight color.
         *
         * @param color Color string to use.
         */
        public void setClosedCaptionHighlightColor(final String color) { ccUI.setClosedCaptionHighlightColor(color);}

        /**
         * Sets the closed caption text highlight opacity/alpha level.
         * @param alpha Opacity value of the highlight.
         */
        public void setClosedCaptionHighlightOpacity(int alpha) { ccUI.setClosedCaptionHighlightOpacity(alpha);}

        /**
         * Sets the closed caption text color.
         *
         * @param color Color string to use.
         */
        public void setClosedCaptionTextColor(final String color) { ccUI.setClosedCaptionTextColor(color);}

        /**
         * Sets the closed caption text opacity/alpha level.
         * @param alpha Opacity value of the text.
         */
        public void setClosedCaptionTextOpacity(int alpha) { ccUI.setClosedCaptionTextOpacity(alpha);}

        /**
         * Sets the closed caption text font size.
         * @param size Font size to use.
         */
        public void setClosedCaptionTextSize(int size) { ccUI.setClosedCaptionTextSize(size); }

        /**
         * Sets the closed caption text type face (font).
         * @param typeface the closed caption text type face (font).
         */
        public void setClosedCaptionTypeFace(Typeface typeface) {
            ccUI.setClosedCaptionTypeFace(typeface);
        }

        /**
         * Sets closed caption visibility on the screen.
         * @param visibility Visibility to use (typically {@link View#VISIBLE} or {@link View#INVISIBLE}).
         */
        public void setClosedCaptionVisibitility(int visibility) { ccUI.setClosedCaptionVisibitility(visibility);}

        // Package-level APIs
        protected void clearCaptions() { ccUI.clearCaptions(); }
        /**
         * Package-level caption entry points used by the player itself; each one forwards straight
         * to the caption view built in initViews.
         */
        protected boolean isCaptionVisible() { return ccUI.isCaptionVisible(); }
        protected void setCaptionText(String text) { ccUI.displayText(text);}
        protected void setCaptionData(byte[] data) { ccUI.displayData(data);}
        /**
         * The enabled state comes from the caption view's refreshVisibilityChecked, so asking for
         * it may also refresh that view's visibility.
         */
        protected boolean isCaptionEnabled() { return ccUI.refreshVisibilityChecked(); }
    }

    /**
     * Playback Controls, or the Control Bar API, offers access to all settings for the control bar.
     */
    public ControlBarAPI controlBar = new ControlBarAPI();

    /** The Playback Controls/Control Bar API, with access to all settings for the control bar. */
    public class ControlBarAPI {
        /**
         * Gets the bottom portion of the control bar.
         * @return The bottom control bar view.
         */
        public View getBottomView() { return controlBarUI.getBottomView(); }

        /**
         * Gets the top portion of the control bar.
         * @return The top control bar view.
         */
        public View getTopView() { return controlBarUI.getTopView(); }

        /**
         * Indicates if a button is currently active or disabled.
         * @param button {@link ControlBarButtons} button to check.
         * @return True if button is currently active.
         */
        public boolean isButtonActive(ControlBarButtons button) { return controlBarUI.isButtonActive(button); }

        /**
         * Turns on/off automatic parsing of the title-bar into separate channel name/stream title.
         * @param autoTitle Boolean flag indicating if auto-title is on.
         */
        public void setAutoTitle(boolean autoTitle) { controlBarUI.setAutoTitle(autoTitle); }

        /**
         * Sets the background color of the controlbar.
         *
         * @param color     The background color to set.
         * @param drawAlpha The transparency level of the background.
         */
        public void setBackgroundColor(final String color, final float drawAlpha) {
            controlBarUI.setBackgroundColor(color, drawAlpha);
        }

        /**
         * Enables or disables one of the prebuilt control bar buttons.
         * @param button {@link ControlBarButtons} button to enable or disable.
         * @param enable Boolean flag indicating if the button should be enabled
         *               or disabled.
         */
        public void setButtonActive(ControlBarButtons button, boolean enable) {
            controlBarUI.setButtonActive(button, enable);
        }

        /**
         * Updates the icon for a prebuilt control bar button.
         * @param icon {@link ControlBarButtonIcons} enum that describes the icon being set.
         */
        public void setButtonIcon(ControlBarButtonIcons icon, Drawable drawable) {
            controlBarUI.setButtonIcon(icon, drawable);
        }

        /**
         * Sets the button ordering that will be displayed in the control bar.
         *
         * @param topLeft    Buttons for the left side.
         * @param topRight   Buttons for the right side.
         */
        public void setButtonOrder(ArrayList topLeft,
                                   ArrayList topRight) {
            controlBarUI.setButtonOrder(topLeft, topRight);
        }

        /**
         * Sets text color for a built-in button.
         * @param button {@link ControlBarButtons} button to set the color of.
         * @param color Color of the button text.
         * @return Result reported by the control bar.
         * @see #setButtonIcon(ControlBarButtonIcons, Drawable)
         */
        public boolean setButtonTextColor(ControlBarButtons button, final String color) {
            return controlBarUI.setButtonTextColor(button, color);
        }

        /**
         * Sets the visibility of a specific control bar button.
         * @param controlBarButton {@link ControlBarButtons} reference to the button to set the visibility.
         * @param visibility Visibility to set the button to.  Pass in one of the
         *               standard Android View Visibility states such as VISIBLE, INVISIBLE, etc.
         * @see View#VISIBLE, View#INVISIBLE, etc.
         */
        public void setButtonVisibility(ControlBarButtons controlBarButton, int visibility) {
            controlBarUI.setButtonVisibility(controlBarButton, visibility);
        }

        /**
         * Sets or updates the channel name in the channel title bar of the control bar.
         *
         * @param title Channel name to set in the channel title bar.
         * @see #setVideoTitle(String, boolean)
         */
        public void setChannelTitle(String title) { controlBarUI.setChannelTitle(title); }

        /**
         * Listener for information about the control bar.
         */
        public void setInteractionListener(InteractionListener interactionListener) {
            controlBarUI.setInteractionListener(interactionListener);
        }

        /**
         * Sets the text and color of the "Live" indicator.
         * @param liveText Text to display during live video.
         * @param liveColor Text color to display for liveText.
         * @param nonLiveText Text to display when not live.
         * @param nonLiveColor Text color to display for nonLiveText.
         */
        public void setLiveIndicatorSettings(String liveText,
                                             String liveColor,
                                             String nonLiveText,
                                             String nonLiveColor) {
            controlBarUI.setLiveIndicatorSettings(liveText, liveColor, nonLiveText, nonLiveColor);
        }

        /**
         * Unlike the other setters, the text color arrives as a string while the background color
         * arrives as an int, and both go to the control bar unchanged.
         */
        public void setTitleTextStyle(String textColor, int backgroundColor) {
            controlBarUI.setTitleTextStyle(textColor, backgroundColor);
        }

        /**
         * Updates the time shown by the controlbar.
         *
         * @param currentTime Current playback time.
         * @param totalTime Total video time.
         */
        public void setVideoTime(long currentTime, long totalTime) {
            controlBarUI.setVideoTime(currentTime, totalTime);
        }

        /**
         * Sets or updates the stream title in the control bar.
         *
         * @param title Stream title to set.
         * @param checkIfContainsSeparator Boolean flag passed on to the control bar along with the title.
         * @see #setChannelTitle(String)
         */
        public void setVideoTitle(String title, boolean checkIfContainsSeparator) {
            controlBarUI.setVideoTitle(title, checkIfContainsSeparator);
        }

        /**
         * Sets the video title position.
         *
         * @param position Enum of either Bottom or Top.
         */
        public void setVideoTitlePosition(TitleBarPosition position) {
            controlBarUI.setVideoTitlePosition(position);
        }


        // ---- Package-level APIs ----
        protected boolean isAutoHide() { return controlBarUI.getAutoHide(); }
        /**
         * These setters are public even though they sit in the package-level block; only the
         * getters next to them are protected.
         */
        public void setAutoHide(boolean autoHide) { controlBarUI.setAutoHide(autoHide); }

        protected int getHideTimeoutDur() { return controlBarUI.getHideTimeoutDur(); }

        public void setHideTimeoutDur(int valInMs) {
            controlBarUI.setHideTimeoutDur(valInMs);
        }

        protected MediaRouteButton getMediaRouteButton() { return controlBarUI.getMediaRouteButton(); }

        public void setMediaRouteButton(MediaRouteButton mediaRouteButton) {
            controlBarUI.setMediaRouteButton(mediaRouteButton);
        }

        private boolean delayedLive = false;

        /**
         * This returns the delayed-live flag stored by the last call to setDelayedLive.
         */
        protected boolean isDelayedLive() { return delayedLive; }

        protected void setAdMarkers(double[] markers) {
            controlBarUI.setAdMarkers(markers);
        }

        protected void setDelayedLive(boolean delayedLive) {
            this.delayedLive = delayedLive;
            controlBarUI.setDelayedLive(delayedLive);
        }

        protected void setPlaybackMode(JalvilixControlBarUI.Mode mode) { controlBarUI.setPlaybackMode(mode); }

        protected void setPlaying(boolean play) { controlBarUI.setPlaying(play); }

        protected void setSeekProgress(int progress) { controlBarUI.setSeekProgress(progress); }
    }

    /**
     * Player access, e.g., setting the logo, debug messages, dialogs, and so on.
     */
    public PlayerAPI player = new PlayerAPI();

    /**
     * The Player API, which provides access to the base player for setting the logo, debug messages, dialogs,
     * and so on.
     */
    public class PlayerAPI {
        /**
         * Adds a debug message to the list of debug messages.
         * @param msg Debug message to display.
         * @see #toggleDebugMenu() which displays all debug messages.
         */
        public void addDebugMessage(final String msg) { videoUI.addDebugMessage(msg); }

        /**
         * Gets the height in pixels of the video view.
         */
        public final int getHeightVideo()                   { return videoUI.getHeight(); }

        /**
         * Gets the width in pixels of the video view.
         */
        public final int getWidthVideo()                    { return videoUI.getWidth(); }

        /**
         * Enables or disables the ability to go fullscreen while an ad is playing.
         * @param enabled True to allow ads to be fullscreened, otherwise false.
         */
        public void setAdFullScreenButtonEnabled(boolean enabled) {
            videoUI.setAdFullScreenButtonEnabled(enabled);
        }


        /**
         * Sets the visibility of the ad fullscreen button in the video view.
         * @param visibility Visibility to set the button to. Pass in one of the
         *               standard Android View Visibility states such as VISIBLE, INVISIBLE, etc.
         * @see View#VISIBLE, View#INVISIBLE, etc.
         */
        public void setAdFullScreenButtonVisibility(int visibility) {
            videoUI.setAdFullScreenButtonVisibility(visibility);
        }

        /**
         * Sets the channel logo picture displayed by the player.
         *
         * @param logoBmp  Channel logo bitmap image.
         * @param position LogoPosition value to set.
         * @param scale    Scale to apply to the logo.
         */
        public void setChannelLogo(Bitmap logoBmp, LogoPosition position, float scale) {
            videoUI.setChannelLogo(logoBmp, position, scale);
        }

        /**
         * Sets the visibility of the channel logo view.  Hides or shows the logo.
         * @param visibility Visibility to set the channel logo to.
         * @see View#VISIBLE, View#INVISIBLE
         */
        public void setChannelLogoVisibility(int visibility) { videoUI.setChannelLogoVisibility(visibility); }

        /**
         * Sets the maximum number of debug message to display.
         *
         * @param maxNumDebugMessages Maximum number of debug messages to display.
         * @see #toggleDebugMenu()
         */
        public void setMaxNumDebugMessages(int maxNumDebugMessages) {
            videoUI.setMaxNumDebugMessages(maxNumDebugMessages);
        }

        /**
         * Updates one of the overlay button icons.
         *
         * @param overlayButton {@link OverlayButtonTypes} button to set the icon for.
         * @param buttonIcon    Drawable of the button's icon.
         */
        public void setOverlayButtonIcon(OverlayButtonTypes overlayButton, Drawable buttonIcon) {
            videoUI.setOverlayButtonIcon(overlayButton, buttonIcon);
        }

        /**
         * Sets the icon for the progress bar.
         * @param progressDrawable Drawable of the icon to set.
         */
        public void setProgressBarIcon(Drawable progressDrawable) {
            videoUI.setProgressBarIcon(progressDrawable);
        }

        /**
         * Sets the height and width in pixels of the surface view
         * @param width Width of the surface view in pixels
         * @param height Height of the surface view in pixels
         */
        public void setVideoViewSize(int width, int height) { videoUI.setVideoViewSize(width, height); }

        /**
         * Shows a dialog box on the player.
         *
         * @param message       Prompt to display in body of the dialog box.
         * @param okButtonText  OK button label to apply.
         * @param userCallbacks Bundle passed along with the dialog.
         */
        public void showMessageDialog(final String message,
                                      final String okButtonText,
                                      Bundle userCallbacks) {
            videoUI.showMessageDialog(message, okButtonText, userCallbacks);
        }

        /**
         * Shows a Yes/No dialog box on the player.
         * @param message Prompt to display in body of the dialog box.
         * @param userCallbacks Bundle passed along with the dialog.
         */
        public void showYesNoDialog(final String message, Bundle userCallbacks) {
            videoUI.showYesNoDialog(message, userCallbacks);
        }

        /** Toggles the player's debug menu on the player overlay. */
        public void toggleDebugMenu() {
            videoUI.toggleDebugMenu();
        }


        // --------------
        // Package-level APIs --- Not for external use
        // --------------
        protected JalvilixSurfaceView getSurfaceView() {
            return videoUI.getSurfaceView();
        }

        /**
         * Each package-level call below forwards to a video view method with a different name:
         * resumeVideo calls hideDelayed, showOverlay calls hideProgressBar, hideOverlay calls
         * setSurfaceBlack, toggleOverlay calls showProgressBar.
         */
        protected void resumeVideo() { videoUI.hideDelayed(); }

        protected void showOverlay() { videoUI.hideProgressBar(); }

        protected boolean isOverlayButtonShown(OverlayButtonTypes button) {
            // The overlay state is read through isOverlayButtonType, and it is set through
            // showOverlayButton, which takes a visibility value rather than a flag.
            return videoUI.isOverlayButtonType(button);
        }

        protected void setOverlayButtonVisibility(OverlayButtonTypes button, int visibility) {
            videoUI.showOverlayButton(button, visibility);
        }

        protected void hideOverlay() { videoUI.setSurfaceBlack(); }

        protected void toggleOverlay() { videoUI.showProgressBar(); }

        /**
         * The ad flag is passed to setFullScreenIcon, so the icon the video view shows depends on
         * whether an ad is active.
         */
        protected void setAdActive(boolean isAdActive) { videoUI.setFullScreenIcon(isAdActive); }
    }

    /**
     * Top and bottom title bar position.
     */
    public enum TitleBarPosition {
        /** Title bar on the bottom of the screen. */
        BOTTOM,
        /** Title bar on the top of the screen. */
        TOP
    }

    /** Identifier for each of the control bar's built-in buttons. */
    public enum ControlBarButtons {
        /** CC (Closed Caption) On/Off button. */
        CC,
        /** Channel title bar. */
        CHANNEL_TITLE,
        /** Fullscreen On/Off button. */
        FULLSCREEN,
        /** "Live" button. */
        GO_LIVE,
        /** Playback Play/Pause button. */
        PLAY,
        /** Seek time bar. */
        SEEKBAR,
        /** "Total Time" label. */
        TOTAL_TIME,
        /** Media route button. */
        MEDIA_ROUTE
    }

    /** Button icon identifiers. */
    public enum ControlBarButtonIcons {
        /**
         * These constants are the keys for setButtonIcon; each one names a single icon state, such
         * as CC_ON or CC_OFF.
         */
        BITRATE,
        BITRATE_ON,
        CC_OFF,
        CC_ON,
        FULLSCREEN_OFF,
        FULLSCREEN_ON,
        PAUSE,
        PLAY,
        SEEKBAR_PROGRESS,
        SEEKBAR_THUMB
    }

    /** Identifiers for each of the video view's overlay buttons. */
    public enum OverlayButtonTypes {
        PLAY, PAUSE, ERROR
    }

    /** Logo placement positions on the player. */
    public enum LogoPosition      { BOTTOM_LEFT, BOTTOM_RIGHT, TOP_LEFT, TOP_RIGHT }

    /* Closed Captions properties. */
    /** Style options for the Closed Caption text edge. */
    public enum ClosedCaptionEdgeType { NONE, DROP_SHADOW, UNIFORM }

    /**
     * All four stay null until initViews runs in the constructor; every API call above
     * dereferences them with no null check.
     */
    protected JalvilixControlBarUI controlBarUI     = null;
    protected JalvilixCCUI ccUI                     = null;
    protected JalvilixVideoUI videoUI               = null;
    protected JalvilixVpaidView vpaidView           = null;

    public JalvilixPlayerUI(Context context) {
        super(context);
        initViews(context);
    }

    public JalvilixPlayerUI(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public JalvilixPlayerUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Forwards the resume to the video and caption views only; the control bar does not take part.
     */
    public void onResume() {
        videoUI.onResume();
        ccUI.onResume();
    }

    /**
     * The same listener is handed to all three subviews, so one callback receives events from
     * video, captions and the control bar.
     */
    protected void setListener(UICallback listener) {
        videoUI.setListener(listener);
        ccUI.setListener(listener);
        controlBarUI.setListener(listener);
    }

    protected void resetViews() {
        videoUI.hideErrorText();
        controlBarUI.resetState();
        ccUI.resetCaptions();
    }

    private void initViews(Context context) {
        // The layout is inflated without a parent, and the child views are looked up in it before
        // it is added to this view.
        RelativeLayout mainLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.player_ui, null);

        videoUI = mainLayout.findViewById(R.id.jalvilixVideo);
        // Starts the debug history at 30 messages; setMaxNumDebugMessages can replace this value
        // later.
        videoUI.setMaxNumDebugMessages(30);

        controlBarUI = mainLayout.findViewById(R.id.jalvilixControlBar);

        ccUI = mainLayout.findViewById(R.id.jalvilixCC);

        // vpaidView is assigned here but none of the API classes above use it.
        vpaidView = mainLayout.findViewById(R.id.adVpaidView);

        addView(mainLayout);
    }

}
