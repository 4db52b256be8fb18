/*
 * Runs one video playback session: it builds the UI, ad, VPAID, player, analytics, metadata,
 * caption and optional cast modules, then walks a playlist of Playable items one at a time. Public
 * control calls either act on the media player directly or publish internal requests such as seek
 * and go-live, which onInternalEvent acts on. Player and SDK events reach onVideoEvent and
 * onInternalEvent. These tag the bundle with the current item, pass it to listener modules in a
 * fixed order, and then drive the playlist: a prepared item starts, an ended item advances, and a
 * retryable live error fails over to a backup URL. The current item, playlist index and paused
 * flag are shared across these paths, and startPlaylist sets up the playlist that the advancing
 * steps index into.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.data.SdkConstants.InternalEvent;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.JalvilixVideoEventListener;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.JalvilixSDKException;
import com.jalvilix.androidsdk.player.metadata.TtmlParser;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UtilitiyChromecastFunctions;
import com.jalvilix.androidsdk.util.UtilityFunctions;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as a listener for player and SDK events and as a BaseComponent, so close and reset
 * reach every module it owns. Most public control methods synchronize on the instance, and close
 * nulls the UI and player managers inside the same lock. A control call racing with close
 * therefore sees null and logs a failure instead of using a closed manager.
 */
public final class VideoSession extends BaseComponent implements SdkConstants.InternalEventListener, JalvilixVideoEventListener {

    private static final String LOG_TAG = VideoSession.class.getSimpleName();

    private AdInfo adInfo;
    /**
     * Wall-clock time in ms when playNextBlock last called load, or -1 after reset; VIDEO_PREPARED
     * subtracts it from the current time to report loadingDelay.
     */
    private long playStartTime = -1;

    /**
     * Context and player UI are held weakly, so get() returns null once they are collected; the
     * dialog click-through path checks for this before starting an activity.
     */
    private WeakReference contextRef;
    private WeakReference uiRef;
    /**
     * Every module that receives reset, close, onStop and onStart from this session;
     * switchMediaPlayer swaps the player entry so the new player gets these calls.
     */
    private ArrayList modules;
    /**
     * Listener order is the construction order, and dispatch stops at the first listener that
     * returns true, so earlier entries can hide an event from later ones.
     */
    private ArrayList eventListeners;
    private ArrayList internalListeners;

    /**
     * Set by pause and cleared by resumeVideo; VIDEO_PREPARED and VIDEO_STARTED read it so an item
     * that finishes loading while paused stays paused.
     */
    private boolean paused;

    private PlayerUIManager playerUIManager;
    private AdManager adManager;
    private VpaidManager vpaidManager;
    /**
     * Starts as an HlsPlayer and is swapped for a CastSession or a new HlsPlayer when a cast
     * device connects or disconnects.
     */
    private MediaPlayerBase mediaPlayerManager;
    private HttpPinger analyticsManager;
    private MetadataManager metadataManager;
    private ClosedCaptionManager stateManager;
    /**
     * Created only when Chromecast is enabled in the config at construction; otherwise it stays
     * null and sendCustomMessage returns false.
     */
    private JalvilixCastManager castManager;

    private Playable rootPlayable;
    private Playable currentPlayable;
    private ArrayList playlist;
    /**
     * Index of currentPlayable in playlist, -1 after reset so the first playNextItem moves it to
     * 0. switchMediaPlayer and EVENT_AD_FREE_POD move it back so the next playNextItem lands on
     * the intended item.
     */
    private int playlistIndex;
    /**
     * Last whole playhead second counted; VIDEO_PLAYHEAD compares each new second against it so
     * only steady one-second advances are counted.
     */
    private long lastPlayheadSecond = 0;

    /**
     * Reported as playerType by getVideoStatus, which always uses nativePlayer.
     */
    public enum PlayerType {
        nativePlayer, chromecast
    }

    /**
     * Its string form is the videoType value in getVideoStatus, chosen from
     * currentPlayable.isVod().
     */
    public enum VideoType {
        vod, live
    }

    /**
     * Builds all modules against the given UI, registers the listener modules and ends with reset,
     * so the session starts with no playlist and index -1.
     */
    public VideoSession(Context context, JalvilixPlayerUI jalvilixPlayerUI) {
        if (jalvilixPlayerUI == null)
            throw new JalvilixSDKException("JalvilixSDK NPE: JalvilixPlayerUI element cannot be null.");
        this.contextRef = new WeakReference(context);
        this.uiRef = new WeakReference(jalvilixPlayerUI);
        this.modules = new ArrayList();
        this.eventListeners = new ArrayList();
        this.internalListeners = new ArrayList();

        // Each manager is added to modules as it is built: UI, ad, VPAID, player, analytics,
        // metadata and caption managers in that order, plus the cast manager when it is enabled.
        this.playerUIManager = new PlayerUIManager(context, jalvilixPlayerUI);
        this.modules.add(this.playerUIManager);
        this.adManager = new AdManager();
        this.modules.add(this.adManager);
        this.vpaidManager = new VpaidManager(jalvilixPlayerUI.vpaidView);
        this.modules.add(this.vpaidManager);

        // The native player draws onto the UI's surface view; the same view is used again when
        // cast disconnects and a fresh HlsPlayer is built.
        HlsPlayer hlsPlayer = new HlsPlayer(context, jalvilixPlayerUI.player.getSurfaceView());
        this.modules.add(hlsPlayer);
        this.mediaPlayerManager = hlsPlayer;

        this.analyticsManager = new HttpPinger();
        this.modules.add(this.analyticsManager);
        this.metadataManager = new MetadataManager();
        this.modules.add(this.metadataManager);
        this.stateManager = new ClosedCaptionManager();
        this.modules.add(this.stateManager);


        if (JalvilixConfig.getInstance().ui.isChromecastActive) {
            this.castManager = new JalvilixCastManager(jalvilixPlayerUI.controlBar.getMediaRouteButton());
            this.modules.add(castManager);
        }

        // Analytics is only an internal listener, while metadata, VPAID and cast are not listeners
        // at all; metadata gets EVENT_NEW_METADATA directly from onInternalEvent.
        this.eventListeners.add(this.playerUIManager);
        this.internalListeners.add(this.playerUIManager);
        this.eventListeners.add(this.stateManager);
        this.internalListeners.add(this.stateManager);
        this.internalListeners.add(this.analyticsManager);
        this.eventListeners.add(this.adManager);
        this.internalListeners.add(this.adManager);

        this.reset();
    }

