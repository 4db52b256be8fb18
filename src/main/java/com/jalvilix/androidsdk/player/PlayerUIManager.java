/*
 * Bridges player events and the player's views: video events, internal SDK events and UI callbacks
 * arrive at the listener methods, which mostly translate them into UiMessage-coded messages posted
 * to a handler on the main looper, so view updates are requested from whatever thread the event
 * arrives on. The constructor takes the three views from a JalvilixPlayerUI, registers itself as
 * its listener, then creates the handler and the auto-hide task. Nearly every entry point first
 * checks isClosed() and only logs when closed. A caption-started flag and the last playhead
 * timestamps persist between events and are cleared by reset().
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jalvilix.androidsdk.data.SdkConstants.InternalEvent;
import com.jalvilix.androidsdk.data.SdkConstants.InternalEventListener;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UICallback;

/**
 * This UI Manager is an interface and controller for the UI that comprise the player.
 * The SDKs can rely on a single interface if they wish to maintain the same look and feel. If not,
 * they can customize the function that is called when a particular event is broadcast.
 * Modify the function that the "if" statement calls to do different things.
 *
 */
public class PlayerUIManager extends BaseComponent implements InternalEventListener, JalvilixGlobals.JalvilixVideoEventListener, UICallback {
    private static final String TAG = "PlayerUI Manager";

    Context context;
    JalvilixVideoUI videoUI;
    JalvilixControlBarUI controlBar;
    JalvilixCCUI ccUI;

    /**
     * Last "ts" value seen in a VIDEO_PLAYHEAD event, compared with the next one to decide whether
     * playback moved; set back to 0 by reset().
     */
    private long lastTs;
    /**
     * Latches on the first caption request after a reset so OnCCAvailable is posted once rather
     * than for every caption.
     */
    private boolean ccStarted = false;
    /**
     * Same role as lastTs for the "ots" key, which takes precedence over "ts" whenever present.
     */
    private long lastOts = 0;
    /**
     * Message codes for uiHandler, each sent as its ordinal in Message.what, so any code decoding
     * what must use this same enum, and adding or reordering constants changes the numbers.
     */
    protected enum UiMessage {
        HideSpinningWheel,
        ShowSpinningWheel,
        ClearCCText,
        HideAdFullScreenButton,
        HideBlackScreen,
        HideControlBar,
        NewCC,
        OnCCAvailable,
        SetAdMarkers,
        SetDelayedLive,
        SetIsPaused,
        SetMode,
        SetSeekProgress,
        SetStartPlaying,
        SetTitle,
        SetVODTimes,
        ShowAdFullScreenButton,
        ShowBlackScreen,
        ShowDialog,
        ShowYesNoDialog,
        UpdatePlayIcon,
        ResetComponent,
        UpdateUI,
        AddDebugMessage,
        SetIsOnError,
        CC_BUTTON_CLICK,
        FULLSCREEN_BUTTON_CLICK,
        ShowControlBar,
        SetVideoSize;

        /**
         * Compares a raw int such as Message.what with this constant's position, e.g.
         * SetTitle.matchesOrdinal(14) is true because SetTitle is the fifteenth constant.
         */
        public boolean matchesOrdinal( int ordinal ) {
            return this.ordinal() == ordinal;
        }
    }

    /**
     * One AutoHideTask instance for the manager's lifetime; reusing the same object is what lets
     * removeCallbacks in resetHideTimer cancel the previously queued run.
     */
    private Runnable hideTask;

    /**
     * Bound to the main looper, so messages and runnables posted here run on the UI thread
     * regardless of the caller's thread.
     */
    Handler uiHandler;

    public PlayerUIManager( Context context, JalvilixPlayerUI playerUI ) {
        this.context = context;
        videoUI = playerUI.videoUI;
        controlBar = playerUI.controlBarUI;
        ccUI = playerUI.ccUI;

        playerUI.setListener( this );

        initHandler();

        // Created last; resetHideTimer and onUIEvent rely on it being set.
        hideTask = new AutoHideTask( this );
    }

    private void initHandler() {
        uiHandler = new PlayerUiHandler( this, Looper.getMainLooper() );
    }

