/*
 * Applies player UI requests on the thread of the Looper it was built with, so every view change
 * happens there. Each message's what value is tested against UiMessage ordinals in turn, and the
 * optional Bundle in obj carries the arguments for that request. The branches act on the owning
 * PlayerUIManager's videoUI, controlBar and ccUI, and most of them do nothing while the view they
 * need is null. Some requests also publish video events through JalvilixSDK, and a what value with
 * no matching UiMessage goes to the base Handler.
 */
package com.jalvilix.androidsdk.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;

class PlayerUiHandler extends Handler {
    /**
     * Owner whose views this handler updates; HideControlBarListener reaches the control bar back
     * through this field.
     */
    final PlayerUIManager player;

    PlayerUiHandler(PlayerUIManager player, Looper looper) {
        super(looper);
        this.player = player;
    }

    @Override
    public void handleMessage(Message msg) {
        int requestCode = msg.what;
        Bundle b = null;
        // Messages without arguments leave b null; only the branches that read arguments use it.
        if (msg.obj != null) {
            b = (Bundle) msg.obj;
        }

        // The chain is tested in order and the first matching ordinal wins, so each what value
        // runs exactly one branch.
        if (PlayerUIManager.UiMessage.ShowSpinningWheel.matchesOrdinal(requestCode)) {
            if (player.videoUI != null) {
                player.videoUI.showProgressBar();
            }
        } else if (PlayerUIManager.UiMessage.HideSpinningWheel.matchesOrdinal(requestCode)) {
            if (player.videoUI != null) {
                player.videoUI.hideProgressBar();
            }
        } else if (PlayerUIManager.UiMessage.ShowBlackScreen.matchesOrdinal(requestCode)) {
            if (player.videoUI != null) {
                player.videoUI.setSurfaceBlack();
            }
        } else if (PlayerUIManager.UiMessage.HideBlackScreen.matchesOrdinal(requestCode)) {
            if (player.videoUI != null) {
                player.videoUI.hideDelayed();
            }
        } else if (PlayerUIManager.UiMessage.ClearCCText.matchesOrdinal(requestCode)) {
            if (player.ccUI != null) {
                player.ccUI.clearCaptions();
            }
        } else if (PlayerUIManager.UiMessage.OnCCAvailable.matchesOrdinal(requestCode)) {
            if (player.controlBar != null) {
                player.controlBar.setButtonVisibility(JalvilixPlayerUI.ControlBarButtons.CC, View.VISIBLE);
            }
        } else if (PlayerUIManager.UiMessage.SetIsPaused.matchesOrdinal(requestCode)) {
            boolean isPaused = b.getBoolean("isPaused");
            if (player.videoUI != null) {
                // Playing hides the play overlay; paused shows it.
                if (!isPaused) {
                    player.videoUI.showOverlayButton(JalvilixPlayerUI.OverlayButtonTypes.PLAY, View.INVISIBLE);
                } else {
                    player.videoUI.showOverlayButton(JalvilixPlayerUI.OverlayButtonTypes.PLAY, View.VISIBLE);
                }
            }
        } else if (PlayerUIManager.UiMessage.UpdatePlayIcon.matchesOrdinal(requestCode)) {
            boolean isPlaying = b.getBoolean("isPlaying");
            if (player.controlBar != null) {
                player.controlBar.setPlaying(isPlaying);
            }
        } else if (PlayerUIManager.UiMessage.SetDelayedLive.matchesOrdinal(requestCode)) {
            boolean isLiveDelayed = b.getBoolean("liveDelayed");
            if (player.controlBar != null) {
                player.controlBar.setDelayedLive(isLiveDelayed);
            }
        } else if (PlayerUIManager.UiMessage.SetIsOnError.matchesOrdinal(requestCode)) {
            boolean isShowError = b.getBoolean("onError");
            if (player.videoUI != null) {
                // onError true shows the error overlay and false hides it.
                if (isShowError) {
                    player.videoUI.showOverlayButton(JalvilixPlayerUI.OverlayButtonTypes.ERROR, View.VISIBLE);
                } else {
                    player.videoUI.showOverlayButton(JalvilixPlayerUI.OverlayButtonTypes.ERROR, View.INVISIBLE);
                }
            }
        } else if (PlayerUIManager.UiMessage.NewCC.matchesOrdinal(requestCode)) {
            String cc = b.getString("text");
            if (player.ccUI != null) {
                player.ccUI.displayText(cc);
            }
        } else if (PlayerUIManager.UiMessage.SetTitle.matchesOrdinal(requestCode)) {
            String title = b.getString("title");
            if (player.controlBar != null) {
                player.controlBar.setVideoTitle(title, true);
            }
        } else if (PlayerUIManager.UiMessage.UpdateUI.matchesOrdinal(requestCode)) {
            // isStarting marks a stream switch; without it this request changes nothing.
            boolean isStreamSwitch = b.getBoolean("isStarting");
            boolean isAd = b.getBoolean("isAd");
            boolean isVOD = b.getBoolean("isVOD");
            // All three views must exist, or the whole request is skipped.
            if (player.videoUI != null && player.controlBar != null && player.ccUI != null) {
                if (isStreamSwitch) {
                    player.videoUI.hideDelayed();
                    player.videoUI.hideProgressBar();
                    // For an ad: show the ad full-screen button, hide the seek bar only for VOD
                    // ads, clear captions and hide the control bar. For non-ad VOD the seek bar is
                    // shown again, and non-ad live content leaves it as it is.
                    if (isAd) {
                        player.videoUI.setAdFullScreenButtonVisibility(View.VISIBLE);
                        if (isVOD) {
                            player.controlBar.setButtonVisibility(JalvilixPlayerUI.ControlBarButtons.SEEKBAR, View.INVISIBLE);
                        }
                        player.ccUI.clearCaptions();
                        player.hideControlBar();
                    } else if (isVOD) {
                        player.controlBar.setButtonVisibility(JalvilixPlayerUI.ControlBarButtons.SEEKBAR, View.VISIBLE);
                    }
                }
            }
        } else if (PlayerUIManager.UiMessage.ResetComponent.matchesOrdinal(requestCode)) {
            if (player.videoUI != null) {
                player.videoUI.hideErrorText();
            }
            if (player.controlBar != null) {
                player.controlBar.resetState();
            }
        } else if (PlayerUIManager.UiMessage.SetSeekProgress.matchesOrdinal(requestCode)) {
            int progress = b.getInt("progress");
            if (player.controlBar != null) {
                player.controlBar.setSeekProgress(progress);
            }
        } else if (PlayerUIManager.UiMessage.SetMode.matchesOrdinal(requestCode)) {
            // The mode arrives as an int and is turned back into a Mode by getMode before it
            // reaches the control bar.
            JalvilixControlBarUI.Mode mode = JalvilixControlBarUI.Mode.getMode(b.getInt("mode"));
            if (player.controlBar != null) {
                player.controlBar.setPlaybackMode(mode);
            }
        } else if (PlayerUIManager.UiMessage.SetStartPlaying.matchesOrdinal(requestCode)) {
            if (player.controlBar != null) {
                player.controlBar.setPlaying(true);
            }
        } else if (PlayerUIManager.UiMessage.SetVODTimes.matchesOrdinal(requestCode)) {
            long currTime = b.getLong("current");
            long totalTime = b.getLong("duration");
            if (player.controlBar != null) {
                player.controlBar.setVideoTime(currTime, totalTime);
            }
        } else if (PlayerUIManager.UiMessage.SetVideoSize.matchesOrdinal(requestCode)) {
            int width = b.getInt("width");
            int height = b.getInt("height");
            // Like the others, this branch skips when videoUI is null.
            if (player.videoUI != null) {
                player.videoUI.setVideoViewSize(width, height);
            }
        } else if (PlayerUIManager.UiMessage.HideControlBar.matchesOrdinal(requestCode)) {
            if (player.controlBar != null && player.context != null) {
                // A 450 ms fade-out; because the animation does not change visibility itself,
                // HideControlBarListener sets INVISIBLE when it ends.
                Animation fadeOut = AnimationUtils.loadAnimation(player.context, android.R.anim.fade_out);
                fadeOut.setDuration(450);
                fadeOut.setAnimationListener(new HideControlBarListener(this));

                // With isTest true the bar is made invisible at once, rather than only when the
                // animation ends.
                boolean isTest = b.getBoolean("isTest", false);
                if (isTest) {
                    player.controlBar.setVisibility(View.INVISIBLE);
                }
                player.controlBar.startAnimation(fadeOut);
            }
        } else if (PlayerUIManager.UiMessage.ShowControlBar.matchesOrdinal(requestCode)) {
            if (player.controlBar != null && player.context != null) {
                Animation fadeIn = AnimationUtils.loadAnimation(player.context, android.R.anim.fade_in);
                fadeIn.setDuration(450);
                // The bar is raised above its siblings and made visible before the fade-in starts,
                // so the animation is seen; the owner's hide timer is then reset.
                player.controlBar.bringToFront();
                player.controlBar.setVisibility(View.VISIBLE);
                player.controlBar.startAnimation(fadeIn);
                player.resetHideTimer();
            }
        } else if (PlayerUIManager.UiMessage.CC_BUTTON_CLICK.matchesOrdinal(requestCode)) {
            boolean isActive;
            // The nested bundle's fromUser flag chooses refreshVisibilityChecked over
            // refreshVisibility, and the returned state sets the CC button's active look.
            if (b.getBundle("bundle").getBoolean("fromUser")) {
                isActive = player.ccUI.refreshVisibilityChecked();
            } else {
                isActive = player.ccUI.refreshVisibility();
            }
            player.controlBar.setButtonActive(JalvilixPlayerUI.ControlBarButtons.CC, isActive);
        } else if (PlayerUIManager.UiMessage.FULLSCREEN_BUTTON_CLICK.matchesOrdinal(requestCode)) {
            Bundle params = new Bundle();
            // Get the toggle state of the full screen button.
            if (player.controlBar.isButtonActive(JalvilixPlayerUI.ControlBarButtons.FULLSCREEN)) {
                player.videoUI.setFullScreenIcon(false);
                player.controlBar.setButtonActive(JalvilixPlayerUI.ControlBarButtons.FULLSCREEN, false);
                params.putBoolean("isFullScreenOn", false);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEOVIEW_FULLSCREEN_OFF_REQUESTED, params);
            } else {
                player.videoUI.setFullScreenIcon(true);
                player.controlBar.setButtonActive(JalvilixPlayerUI.ControlBarButtons.FULLSCREEN, true);
                params.putBoolean("isFullScreenOn", true);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEOVIEW_FULLSCREEN_ON_REQUESTED, params);
            }
        } else if (PlayerUIManager.UiMessage.ShowAdFullScreenButton.matchesOrdinal(requestCode)) {
            if (player.videoUI != null) {
                player.videoUI.setAdFullScreenButtonVisibility(View.VISIBLE);
            }
        } else if (PlayerUIManager.UiMessage.HideAdFullScreenButton.matchesOrdinal(requestCode)) {
            if (player.videoUI != null) {
                // Hiding uses GONE, so the button also gives up its layout space, unlike the
                // INVISIBLE used elsewhere in this handler.
                player.videoUI.setAdFullScreenButtonVisibility(View.GONE);
            }
        } else if (PlayerUIManager.UiMessage.ShowDialog.matchesOrdinal(requestCode)) {
            String message = b.getString("message");
            String buttonText = b.getString("buttonText");
            // The nested bundle is handed to the dialog unchanged.
            Bundle params = b.getBundle("bundle");
            if (player.videoUI != null) {
                player.videoUI.showMessageDialog(message, buttonText, params);
            }
        } else if (PlayerUIManager.UiMessage.ShowYesNoDialog.matchesOrdinal(requestCode)) {
            String message = b.getString("message");
            Bundle params = b.getBundle("bundle");
            if (player.videoUI != null) {
                player.videoUI.showYesNoDialog(message, params);
            }
        } else if (PlayerUIManager.UiMessage.SetAdMarkers.matchesOrdinal(requestCode)) {
            // Ad break positions arrive as the markers double array and are passed straight to the
            // control bar.
            double[] adBreakPositions = b.getDoubleArray("markers");
            if (player.controlBar != null) {
                player.controlBar.setAdMarkers(adBreakPositions);
            }
        } else if (PlayerUIManager.UiMessage.AddDebugMessage.matchesOrdinal(requestCode)) {
            String debugMessage = b.getString("msg");
            if (player.videoUI != null) {
                player.videoUI.addDebugMessage(debugMessage);
            }
        } else {
            // Codes with no matching UiMessage fall back to the base Handler.
            super.handleMessage(msg);
        }
    }
}