    /**
     * Offers the event to each video listener in order and returns true at the first one that
     * consumes it, leaving the rest unaware; false means none did.
     */
    private boolean dispatchVideoEvent(VideoEvent videoEvent, Bundle bundle) {
        for (JalvilixVideoEventListener eventListener : (ArrayList<JalvilixVideoEventListener>) eventListeners) {
            if (eventListener.onVideoEvent(videoEvent, bundle)) {
                AnvtLog.d(LOG_TAG, eventListener.getClass() + " handled event: " + videoEvent);
                return true;
            }
        }
        return false;
    }

    /**
     * Same first-consumer-wins rule for internal events; onInternalEvent skips its own seek,
     * go-live and metadata handling when this returns true.
     */
    private boolean dispatchInternalEvent(InternalEvent internalEvent, Bundle bundle) {
        for (SdkConstants.InternalEventListener internalEventListener : (ArrayList<SdkConstants.InternalEventListener>) internalListeners) {
            if (internalEventListener.onInternalEvent(internalEvent, bundle)) {
                AnvtLog.d(LOG_TAG, internalEventListener.getClass() + " handled event: " + internalEvent);
                return true;
            }
        }
        return false;
    }

    /**
     * Called at the start of every playlist item so each module starts the item with fresh state.
     */
    private void resetModules() {
        for (BaseComponent baseComponent : (ArrayList<BaseComponent>) modules) {
            baseComponent.reset();
        }
    }


    ///
    /// All operations are exposed in following methods
    ///

    public synchronized boolean mute() {
        if (mediaPlayerManager == null) {
            AnvtLog.e(LOG_TAG, "JalvilixVideoSession::mute has failed. mediaPlayerManager not created");
            return false;
        }
        return mediaPlayerManager.mute();
    }

    public synchronized boolean pause() {
        if (mediaPlayerManager == null) {
            AnvtLog.e(LOG_TAG, "JalvilixVideoSession::pause has failed. Media Player is not created");
            return false;
        }
        // The flag is set whatever the player's pause returns, so a later VIDEO_PREPARED or
        // VIDEO_STARTED still keeps playback paused.
        paused = true;
        return mediaPlayerManager.pause();
    }

    /**
     * Replaces any current playlist: reset clears the item, index and ad info, then playNextItem
     * starts the first non-null entry. Returns false when no entry can start, including a list
     * with no non-null entries, in which case completion is published.
     */
    public synchronized boolean startPlaylist(ArrayList playList, Playable rootPlayable) {

        this.reset();

        this.playlist = playList;
        this.rootPlayable = rootPlayable;
        return this.playNextItem();
    }

    /**
     * Routes arbitrary text to the caption area, so debug output appears where subtitles are
     * drawn.
     */
    public synchronized void printDebug(String text) {
        if (playerUIManager == null) {
            AnvtLog.e(LOG_TAG, "JalvilixVideoSession::printDebug has failed. playerUIManager not created");
            return;
        }
        playerUIManager.onCaptionText(text);
    }

    public synchronized boolean resumeVideo() {
        if (mediaPlayerManager == null) {
            AnvtLog.e(LOG_TAG, "JalvilixVideoSession::resumeVideo has failed. Media Player is not created");
            return false;
        }
        // Clearing the flag first means the next VIDEO_PREPARED starts playback again.
        paused = false;
        return mediaPlayerManager.resume();
    }

    /**
     * Accepts only VOD content that is not an ad; the target is computed here and published as
     * REQUEST_SEEK, the same way seekTo does.
     */
    public synchronized boolean seekPercent(int percent) {
        if (currentPlayable == null || !currentPlayable.isVod() || currentPlayable.isAd()) {
            AnvtLog.e(LOG_TAG, "Invalid playable for seek operation.");
            return false;
        }

        Bundle bundle = new Bundle();
        long seekPos = (long) (mediaPlayerManager.getCurrentPosition() * (percent / 100f));
        bundle.putLong("seekPosition", seekPos);

        JalvilixSDK.publishInternalEvent(InternalEvent.REQUEST_SEEK, bundle);
        return true;
    }