    /**
     * Reads the view's visibility on the calling thread; INVISIBLE and GONE both count as hidden.
     */
    final boolean isControlBarVisible() {
        return controlBar.getVisibility() == View.VISIBLE;
    }

    private void showControlBar() {
        // Unlike hideControlBarTest, no visibility or isClosed() check is made before posting.
        uiHandler.obtainMessage( UiMessage.ShowControlBar.ordinal( ) ).sendToTarget();
    }

    /**
     * This function resets the timer that tracks when the control bar was last interacted with.
     * If the control bar is set to autohide, it hides once the control bar's hide timeout has
     * passed since the last interaction.
     *
     */
    final void resetHideTimer() {
        // Removing first keeps at most one pending hide: e.g. with a 3000 ms timeout, interactions
        // at 0 ms and 2000 ms hide the bar at 5000 ms, not 3000 ms.
        uiHandler.removeCallbacks( hideTask );
        uiHandler.postDelayed( hideTask, controlBar.getHideTimeoutDur() );
    }

    protected void onCaptionText( String captionText ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }
    }

    protected void clearCCText() {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        uiHandler.obtainMessage( UiMessage.ClearCCText.ordinal( ) ).sendToTarget();
    }

    protected void hideAdFullScreenButton() {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        uiHandler.obtainMessage( UiMessage.HideAdFullScreenButton.ordinal( ) ).sendToTarget();
    }

    protected void hideBlackScreen() {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        uiHandler.obtainMessage( UiMessage.HideBlackScreen.ordinal( ) ).sendToTarget();
    }

    protected void hideControlBar() {
        // Ordinary hides carry isTest=false; only refreshControlBar(true) forwards true.
        hideControlBarTest( false );
    }

    private void hideControlBarTest(boolean isTest) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        // Skips posting when the bar is already hidden, so repeated hide requests do not queue
        // duplicate messages; the check reads the view now, not when the message is handled.
        if ( isControlBarVisible() ) {
            Bundle bundle = new Bundle();
            // Travels to the handler as Message.obj under the key "isTest".
            bundle.putBoolean( "isTest", isTest );

            uiHandler.obtainMessage( UiMessage.HideControlBar.ordinal( ), bundle ).sendToTarget();
        }
    }

    protected void hideSpinningWheel() {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        uiHandler.obtainMessage( UiMessage.HideSpinningWheel.ordinal( ) ).sendToTarget();
    }

    protected boolean isCCEnabled() {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return false;
        }

        // Answered synchronously from the caption view rather than through uiHandler.
        return ccUI.isCaptionVisible();
    }

    protected void showCCText( String ccString ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString( "text", ccString );

        uiHandler.obtainMessage( UiMessage.NewCC.ordinal( ), bundle ).sendToTarget();
    }

    protected void sendCC608( byte[] bytes ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        // 608 bytes go straight to ccUI on the caller's thread instead of via uiHandler, and are
        // dropped when captions are hidden or there is no caption view.
        if ( ccUI != null && ccUI.isCaptionVisible() ) {
            ccUI.displayData( bytes );
        }
    }

    protected void notifyCCAvailable() {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        uiHandler.obtainMessage( UiMessage.OnCCAvailable.ordinal( ) ).sendToTarget();
    }

    /**
     * Toggles the visibility of the control bar when it is set to autohide.
     *
     */
    protected void refreshControlBar() {
        // The no-argument form passes false, so any hide it triggers carries isTest=false.
        refreshControlBar( false );
    }

    protected void refreshControlBar(boolean isStarting) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        // Nothing happens when autohide is off; otherwise the bar flips, visible to hidden (with
        // isStarting as the test flag) or hidden to shown. The hide timer is not restarted here.
        if ( controlBar.getAutoHide() ) {
            if ( isControlBarVisible() ) {
                hideControlBarTest( isStarting );
            } else {
                showControlBar();
            }
        }
    }

    protected void setAdMarkers( double[] adList ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putDoubleArray( "markers", adList );

        uiHandler.obtainMessage( UiMessage.SetAdMarkers.ordinal( ), bundle ).sendToTarget();
    }

    protected void setDelayedLive( boolean isDelayed ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean( "liveDelayed", isDelayed );

        uiHandler.obtainMessage( UiMessage.SetDelayedLive.ordinal( ), bundle ).sendToTarget();
    }

    protected void setIsOnError( boolean isOnError ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean( "onError", isOnError );

        uiHandler.obtainMessage( UiMessage.SetIsOnError.ordinal( ), bundle ).sendToTarget();
    }

    protected void setIsPaused( boolean isPaused ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean( "isPaused", isPaused );

        uiHandler.obtainMessage( UiMessage.SetIsPaused.ordinal( ), bundle ).sendToTarget();
    }

    protected void setMode( JalvilixControlBarUI.Mode playingMode ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        Bundle bundle = new Bundle();
        // Mode is sent as its ordinal, so the handler must rebuild it from the same
        // JalvilixControlBarUI.Mode order.
        bundle.putInt( "mode", playingMode.ordinal() );

        uiHandler.obtainMessage( UiMessage.SetMode.ordinal( ), bundle ).sendToTarget();
    }


    /**
     * This function interacts with the seek bar in the control bar.
     *
     * @param progress As an integer, the percent completed.
     */
    protected void setSeekProgress( int progress ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        // Out-of-range values are dropped rather than clamped: 0 and 100 are posted, 101 posts
        // nothing.
        if ( progress < 0 || progress > 100 ) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putInt( "progress", progress );

        uiHandler.obtainMessage( UiMessage.SetSeekProgress.ordinal( ), bundle ).sendToTarget();
    }

    protected void setStartPlaying() {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        // Both messages go on the same queue from this thread, so the error clear is handled
        // before SetStartPlaying.
        setIsOnError( false );
        uiHandler.obtainMessage( UiMessage.SetStartPlaying.ordinal( ) ).sendToTarget();
    }

    /**
     * Updates the title TextView on the video view.
     *
     * @param title As a string, the title of the stream.
     */
    protected void setTitle( String title ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString( "title", title );

        uiHandler.obtainMessage( UiMessage.SetTitle.ordinal( ), bundle ).sendToTarget();
    }

    /**
     * Updates the current time text view in the control bar.
     *
     * @param currentMillis As a long, the current position in milliseconds.
     * @param totalMillis As a long, the total duration in milliseconds.
     */
    protected void setVodTimes( long currentMillis, long totalMillis ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        Bundle bundle = new Bundle();
        // Both values are milliseconds, stored under "current" and "duration".
        bundle.putLong( "current", currentMillis );
        bundle.putLong( "duration", totalMillis );

        uiHandler.obtainMessage( UiMessage.SetVODTimes.ordinal( ), bundle ).sendToTarget();
    }

    protected void showAdFullScreenButton() {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        uiHandler.obtainMessage( UiMessage.ShowAdFullScreenButton.ordinal( ) ).sendToTarget();
    }

    protected void showBlackScreen() {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        uiHandler.obtainMessage( UiMessage.ShowBlackScreen.ordinal( ) ).sendToTarget();
    }

    protected void showDialog( String message, String confirmation, Bundle data ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString( "message", message );
        bundle.putString( "buttonText", confirmation );
        // The caller's Bundle is nested unchanged under "bundle" next to the message and button
        // text.
        bundle.putBundle( "bundle", data );

        uiHandler.obtainMessage( UiMessage.ShowDialog.ordinal( ), bundle ).sendToTarget();
    }

    protected void showSpinningWheel() {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        uiHandler.obtainMessage( UiMessage.ShowSpinningWheel.ordinal( ) ).sendToTarget();
    }

    protected void showYesNoDialog( String message, Bundle data ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString( "message", message );
        bundle.putBundle( "bundle", data );

        uiHandler.obtainMessage( UiMessage.ShowYesNoDialog.ordinal( ), bundle ).sendToTarget();
    }

    protected void updatePlayIcon( boolean isPlaying ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean( "isPlaying", isPlaying );

        uiHandler.obtainMessage( UiMessage.UpdatePlayIcon.ordinal( ), bundle ).sendToTarget();
    }

    protected void updateUI( boolean isStarting, boolean curIsAd, boolean curIsVod ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putBoolean( "isStarting", isStarting );
        bundle.putBoolean( "isAd", curIsAd );
        bundle.putBoolean( "isVOD", curIsVod );

        uiHandler.obtainMessage( UiMessage.UpdateUI.ordinal( ), bundle ).sendToTarget();
    }

    protected void publishVideoViewTabbed() {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        // Published straight through JalvilixSDK on the calling thread, not via uiHandler.
        JalvilixSDK.publishVideoEvent( JalvilixGlobals.VideoEvent.VIDEOVIEW_TABBED, null );
    }

    @Override
    public void close() {
        // reset() runs before super.close() so its own isClosed() guard is evaluated first,
        // clearing the timestamps and caption flag and queuing ResetComponent.
        reset();

        super.close();

        // Due 100 ms later, so messages already queued with no delay, including the ResetComponent
        // just posted, run before this runnable.
        uiHandler.postDelayed( new ClearHandlerRunnable( this ), 100 );

        // uiHandler is kept because the delayed runnable still has to run on it.
        context = null;
    }

    @Override
    public void reset() {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        // After this the next caption re-posts OnCCAvailable and any nonzero playhead timestamp
        // counts as a change.
        ccStarted = false;
        lastTs = 0;
        lastOts = 0;

        uiHandler.obtainMessage( UiMessage.ResetComponent.ordinal( ) ).sendToTarget();
    }

    /**
     * This should be called by the UI when an event occurs. This includes responding to when the
     * user takes an action, like showing and hiding UI, or changing the offset using the seekbar.
     * Most of them should result in SDK Internal Events, mostly for communication between
     * managers.
     *
     * @param eventType By using the UI Callback events, we can condense <b>every</b> interaction
     *                 the player will have with the UI down to just a handful.
     *
     * @param info All information associated with the event is contained in this bundle.
     */
    @Override
    public void onUIEvent( UICallback.UIEvent eventType, Bundle info ) {
        if ( isClosed()) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return;
        }

        // The play button always toggles play/pause; the overlay button does so only while its
        // type is PLAY, and other overlay types are ignored here.
        if ( eventType == UICallback.UIEvent.PLAY_BUTTON_CLICK ) {
            JalvilixSDK.publishInternalEvent( InternalEvent.REQUEST_TOGGLE_PP,null );
        } else if ( eventType == UICallback.UIEvent.VIDEO_VIEW_CLICK ) {
            publishVideoViewTabbed();
        } else if ( eventType == UICallback.UIEvent.OVERLAY_BUTTON_CLICK ) {
            if ( videoUI.isOverlayButtonType( JalvilixPlayerUI.OverlayButtonTypes.PLAY ) ) {
                JalvilixSDK.publishInternalEvent( InternalEvent.REQUEST_TOGGLE_PP,null );

            }
        } else if ( eventType == UICallback.UIEvent.CC_BUTTON_CLICK ) {
            // info is wrapped under "bundle" and handled on the main thread via the
            // CC_BUTTON_CLICK message rather than here.
            Bundle bundle = new Bundle();
            bundle.putBundle( "bundle", info );
            uiHandler.obtainMessage( UiMessage.CC_BUTTON_CLICK.ordinal( ), bundle ).sendToTarget();
        } else if ( eventType == UICallback.UIEvent.CC_SETTINGS_OPEN ) {
            // Opened directly on the caller's thread.
            ccUI.showSettings();
        } else if ( eventType == UICallback.UIEvent.SEEK_REQUEST ) {
            JalvilixSDK.publishInternalEvent( InternalEvent.REQUEST_SEEK, info );
        } else if ( eventType == UICallback.UIEvent.FULLSCREEN_BUTTON_CLICK ) {
            uiHandler.obtainMessage( UiMessage.FULLSCREEN_BUTTON_CLICK.ordinal( ), null ).sendToTarget();
        } else if ( eventType == UICallback.UIEvent.GO_LIVE_REQUEST ) {
            JalvilixSDK.publishInternalEvent( InternalEvent.REQUEST_GO_LIVE, info );
        } else if ( eventType == UICallback.UIEvent.DIALOG_DISMISSED ){
            JalvilixSDK.publishInternalEvent( InternalEvent.EVENT_DIALOG_DISMISSED, info );
        } else if ( eventType == UICallback.UIEvent.SET_BITRATE_REQUEST ) {
            // info must be non-null here; getInt yields 0 when "bitrate" is absent.
            AnvtLog.d( TAG, "Bitrate set to " + info.getInt( "bitrate" ) );
            JalvilixSDK.publishInternalEvent( InternalEvent.SET_BITRATE, info );
        } else if ( eventType == UICallback.UIEvent.SWIPE ) {
            JalvilixSDK.publishVideoEvent( JalvilixGlobals.VideoEvent.VIDEOVIEW_SWIPED, info );
        }

        // Every UI event, including ones no branch matches, restarts the auto-hide countdown.
        resetHideTimer();
    }

    /**
     * This gets a call every time a video event is broadcast. Just do whatever needs to be done
     * to have the look that you want.
     *
     * @param videoEventType The type of event that was published.
     * @param info Whatever other information was published with the event.
     *
     * @return Always false.
     */
    @Override
    public boolean onVideoEvent( JalvilixGlobals.VideoEvent videoEventType, Bundle info ) {
        if ( isClosed() ) {
            AnvtLog.e( TAG, getClass() + " is called after being closed." );
            return false;
        }

        if ( videoEventType == JalvilixGlobals.VideoEvent.VIDEO_PREPARED ) {
            // A freshly prepared video starts not delayed and with captions cleared.
            setDelayedLive( false );
            clearCCText();
        } else if ( videoEventType == JalvilixGlobals.VideoEvent.VIDEO_PAUSED ) {
            // Pausing marks live playback as delayed; VIDEO_PREPARED and REQUEST_GO_LIVE clear
            // that again.
            setDelayedLive( true );
            setIsPaused( true );
        } else if ( videoEventType == JalvilixGlobals.VideoEvent.VIDEO_STARTED ) {
            // Queues UpdateUI, SetIsPaused and SetMode in that order; curIsVod true selects VOD,
            // otherwise LIVE, and a missing key reads as false, so such a start is treated as
            // live.
            updateUI( true, info.getBoolean( "curIsAd" ), info.getBoolean( "curIsVod" ) );
            setIsPaused( false );
            setMode( info.getBoolean( "curIsVod" ) ? JalvilixControlBarUI.Mode.VOD : JalvilixControlBarUI.Mode.LIVE );
        } else if ( videoEventType == JalvilixGlobals.VideoEvent.VIDEO_RESUMED ) {
            setIsPaused( false );
        } else if ( videoEventType == JalvilixGlobals.VideoEvent.VIDEO_ENDED ) {
            // End of playback empties the title, blacks the screen, hides the bar and spinner,
            // turns the play icon off and clears captions.
            setTitle( "" );
            showBlackScreen();
            hideControlBar();
            hideSpinningWheel();
            updatePlayIcon( false );
            clearCCText();

            // The ad full-screen button is hidden only when the item that ended was an ad.
            if ( info.getBoolean( "curIsAd" ) ) {
                hideAdFullScreenButton();
            }
        } else if ( videoEventType == JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR ) {
            // A retryable error leaves the error state alone; SetIsOnError is posted only when
            // canRetry is false or missing.
            if ( !info.getBoolean( "canRetry" ) ) {
                setIsOnError( true );
            }
        } else if ( videoEventType == JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_STARTED ) {
            showSpinningWheel();
        } else if ( videoEventType == JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_COMPLETED ) {
            updateUI( true, info.getBoolean( "curIsAd" ), info.getBoolean( "curIsVod" ) );
        } else if ( videoEventType == JalvilixGlobals.VideoEvent.STREAMINFO_ADPOD_LIST ) {
            // getDoubleArray yields null when "adlist" is absent, and that null is posted as is.
            setAdMarkers( info.getDoubleArray( "adlist" ) );
        } else if ( videoEventType == JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED ) {
            updateUI( true, true, info.getBoolean( "curIsVod" ) );
        } else if ( videoEventType == JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED ) {
            updateUI( true, false, info.getBoolean( "curIsVod" ) );
        } else if ( videoEventType == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD ) {
            // A changed timestamp means playback is progressing, so the spinner can go
            if ( info.containsKey( "ots" ) ) {
                // A changed "ots" hides the spinner; "ts" is consulted only when "ots" is absent
                // from the event.
                if ( info.getLong( "ots" ) != lastOts ) {
                    hideSpinningWheel();
                }
                lastOts = info.getLong( "ots" );
            } else if ( info.containsKey( "ts" ) ) {
                if ( info.getLong( "ts" ) != lastTs ) {
                    hideSpinningWheel();
                }
                lastTs = info.getLong( "ts" );
            }

            // Missing keys read as 0.
            long position = info.getLong( "position" );
            long duration = info.getLong( "duration" );

            // Progress is computed only for positive values, which also prevents division by zero;
            // multiplying in long before dividing keeps precision, e.g. 45000 and 180000 give
            // 4500000 / 180000 = 25. A position past the duration yields over 100, which
            // setSeekProgress drops.
            if ( position > 0 && duration > 0 ) {
                setSeekProgress( (int) ( 100 * position / duration ) );
            }

            // Times are posted on every playhead event, even when position or duration is 0.
            setVodTimes( position, duration );
        } else if ( videoEventType == JalvilixGlobals.VideoEvent.VIDEOVIEW_SIZE_CHANGED ) {
            // Width and height are copied into a new Bundle so only these two values reach the
            // handler.
            Bundle bundle = new Bundle();
            bundle.putInt( "width", info.getInt( "width" ) );
            bundle.putInt( "height", info.getInt( "height" ) );

            uiHandler.obtainMessage( UiMessage.SetVideoSize.ordinal( ), bundle ).sendToTarget();
        }

        return false;
    }

    /**
     * This gets a call every time an internal event is broadcast. Just do whatever needs to be
     * with for the functionality and look that you want.
     *
     * @param internalEvent The type of event that was published.
     * @param extras Whatever other information was published with the event.
     *
     * @return Always false.
     */
    @Override
    public boolean onInternalEvent( InternalEvent internalEvent, Bundle extras ) {
        // Only the SHOW_BLACK_SCREEN branch checks isClosed() itself; the others rely on the
        // guards in the methods they call, though ccStarted is still set after closing.
        if ( internalEvent == InternalEvent.REQUEST_CC_PRINT_TO_TEXTBOX ) {
            // The first caption since reset posts OnCCAvailable; later captions skip it until
            // reset() clears ccStarted.
            if ( !ccStarted ) {
                notifyCCAvailable();
            }
            ccStarted = true;

            // is608 selects the raw byte path, handed directly to the caption view, over the text
            // path, posted as NewCC.
            if ( extras.getBoolean( "is608" ) ) {
                sendCC608( extras.getByteArray( "caption" ) );
            } else {
                showCCText( extras.getString( "caption" ) );
            }
        } else if ( internalEvent == InternalEvent.SHOW_BLACK_SCREEN ) {
            if ( isClosed() ) {
                AnvtLog.e( TAG, getClass() + " is called after being closed." );
                return false;
            }

            if ( videoUI != null ) {
                // Runs on the caller's thread rather than through uiHandler, and is skipped when
                // there is no video view.
                videoUI.setSurfaceBlack();
            }
        } else if ( internalEvent == InternalEvent.REQUEST_CC_CLEAR_FROM_TEXTBOX ) {
            clearCCText();
        } else if ( internalEvent == InternalEvent.EVENT_STREAM_BEACON ) {
            // The stream beacon's "title" becomes the displayed title.
            setTitle( extras.getString( "title" ) );
        } else if ( internalEvent == InternalEvent.REQUEST_GO_LIVE ) {
            setDelayedLive( false );
        } else if ( internalEvent == InternalEvent.REQUEST_SEEK ) {
            // A seek shows the spinner; the next playhead event carrying a changed timestamp hides
            // it.
            showSpinningWheel();
        }

        return false;
    }
}