    /**
     * Only VOD content that is not an ad can be sought. The position goes out as REQUEST_SEEK
     * under seekPosition, the key onInternalEvent reads, and true means the request was published,
     * not that the seek happened.
     */
    public synchronized boolean seekTo(long seekPos) {
        if (currentPlayable == null || !currentPlayable.isVod() || currentPlayable.isAd()) {
            AnvtLog.e(LOG_TAG, "Invalid playable for seek operation.");
            return false;
        }

        Bundle bundle = new Bundle();
        bundle.putLong("seekPosition", seekPos);

        JalvilixSDK.publishInternalEvent(InternalEvent.REQUEST_SEEK, bundle);
        return true;
    }

    public synchronized boolean setVolume(float volume) {
        if (mediaPlayerManager == null) {
            AnvtLog.e(LOG_TAG, "JalvilixVideoSession::setVolume has failed. mediaPlayerManager not created");
            return false;
        }
        return mediaPlayerManager.setVolume(volume);
    }

    /**
     * With no player the call counts as success; only a player that reports a failed stop returns
     * false.
     */
    public boolean stopVideo() {
        if (mediaPlayerManager != null && !mediaPlayerManager.stop()) {
            AnvtLog.e(LOG_TAG, "Stop video has failed");
            return false;
        }
        return true;
    }

    /**
     * Resets the session, closes every module, then drops the managers. UI and player references
     * are nulled under the instance lock, so synchronized control methods either finish first or
     * see null afterwards.
     */
    @Override
    public void close() {
        AnvtLog.d(LOG_TAG, "Starting to close session. ThreadID: " + Thread.currentThread().getId());
        super.close();
        this.reset();
        if (modules != null) {
            for (BaseComponent baseComponent : (ArrayList<BaseComponent>) modules) {
                baseComponent.close();
            }
        }

        synchronized (this) {
            this.playerUIManager = null;
            this.mediaPlayerManager = null;
        }

        // Listener and module lists are cleared so later resets or lifecycle calls reach no closed
        // module.
        this.eventListeners.clear();
        this.modules.clear();
        this.adManager = null;
        this.analyticsManager = null;
        this.metadataManager = null;
        this.stateManager = null;
    }

    /**
     * Pauses playback, which also sets the paused flag, then stops every module; onResume reverses
     * both.
     */
    public synchronized void onPause() {
        pause();

        for (BaseComponent baseComponent : (ArrayList<BaseComponent>) modules) {
            baseComponent.onStop();
        }
    }

    /**
     * Resumes playback and clears the paused flag, then restarts every module.
     */
    public synchronized void onResume() {
        resumeVideo();

        for (BaseComponent baseComponent : (ArrayList<BaseComponent>) modules) {
            baseComponent.onStart();
        }
    }

    /**
     * Clears only per-playlist state; rootPlayable, paused and lastPlayheadSecond keep their
     * values, and playNextItem resets the modules separately.
     */
    @Override
    public void reset() {
        currentPlayable = null;
        playStartTime = -1;
        playlistIndex = -1;
        playlist = null;
        adInfo = new AdInfo();
    }

    public synchronized boolean unmute() {
        if (mediaPlayerManager == null) {
            AnvtLog.e(LOG_TAG, "JalvilixVideoSession::unmute has failed. mediaPlayerManager not created");
            return false;
        }
        return mediaPlayerManager.unmute();
    }

    /**
     * Sends raw text over the cast channel; returns false when casting was disabled at
     * construction.
     */
    public synchronized boolean sendCustomMessage(String customMessage) {
        if (castManager == null) {
            AnvtLog.e(LOG_TAG, "JalvilixVideoSession::sendCustomMessage has failed. CastManager not created");
            return false;
        }
        return this.castManager.sendMessage(customMessage);
    }


    public synchronized Playable getRootPlayable() {
        return rootPlayable;
    }


    /**
     * Builds a status snapshot. Player type, SDK version name and player state are always
     * included; video type and ad flag are added once an item is current, playback times for VOD,
     * and pod info for ads. A JSONException yields null.
     */
    public synchronized JSONObject getVideoStatus() {
        JSONObject responseJson;
        try {
            responseJson = new JSONObject();

            PlayerType playerType = PlayerType.nativePlayer;
            String playerName = JalvilixSDK.getSDKVersionLong();

            responseJson.put("playerType", playerType.toString());
            responseJson.put("playerName", playerName);
            responseJson.put("state", mediaPlayerManager.getState());

            // With no current item the snapshot stops after the three player fields.
            if (currentPlayable == null) {
                return responseJson;
            }

            responseJson.put("videoType", currentPlayable.isVod() ? VideoType.vod.toString() : VideoType.live.toString());
            responseJson.put("isAd", currentPlayable.isAd());

            if (currentPlayable.isVod()) {
                responseJson.put("playheadTime", this.mediaPlayerManager.getDuration());
                responseJson.put("duration", this.mediaPlayerManager.getCurrentPosition());

            }
            if (currentPlayable.isAd()) {
                JSONObject adInfo_json = new JSONObject();

                adInfo_json.put("numAds", adInfo.numAds);
                adInfo_json.put("adIndex", adInfo.adIndex);
                adInfo_json.put("adPodDur", adInfo.adPodDur);

                responseJson.put("adInfo", adInfo_json);

            }
        } catch (JSONException e) {
            AnvtLog.e(LOG_TAG, "getVideoStatus() has failed due to " + e.getMessage());
            responseJson = null;
        }
        return responseJson;
    }



    /**
     * Ad pod state copied from STREAMINFO_AD_STARTED and reported by getVideoStatus while an ad
     * plays. It is replaced with a fresh zeroed instance on every reset.
     */
    private class AdInfo {
        int numAds;  // number of ads in the current pod
        int adIndex; // keep track of the current ad in the stream
        long adPodDur;
    }


    /**
     * Only valid for a live item. The request is published rather than acted on here;
     * onInternalEvent's REQUEST_GO_LIVE branch reloads the live URL through playNextBlock when no
     * listener consumes it and the player is ready.
     */
    public synchronized boolean goLive() {
        if (currentPlayable == null || currentPlayable.isVod()) {
            AnvtLog.e(LOG_TAG, "Invalid playable for goLive operation.");
            return false;
        }

        JalvilixSDK.publishInternalEvent(InternalEvent.REQUEST_GO_LIVE, new Bundle());
        return true;
    }

    /**
     * Play next item in the playlist recursively.
     * This method also broadcasts playlist complete event.
     *
     * @return False if no other videos available; otherwise true if playback being started.
     */
    private boolean playNextItem() {
        AnvtLog.d(LOG_TAG, "playNextItemInPlaylist()");

        // Every module is reset before the index advances, so state from the previous item cannot
        // leak into the next.
        this.resetModules();
        playlistIndex++;

        // Past the end, completion is published so the session's listeners and the app's see it.
        // This method expects playlist to be non-null, which startPlaylist guarantees.
        if (playlistIndex >= playlist.size()) {
            Bundle bundle = new Bundle();
            bundle.putString("message", "Playlist is completed.");
            JalvilixSDK.publishVideoEvent(VideoEvent.VIDEO_PLAYLIST_COMPLETED, bundle);
            AnvtLog.e(LOG_TAG, "Play list finished.");
            return false;
        } else synchronized (playlist) {
            currentPlayable = (Playable) playlist.get(playlistIndex);
        }

        // Null playlist entries are skipped by recursing; for example [null, null, A] reaches A
        // after three calls, each advancing the index once.
        if (currentPlayable == null) {
            return this.playNextItem();
        }

        // The isad flag lets listeners prepare for a VAST ad item before it loads.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isad", currentPlayable.isVastAd());
        JalvilixSDK.publishInternalEvent(InternalEvent.PLAY_NEXT_ITEM, bundle);

        // With only one URL, the primary is appended as its own backup, so failover has a second
        // entry to move to, which is the same URL.
        if (currentPlayable.getNumPlayURLs() == 1) {
            currentPlayable.addBackupPlayURL(currentPlayable.getCurrentPlayURL());
            AnvtLog.d(LOG_TAG, "No backup URL. Adding primary URL as backup.");
        }

        URL currentPlayUrl = currentPlayable.getCurrentPlayURL();
        // A null URL means no playable URL is left for this item, so a playback error is raised
        // through onVideoEvent and false is returned.
        if (currentPlayUrl == null) {
            Bundle bundle1 = new Bundle();
            bundle1.putString("message", "Failover: All backup URLs has failed.");
            bundle1.getBoolean("canRetry", false);
            onVideoEvent(VideoEvent.VIDEO_PLAYBACK_ERROR, bundle1);
            return false;
        }

        // A VOD M3U8 URL is fetched as JSON with a 10 000 ms timeout. When the response has
        // master_m3u8, that URL replaces the play URL and the item is marked as Jalvilix VOD.
        // Unparsable JSON or a malformed URL keeps the original URL, but no response at all aborts
        // this item with false.
        if (currentPlayable.isVod() && currentPlayable.getFormat() == Playable.Format.M3U8) {
            // get the auth url
            String jsonStr = JalvilixAsyncUtil.asyncWget(currentPlayUrl.toString(), 10 * 1000);
            if (jsonStr == null) {
                return false;
            }
            JSONObject jo;
            try {
                jo = new JSONObject(jsonStr);
                if (jo.optString("master_m3u8", null) != null) {
                    String urlStr = jo.optString("master_m3u8");
                    URL url;
                    try {
                        url = new URL(urlStr);
                        currentPlayable.setCurrentPlayUrl(url);
                        currentPlayable.setJalvilixVOD(true);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException ignored) {

            }
        }

        // Tells the UI a new item is starting before captions, ads or the player are loaded.
        playerUIManager.setStartPlaying();

        // External TTML captions are loaded only for VOD content and only when the config enables
        // them; ads and live streams skip this.
        if (currentPlayable.isVod() && !currentPlayable.isAd() && JalvilixConfig.getInstance().ui.isExternalCCActive) {
            TtmlParser.loadTtml(this.currentPlayable.getCaptionUrl());

        }

        // VPAID ads are handed to the VPAID manager and never reach the media player, so
        // playNextBlock is not called for them.
        if (currentPlayable.isVpaidAd()) {
            vpaidManager.loadAd(currentPlayable.getVast());
        } else {
            // check if we have to resume at a key time position in our VOD player
            if (currentPlayable.isVod() && currentPlayable.getExtraInfo().getLong("seekTo", 0) > 0) {

                //clear the subtitle area in the case when we are seeking back to previous caption position on resuming playback
                playerUIManager.clearCCText();

                // we will play the next block after seek completes.
                boolean seekKicked = mediaPlayerManager.seekTo(currentPlayable.getExtraInfo().getLong("seekTo", 0));
                // If the resume seek could not be started, loading goes ahead at once instead of
                // waiting for a seek completion that will not come.
                if (!seekKicked)
                    playNextBlock();
            } else {
                playNextBlock();
            }
        }

        // True means loading was started or handed to the seek or VPAID path, not that playback
        // began.
        return true;
    }

    /**
     * Loads the current URL of the current item into the player. playNextItem uses it for a fresh
     * item, failover uses it to move to the next backup, and go-live uses it to reload a live
     * stream.
     */
    private boolean playNextBlock() {
        AnvtLog.d(LOG_TAG, "playNextBlock()");
        // currentPlayable is null after reset or close, so a late failover or go-live request
        // stops here.
        if (currentPlayable == null) {
            AnvtLog.d(LOG_TAG, "playNextBlock fails, session closed. Cannot play next segment." + (currentPlayable == null) + " Thread ID " + Thread.currentThread().getId());
            return false;
        }
        AnvtLog.d(LOG_TAG, "playNextBlock: Is Ad: " + currentPlayable.isAd() + " isVOD: " + currentPlayable.isVod());

        // Moves to a backup URL when the current one was marked failed; a null result below means
        // none remain.
        currentPlayable.updatePlayURLIndex();
        URL currentPlayUrl = currentPlayable.getCurrentPlayURL();
        if (currentPlayUrl == null) {
            Bundle bundle = new Bundle();
            bundle.putString("message", "Failover: All backup URLs has failed.");
            bundle.putBoolean("canRetry", false);
            onVideoEvent(VideoEvent.VIDEO_PLAYBACK_ERROR, bundle);
            return false;
        }

        // The timestamp is taken just before load, so loadingDelay at VIDEO_PREPARED covers the
        // whole load; for example, 1000 ms here and 2500 ms at prepared gives 1500 ms.
        this.playStartTime = System.currentTimeMillis();
        playerUIManager.showSpinningWheel();
        AnvtLog.d(LOG_TAG, "Playing next video: " + currentPlayUrl + " ");
        this.mediaPlayerManager.load(this.currentPlayable);

        // The control bar mode follows the item type: VOD shows the VOD controls, anything else
        // shows the live ones.
        if (currentPlayable.isVod()) {
            playerUIManager.setMode(JalvilixControlBarUI.Mode.VOD);
        } else {
            playerUIManager.setMode(JalvilixControlBarUI.Mode.LIVE);
        }

        return true;
    }

    /**
     * Closes the active player and puts the next one in its place, in modules too, so resets and
     * lifecycle calls reach it; the new player's event thread is started before playback resumes.
     */
    private void switchMediaPlayer(MediaPlayerBase next) {
        mediaPlayerManager.pause();
        mediaPlayerManager.close();
        // if we switch media players in mid playlist then we have to resume at the current playlist position.
        modules.remove(mediaPlayerManager);

        mediaPlayerManager = next;
        modules.add(mediaPlayerManager);
        mediaPlayerManager.startEventThread();

        // Stepping the index back makes playNextItem replay the same item on the new player; for
        // VOD, the seekTo position stored by playhead events resumes it where it was.
        playlistIndex--;
        playNextItem();
    }

    /**
     * Tags the bundle with the current item's ad, VOD, extra info, id and ad id, passes it to the
     * video listeners, then reacts to it whatever the listeners returned. Returns true only when a
     * live failover starts or a tapped ad has no click-through URL; otherwise it returns false.
     */
    @Override
    public boolean onVideoEvent(VideoEvent videoEvent, Bundle params) {
        if (currentPlayable != null) {
            params.putBoolean("curIsAd", currentPlayable.isAd());
            params.putBoolean("curIsVod", currentPlayable.isVod());
            params.putBundle("extra", currentPlayable.getExtraInfo());
            params.putSerializable("uuid", currentPlayable.getID());
            if (currentPlayable.getVast() != null) params.putString("adID", currentPlayable.getVast().getAdID());
        }

        dispatchVideoEvent(videoEvent, params);

        // On prepared, ad events go out first; then the start event carries loadingDelay, and the
        // player starts only if no pause was requested in the meantime.
        if (videoEvent == VideoEvent.VIDEO_PREPARED) {
            publishAdEvents();

            params.putLong("duration", this.mediaPlayerManager.getCurrentPosition());
            params.putLong("loadingDelay", System.currentTimeMillis() - playStartTime);

            // Items whose playback options ask for mute are muted before the player starts.
            if (this.currentPlayable.getJalvilixPlaybackOptions().videoInfo.isMute)
                this.mediaPlayerManager.mute();

            // only start playing, if pause was not requested
            if (!paused) {
                JalvilixSDK.publishVideoEvent(VideoEvent.VIDEO_STARTED, params);

                this.mediaPlayerManager.start();
            } else {
                AnvtLog.e(LOG_TAG, "Don't start video onPause.");
                playerUIManager.setIsPaused(true);
            }

        } else if (videoEvent == VideoEvent.VIDEO_PAUSED) {
            AnvtLog.d(LOG_TAG, "Video paused");
        } else if (videoEvent == VideoEvent.VIDEO_STARTED) {
            // A start that arrives after a pause request is paused again at once; a real start
            // clears the failed mark on the current URL.
            if (paused) {
                pause();
            } else {
                currentPlayable.setPlayURLFailed(false);
                AnvtLog.d(LOG_TAG, "Video started");
            }
        } else if (videoEvent == VideoEvent.VIDEO_RESUMED) {
            AnvtLog.d(LOG_TAG, "Video resumed");
        } else if (videoEvent == VideoEvent.VIDEO_PLAYHEAD) {
            if (currentPlayable != null) {
                // remember the current item's playhead so it can be resumed there
                if (currentPlayable.isVod()
                        && params.getSerializable("uuid") != null && currentPlayable.getID().compareTo((UUID) params.getSerializable("uuid")) == 0) {
                    currentPlayable.getExtraInfo().putLong("seekTo", params.getLong("ts"));
                }
            }

            // Counts whole seconds of steady playback. A ts of 6000 ms after second 5 gives offset
            // 1, so the counter and the player's graceElapsed each rise by one. A jump such as a
            // seek to 30 s resyncs without counting, and offset 0 (the same second) does nothing.
            long playheadSeconds = params.getLong("ts") / 1000;
            long offset = playheadSeconds - lastPlayheadSecond;

            if (offset == 1) {
                lastPlayheadSecond++;
                if (this.mediaPlayerManager.getStats() != null) this.mediaPlayerManager.getStats().graceElapsed++;
            } else if (offset < 0 || offset > 1) {
                lastPlayheadSecond = playheadSeconds;
            }

        } else if (videoEvent == VideoEvent.VIDEO_PLAYBACK_ERROR) {
            Thread.dumpStack();
            if (currentPlayable == null) {
                return false;
            }

            String message = params.getString("message");
            AnvtLog.e(LOG_TAG, "Media player error has occurred: " + message);
            AnvtLog.i(LOG_TAG, "Media player error has occurred: " + message);

            // we will try to resume upon error only if it is a live stream that allows a retry
            if (currentPlayable.isVod() || !params.getBoolean("canRetry")) {
                // The spinner is hidden before stopping so the UI does not keep showing a load
                // that will not happen.
                playerUIManager.hideSpinningWheel();
                this.stopVideo();
                return false;
            }

            // The URL is marked failed so playNextBlock moves to the next backup. The 750 ms
            // sleep blocks the thread delivering the event.
            currentPlayable.setPlayURLFailed(true);
            UtilityFunctions.sleep(750);
            AnvtLog.d(LOG_TAG, "Invoking failover scenario!!!");
            this.playNextBlock();
            return true;
        } else if (videoEvent == VideoEvent.CHROMECAST_CONNECTED) {
            // On connect, the session sends a verification payload built from the config's anvack
            // and secKey values.
            castManager.sendMessage(UtilitiyChromecastFunctions.getChromecastVerificationPayload(JalvilixConfig.getInstance().anvack, JalvilixConfig.getInstance().secKey));
        } else if (videoEvent == VideoEvent.CHROMECAST_DEVICE_SESSION_ESTABLISHED) {
            // Once the receiver session is up, a CastSession keyed with the received token becomes
            // both the cast listener and the active player.
            CastSession castSession = new CastSession(castManager);
            castSession.setEncryptionKey(params.getString("token"));
            castManager.setListener(castSession);
            switchMediaPlayer(castSession);
        } else if (videoEvent == VideoEvent.CHROMECAST_DISCONNECTED) {
            // On disconnect, the cast listener is dropped and a new native player on the UI's
            // surface view takes over, replaying the current item.
            castManager.setListener(null);
            switchMediaPlayer(new HlsPlayer((Context) contextRef.get(), ((JalvilixPlayerUI) uiRef.get()).player.getSurfaceView()));
        } else if (videoEvent == VideoEvent.STREAMINFO_ADPOD_STARTED) {
            AnvtLog.d(LOG_TAG, "Ad Pod started.");
        } else if (videoEvent == VideoEvent.STREAMINFO_AD_STARTED) {
            // Ad position from the stream, which getVideoStatus reports while an ad plays; a
            // missing key reads as 0 from the Bundle.
            adInfo.numAds = params.getInt("numAds");
            adInfo.adIndex = params.getInt("seq");
            adInfo.adPodDur = params.getInt("podDur");
        } else if (videoEvent == VideoEvent.VIDEO_ENDED) {
            // Only an end without isStopped advances to the next item.
            boolean isStopped = params.getBoolean("isStopped", false);
            if (!isStopped) {
                this.playNextItem();
            }
        } else if (videoEvent == VideoEvent.VIDEOVIEW_TABBED) {

            if (currentPlayable == null)
                return false;

            //fire the click through event when a user taps on a ad slate before the ad completes

            if (currentPlayable.isAd() && adManager != null) {
                // A null click-through URL consumes the tap without showing a dialog.
                String clickThroughURL = adManager.getClickThroughUrl();
                if (clickThroughURL == null) {
                    AnvtLog.e(LOG_TAG, "Vast click through URL is null");
                    return true;
                }
                Bundle bundleParams = new Bundle();
                bundleParams.putString("type", "AdClick");
                bundleParams.putString("url", clickThroughURL);

                // With the popup enabled, SHOW_CLICKTHROUGH_DIALOG is offered to internal
                // listeners first, and the built-in yes/no dialog opens only if none consumes it.
                // The type and url keys set above are the ones the AdClick branch of
                // EVENT_DIALOG_DISMISSED reads.
                if (JalvilixConfig.getInstance().ui.isAdClickPopupActive && !dispatchInternalEvent(InternalEvent.SHOW_CLICKTHROUGH_DIALOG, bundleParams)) {
                    playerUIManager.showYesNoDialog("Would you like to get more information?", bundleParams);
                }
            } else playerUIManager.refreshControlBar();

        } else if (videoEvent == VideoEvent.STREAMINFO_CONTENT_STARTED) {
            // From here on the current item counts as content, so seekTo, seekPercent and
            // getVideoStatus stop treating it as an ad.
            currentPlayable.setAd(false);
        }

        return false;
    }

    /**
     * Runs in two phases: first the session's own handling, with the bundle tagged as for video
     * events, then the internal listeners. If a listener consumes the event, the second-phase
     * metadata, seek and go-live handling is skipped, and beacons that arrive while the player is
     * inactive are consumed before any listener sees them.
     */
    @Override
    public boolean onInternalEvent(InternalEvent internalEvent, Bundle bundle) {
        if (currentPlayable != null) {
            bundle.putBoolean("curIsAd", currentPlayable.isAd());
            bundle.putBoolean("curIsVod", currentPlayable.isVod());
            bundle.putBundle("extra", currentPlayable.getExtraInfo());
            bundle.putSerializable("uuid", currentPlayable.getID());
            if (currentPlayable.getVast() != null) {
                bundle.putString("adID", currentPlayable.getVast().getAdID());
                bundle.putString("adTitle", currentPlayable.getVast().getAdTitle());
            }
        }

        if (internalEvent == InternalEvent.EVENT_STREAM_BEACON) {
            // consume the beacon while the player is not active
            if (!mediaPlayerManager.isActive()) {
                return true;
            }
        } else if (internalEvent == InternalEvent.EVENT_AD_FREE_POD) {
            // drop the ads at the head of the playlist
            Iterator<Playable> iterator = ((ArrayList<Playable>) playlist).iterator();
            // For example, with playlist [ad, ad, content] at index 0, two ads are dropped and the
            // index becomes 0 - min(2, 1) = -1, so the next playNextItem plays the content at 0.
            int dropped = 0;
            while (iterator.hasNext()) {
                Playable ais = iterator.next();
                if (!ais.isAd())
                    break;
                iterator.remove();
                dropped++;
            }
            // The dropped items up to the current one leave the index, so the item after the
            // current ad is the first one after the dropped ads (not one past it).
            playlistIndex -= Math.min(dropped, playlistIndex + 1);
        } else if (internalEvent == InternalEvent.EVENT_DIALOG_DISMISSED) {
            // Only a positive answer to a YesNo AdClick dialog can open a link. A missing url, a
            // disabled ad web view or a released context returns false before the listeners see
            // the event.
            String dialogType = bundle.getString("id");

            if (dialogType != null && dialogType.equalsIgnoreCase("YesNo")) {
                String dialogTypeK = bundle.getString("type");

                if (dialogTypeK != null && dialogTypeK.equalsIgnoreCase("AdClick")) {
                    boolean isPositive = bundle.getBoolean("isPositive");
                    if (isPositive) {
                        //open the click through url
                        String url = bundle.getString("url");
                        if (url == null)
                            return false;

                        if (!JalvilixConfig.getInstance().ui.isAdWebViewEnabled)
                            return false;

                        //send the vast clicked on event
                        JalvilixSDK.publishInternalEvent(InternalEvent.EVENT_VAST_CLICKED, bundle);

                        // A plain VIEW intent lets the system pick a handler for the URL;
                        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be
                        // an Activity.
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url));

                        Context context = (Context) contextRef.get();
                        if (context == null) {
                            AnvtLog.e(LOG_TAG, "EVENT_DIALOG_DISMISSED ignored. Context is released.");
                            return false;
                        }
                        context.startActivity(intent);
                    }
                }
            }
        } else if (internalEvent == InternalEvent.UPDATE_PLAY_PAUSE_ICON) {
            // The icon follows whether the player is active, not the paused flag.
            playerUIManager.updatePlayIcon(mediaPlayerManager.isActive());
        } else if (internalEvent == InternalEvent.EVENT_RESTART_STREAM) {
            // A detected missing segment is turned into a retryable playback error after stopping,
            // so a live item fails over to its next URL while VOD stops.
            stopVideo();
            bundle.putString("message", "Detected missing segment.");
            bundle.putBoolean("canRetry", true);
            onVideoEvent(VideoEvent.VIDEO_PLAYBACK_ERROR, bundle);
        } else if (internalEvent == InternalEvent.REQUEST_TOGGLE_PP) {
            // Toggling is ignored when there is no item or during an ad.
            if (currentPlayable == null)
                return false;

            if (currentPlayable.isAd())
                return false;

            // A player in error state is recovered by restarting the current item alone as a
            // one-item playlist after clearing its error record; otherwise the player is simply
            // paused or resumed.
            if (mediaPlayerManager.isError()) {
                ArrayList playlist = new ArrayList<>();
                currentPlayable.resetErrorRecord();
                playlist.add(currentPlayable);
                startPlaylist(playlist, this.rootPlayable);
            } else {
                if (mediaPlayerManager.isActive()) {
                    this.mediaPlayerManager.pause();
                } else {
                    this.mediaPlayerManager.resume();
                }
            }
        }

        // A consuming listener ends handling here, before metadata, seek and go-live are acted on.
        if (dispatchInternalEvent(internalEvent, bundle)) {
            return true;
        }

        if (internalEvent == InternalEvent.EVENT_NEW_METADATA) {
            metadataManager.onMetadataEvent(internalEvent, bundle);
        } else if (internalEvent == InternalEvent.REQUEST_SEEK) {
            long seekPos = bundle.getLong("seekPosition");
            long currentPos = this.mediaPlayerManager.getCurrentPosition();

            // No seek is done without a current content item or before the player reports a
            // position of at least 1.
            if (currentPlayable == null || currentPos < 1 || currentPlayable.isAd()) {
                return false;
            }

            if (currentPos > 0 && seekPos >= 0) {
                if (seekPos < currentPos) {
                    this.mediaPlayerManager.seekTo(seekPos);
                } else {
                    this.playNextItem();
                }
                return false; // false since we are going to publish this to the callback
            }
        } else if (internalEvent == InternalEvent.REQUEST_GO_LIVE) {
            // Go-live reloads the current live URL through playNextBlock, and only when the player
            // is ready.
            if (currentPlayable == null || currentPlayable.isVod() || !this.mediaPlayerManager.isReady()) {
                return false;
            }
            playNextBlock();
        }

        return false;
    }

    /**
     * Runs at VIDEO_PREPARED and acts only on VAST ad items. It loads non-VPAID ads into the ad
     * manager, announces the pod when this is its first ad, and publishes STREAMINFO_AD_STARTED
     * with the ad's sequence, duration, companions and click URLs.
     */
    private void publishAdEvents() {
        if (currentPlayable.isVastAd()) {
            // VPAID ads were already loaded by playNextItem, so only plain VAST ads go to the ad
            // manager.
            if (!currentPlayable.isVpaidAd()) {
                adManager.loadAd(currentPlayable.getVast());
            }

            String adId = currentPlayable.getVast().getAdID();
            String companions;

            JSONArray companionsJson = currentPlayable.getVast().getCompanionAds();
            // Companions are always sent as a JSON array string, "[]" when the VAST has none.
            if (companionsJson == null) {
                companions = "[]";
            } else {
                companions = companionsJson.toString();
            }

            Bundle bundle = new Bundle();
            if (adId != null) bundle.putString("adid", adId);

            // the first ad of a pod announces the whole pod
            if (playlistIndex == 0 || !((Playable) playlist.get(playlistIndex - 1)).isAd()) {

                Bundle extra = new Bundle();
                // An ad at index 0 is labelled preroll; any other pod start gets postroll.
                if (playlistIndex == 0) {
                    extra.putString("type", "preroll");
                } else {
                    extra.putString("type", "postroll");
                }

                // Sums the run of consecutive ads from here and stamps each with its 1-based
                // adseq. For example, [content, ad 15, ad 30] at index 1 gives numOfAds 2,
                // totalDur 45, durations [15, 30], and adseq 1 and 2.
                int tmpLen = 0;
                ArrayList vivs = new ArrayList();
                for (int ik = playlistIndex; ik < playlist.size(); ik++) {
                    if (!((Playable) playlist.get(ik)).isAd()) break;

                    vivs.add(((Playable) playlist.get(ik)).getAdDuration());
                    ((Playable) playlist.get(ik)).getExtraInfo().putInt("adseq", ik - playlistIndex + 1);
                    tmpLen += ((Playable) playlist.get(ik)).getAdDuration();
                }

                extra.putInt("numOfAds", vivs.size());
                extra.putInt("totalDur", tmpLen);
                extra.putBoolean("clientside", true);
                extra.putIntegerArrayList("durations", vivs);

                AnvtLog.d("pod", "Pod extra is " + extra);
                JalvilixSDK.publishVideoEvent(VideoEvent.STREAMINFO_ADPOD_STARTED, extra);
            }

            bundle.putString("companions", companions);
            bundle.putBoolean("clientside", true);

            // adseq was stamped when the pod was announced, so later ads of the same pod carry
            // their position; a missing key reads as 0.
            bundle.putInt("seq", currentPlayable.getExtraInfo().getInt("adseq"));
            bundle.putInt("dur", currentPlayable.getAdDuration());

            // get the clickthrough
            HashMap clickUrlList = currentPlayable.getVast().getTrackers();
            // Only the first clickthrough URL is used; an ad without one (ClickThrough is optional
            // in VAST) goes without.
            ArrayList clickThroughs = (ArrayList) clickUrlList.get("clickthrough");
            if (clickThroughs != null && clickThroughs.size() > 0) {
                bundle.putString("clickThroughURL", (String) clickThroughs.get(0));
            }


            // now prep the tracking urls
            ArrayList trackingUrls = (ArrayList) clickUrlList.get("clicktracking");
            // Click tracking URLs go out as a list, and only when there is at least one.
            if (trackingUrls != null && trackingUrls.size() > 0) {

                bundle.putStringArrayList("clickTrackingURL", trackingUrls);
            }

            JalvilixSDK.publishVideoEvent(VideoEvent.STREAMINFO_AD_STARTED, bundle);
        }
    }

}
