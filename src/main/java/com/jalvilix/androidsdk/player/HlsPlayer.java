/*
 * Plays HLS streams through an internal media player and turns that player's callbacks into SDK
 * video and internal events. load resets per-stream state. For streams where isJalvilixVOD() is
 * true, it first fetches the master and variant playlists to build a StreamTracker. prepareStream
 * then sets PREPARING and starts a MediaSourceLoader thread, and PlayerEventListener later routes
 * to onPrepared and onCompletion. updatePlayback samples the playhead to detect buffering and
 * stalls and to publish playheads. Ad data arrives through GEOB frames in MetadataListener or
 * through the tracker's VastCallback, and both paths feed handleAdInfo. handleAdInfo shares
 * stateJson, vastUrl and vastInfo across calls.
 */
package com.jalvilix.androidsdk.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaCodec;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.player.hls.HlsEventListener;
import com.jalvilix.androidsdk.player.hls.M3u8Parser;
import com.jalvilix.androidsdk.player.hls.MasterPlaylist;
import com.jalvilix.androidsdk.player.hls.StreamTracker;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UtilityFunctions;
import com.jalvilix.androidsdk.util.VastAd;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HLS player backed by the SDK's internal media player. Tracks ad pods and stream metadata.
 */
public class HlsPlayer extends MediaPlayerBase {

    private static final String LOG_TAG = "AnvatoV4Player";
    /**
     * Number of consecutive updatePlayback samples with an unchanged playhead, while STARTED or
     * PREPARED and not seeking, that is tolerated; the next one reports error code -4.
     */
    private static final int STALL_LIMIT = 200;
    /**
     * Created in the constructor and set to null in close, which is why every public method checks
     * it for null before use.
     */
    com.jalvilix.androidsdk.mediaplayer.h.d mediaPlayer;
    private Playable playable;
    /**
     * Held through a WeakReference, so this player does not by itself keep the Context reachable.
     */
    WeakReference contextRef;
    /**
     * Counts unchanged-playhead samples toward STALL_LIMIT; it returns to 0 only when the playhead
     * moves or reset runs.
     */
    private int stallCount;
    JalvilixSurfaceView surfaceView;
    /**
     * Non-null only after loadMasterPlaylist succeeds for a VOD stream. While set, seekTo goes
     * through it and updatePlayback feeds it the playhead in seconds.
     */
    private StreamTracker hlsPlaylist;
    /**
     * Metadata of the last ad passed through handleAdInfo, or {"prestart":true} after
     * resetVastState, or empty after onBlockTiming. getAdType reads it to decide whether the next
     * ad opens a new pod.
     */
    private JSONObject stateJson;
    /**
     * For VOD streams it starts as the tracker's total duration in milliseconds and is then
     * overwritten by VastCallback.onSeek. getCurrentPosition returns it for VOD, and reset sets it
     * to -1.
     */
    private long durationMs;
    /**
     * Set to -1 by reset and incremented before use, so the first in-stream pod found in GEOB
     * metadata is published with index 0.
     */
    private int adPodCount;
    /**
     * URL whose response is currently held in vastInfo; loadVastInfo compares new URLs against it,
     * ignoring case.
     */
    private String vastUrl = "";
    /**
     * JSON array of ad entries that handleAdInfo indexes as sequence minus one. reset sets it to
     * null, and resetVastState, which load calls right after reset, replaces it with an empty
     * array.
     */
    private JSONArray vastInfo = new JSONArray();
    /**
     * Consecutive samples with an unchanged playhead; reaching 5 marks the player as buffering.
     */
    private int sameTimeCount = 0;
    /**
     * Requested seek position in milliseconds, or -1 when no seek is waiting.
     */
    private long pendingSeekMs = -1;
    /**
     * Segment type from the most recent GEOB stream info, "unknown" after reset. A change of type
     * is what triggers content-start and in-stream ad events.
     */
    private String streamType;



    @Override
    public StreamTracker getStats(){
        // Returns null for non-VOD streams, after reset, or when the playlists could not be
        // loaded.
        return hlsPlaylist;
    }

    /**
     * Construction order: install a fresh default CookieManager, start the base event thread,
     * create the player and register all four listener kinds, then post SurfaceVisibilityTask to
     * the main thread and subscribe to surface changes.
     */
    protected HlsPlayer(Context context, JalvilixSurfaceView surfaceView) {
        super();
        // CookieHandler.setDefault replaces the process-wide default handler, so each new
        // HlsPlayer discards cookies collected by earlier instances for connections that use the
        // default handler.
        CookieHandler.setDefault(new CookieManager());
        this.contextRef = new WeakReference(context);
        this.surfaceView = surfaceView;
        stateJson = new JSONObject();
        startEventThread();

        // The player is created before the listeners are registered and before the surface work is
        // posted, so the posted task and the surface listener can reach it.
        this.mediaPlayer = new com.jalvilix.androidsdk.mediaplayer.h.d();
        this.mediaPlayer.a(new PlayerEventListener());
        this.mediaPlayer.a(new MetadataListener());
        this.mediaPlayer.a(new BitrateListener());
        this.mediaPlayer.a(new ErrorListener());
        // The task runs later on the main looper, after the constructor has returned.
        new Handler(Looper.getMainLooper()).post(new SurfaceVisibilityTask(HlsPlayer.this, surfaceView));
        this.surfaceView.setSurfaceChangeListener(new SurfaceListener());
    }

    /**
     * For Jalvilix VOD this returns durationMs, which is the tracker-driven position. For other
     * streams it reads the player only in states where that call is allowed, and returns 0
     * otherwise.
     */
    @Override
    public long getCurrentPosition() {
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
            return 0L;
        }

        if (mediaPlayer == null || playable == null)
            return 0;

        if (playable.isJalvilixVOD()) {
            return durationMs;
        }

        try {
            // IDLE, PREPARING and ERROR are left out of this set, so in those states the player is
            // not queried and 0 is returned.
            final EnumSet<com.jalvilix.androidsdk.player.MediaPlayerBase.PlayerState> safeStates = EnumSet.of(
                    com.jalvilix.androidsdk.player.MediaPlayerBase.PlayerState.PREPARED,
                    com.jalvilix.androidsdk.player.MediaPlayerBase.PlayerState.STARTED,
                    com.jalvilix.androidsdk.player.MediaPlayerBase.PlayerState.PAUSED,
                    com.jalvilix.androidsdk.player.MediaPlayerBase.PlayerState.STOPPED,
                    com.jalvilix.androidsdk.player.MediaPlayerBase.PlayerState.PLAYBACK_COMPLETE);
            if (safeStates.contains(playerState)) {
                // An IllegalStateException from this read is swallowed, and the method falls
                // through to return 0.
                return mediaPlayer.p();
            }
        } catch (IllegalStateException ignored) {
        }

        return 0;
    }

    @Override
    protected void close(){
        // The base close runs first, before the player teardown.
        super.close();
        if(mediaPlayer != null){
            mediaPlayer.i();
            mediaPlayer.f();
            mediaPlayer.b((Surface)null);
            mediaPlayer.d();
            // The null casts select which overload of a receives null, because the setter
            // overloads differ only in parameter type.
            mediaPlayer.a((com.jalvilix.androidsdk.mediaplayer.h.d.b)null);
            mediaPlayer.a((com.jalvilix.androidsdk.mediaplayer.h.d.c)null);
            mediaPlayer.a((com.jalvilix.androidsdk.mediaplayer.h.d.d_2)null);
            mediaPlayer.j();
            // The InvalidateTask is posted to the main looper, so it runs after close has returned
            // and mediaPlayer is already null.
            new Handler(Looper.getMainLooper()).post(new InvalidateTask(HlsPlayer.this));

        }
        // Cleared even when it was already null, so later calls hit the null checks instead of a
        // released player.
        this.mediaPlayer = null;
    }

    @Override
    protected void reset(){
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
            return;
        }
        // Clears per-stream tracking only. The VAST fields are restored separately by
        // resetVastState, which load calls immediately afterwards.
        stallCount = 0;
        hlsPlaylist = null;
        vastInfo = null;
        // durationMs -1 and adPodCount -1 act as the "nothing yet" values; the first in-stream pod
        // increments adPodCount to 0.
        durationMs = -1;
        adPodCount = -1;
        streamType = "unknown";
        super.reset();
    }

    @Override
    public boolean mute() {
        // Always returns false without touching the player; setVolume and unmute behave the same
        // way.
        return false;
    }

    /**
     * Pauses playback. Calling it again while PAUSED also succeeds, and the
     * player is toggled only if it is still playing.
     */
    @Override
    public synchronized boolean pause() {
        boolean success = false;
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
        } else if (mediaPlayer != null) {

            // PAUSED is accepted, so a second pause succeeds again and republishes VIDEO_PAUSED
            // and the icon update.
            final EnumSet<PlayerState> validPauseStates = EnumSet.of(PlayerState.STARTED, PlayerState.PAUSED);

            if (validPauseStates.contains(playerState)) {
                if (mediaPlayer.c().isPlaying())
                    mediaPlayer.b(false);
                // Sets the inherited ready flag, which start clears again.
                ready = true;
                setState(PlayerState.PAUSED, "pauseVideo()");

                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PAUSED, null);
                JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.UPDATE_PLAY_PAUSE_ICON, null);
                success = true;
            } else {
                AnvtLog.e(LOG_TAG, "Pause video has failed for the current state: " + playerState);
            }
        }

        return success;
    }

    @Override
    public synchronized boolean load(Playable playable) {
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
            return false;
        }
        // This local only decides the return value. It hides the inherited ready field, which this
        // method leaves unchanged.
        boolean ready = true;
        reset();
        // Must follow reset, because reset sets vastInfo to null and resetVastState gives it an
        // empty array before any metadata arrives.
        resetVastState();
        URL url = playable.getCurrentPlayURL();
        if (url == null) {
            ready = false;
            AnvtLog.e(LOG_TAG, "Invalid Play URL");
        } else {
            if (playable.isJalvilixVOD()) {
                // Runs synchronously, before prepareStream, and its boolean is not checked. On
                // failure hlsPlaylist stays null, so seekTo and updatePlayback use the direct
                // player path.
                loadMasterPlaylist(url.toString());
            }
            // Assigned before prepareStream, which reads the URL and format from this field.
            this.playable = playable;
            prepareStream();

        }
        return ready;
    }

    /**
     * Resumes playback. It succeeds only from PAUSED.
     */
    @Override
    public synchronized boolean resume() {
        boolean success = false;
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
        } else if (mediaPlayer != null) {

            // Only PAUSED is accepted; calling resume while STARTED logs the failure and returns
            // false.
            if (playerState == PlayerState.PAUSED) {
                mediaPlayer.b(true);
                setState(PlayerState.STARTED, "resumeVideo()");
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_RESUMED, null);
                JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.UPDATE_PLAY_PAUSE_ICON, null);
                success = true;
            } else {
                AnvtLog.e(LOG_TAG, "Resume video has failed for the current state: " + playerState);
            }
        }

        return success;
    }

    /**
     * If the state is not seekable, the requested position is kept in pendingSeekMs and replayed
     * later by onPrepared or start. On success it is cleared to -1.
     */
    @Override
    public boolean seekTo(long msec) {
        boolean success = false;
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
        } else if (mediaPlayer != null) {
            // Stored before the state check, so a rejected or throwing seek stays pending for
            // onPrepared or start to replay.
            pendingSeekMs = msec;

            try {
                EnumSet<PlayerState> playerStates = EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED);
                if (playerStates.contains(playerState)) {
                    if (hlsPlaylist != null) {
                        // The tracker receives seconds, so 90500 ms becomes 90.5. The player is
                        // not moved here; in this class, VastCallback.onSegmentLoaded is what
                        // seeks the player for tracked streams.
                        hlsPlaylist.seek(msec / 1000.0);
                    } else {
                        mediaPlayer.a(msec);
                    }
                    // Clearing the pending value only after a successful dispatch keeps onPrepared
                    // and start from seeking a second time.
                    pendingSeekMs = -1;
                    success = true;
                } else {
                    AnvtLog.e(LOG_TAG, "Seek video has failed. state: " + playerState);
                }
            } catch (IllegalStateException ignored) {
            }
        }

        return success;
    }

    @Override
    public boolean setVolume(float volume) {
        return false;
    }

    /**
     * Starts playback. A seek held in pendingSeekMs is applied
     * here behind a black-screen event, but the value is not cleared.
     */
    @Override
    public synchronized boolean start() {
        boolean success = false;
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
        } else if (mediaPlayer != null) {
            // PREPARED is included. start does not set STARTED itself; updatePlayback moves
            // PREPARED to STARTED once the playhead reading reaches 40 and no seek is pending.
            final EnumSet<PlayerState> playerStates = EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED);

            if (playerStates.contains(playerState)) {
                mediaPlayer.b(true);
                if (pendingSeekMs != -1) {
                    // The black-screen event is published before the seek is issued.
                    JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.SHOW_BLACK_SCREEN, new Bundle());
                    mediaPlayer.a(pendingSeekMs);
                }
                // Clears the inherited ready flag that pause sets.
                this.ready = false;
                success = true;
            } else {
                AnvtLog.e(LOG_TAG, "Start video has failed for the current state: " + playerState);
            }
        }

        return success;
    }

    /**
     * Stops playback. It publishes VIDEO_ENDED with isStopped true, unlike
     * natural completion, and clears the VAST state so the next load starts fresh.
     */
    @Override
    public synchronized boolean stop() {
        boolean success = false;
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
        } else if (mediaPlayer != null) {
            // PREPARING and ERROR are included, so a load still in progress or a failed one can be
            // stopped. IDLE, STOPPED and PLAYBACK_COMPLETE only log, and the method returns false.
            final EnumSet<PlayerState> validStopStates = EnumSet.of(
                    PlayerState.PREPARING,
                    PlayerState.PREPARED,
                    PlayerState.STARTED,
                    PlayerState.PAUSED,
                    PlayerState.ERROR);

            if (validStopStates.contains(playerState)) {
                mediaPlayer.i();
                setState(PlayerState.STOPPED, "stopVideo()");
                Bundle b = new Bundle();
                b.putBoolean("isStopped", true);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_ENDED, b);
                JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.UPDATE_PLAY_PAUSE_ICON, null);
                success = true;
                // Runs only on a successful stop, leaving stateJson as {"prestart":true} and
                // vastInfo empty.
                resetVastState();
            } else {
                AnvtLog.d(LOG_TAG, "Stop is ignored. Current state: " + playerState);
            }
        }

        return success;
    }

    @Override
    public boolean unmute() {
        return false;
    }

    @Override
    protected long getDuration() {
        // Returns 0 without a player, -1 when the read throws IllegalStateException, and otherwise
        // the value of l(). updatePlayback uses this same value as its playhead.
        return mediaPlayer == null ? 0 : tryGetDuration();
    }

    /**
     * Compares each new reading ts with the previous one held in startTime. Example: STARTED, not
     * seeking or buffering, and ts equal to startTime on five calls in a row. sameTimeCount goes 1
     * to 5, then VIDEO_BUFFERING_STARTED is published and the count resets. The next call where ts
     * differs publishes VIDEO_BUFFERING_COMPLETED. Independently, stallCount grows on every
     * unchanged STARTED or PREPARED sample, buffering or not, and the 201st such sample reports a
     * stall error.
     */
    @Override
    protected void updatePlayback() {
        try {
            long ts = getDuration();
            // A reading of -1 means the player threw, so the whole sample is skipped and no
            // counter changes.
            if (ts != -1L) {
                // A startTime of 0 is treated as "no previous sample"; a genuine reading of 0 also
                // lands here and only seeds startTime.
                if (startTime == 0) {
                    startTime = ts;
                    sameTimeCount = 0;
                } else {

                    // Any of seeking, movement, buffering or a non-playing state breaks the run of
                    // identical samples.
                    if (seeking || startTime != ts || buffering || (playerState != PlayerState.STARTED && playerState != PlayerState.PREPARED)) {
                        // && binds tighter than ||, so this reads as buffering combined with
                        // either movement or seeking.
                        if (buffering && startTime != ts || buffering && seeking) {
                            sameTimeCount = 0;
                            buffering = false;
                            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_COMPLETED, new Bundle());
                        } else {
                            sameTimeCount = 0;
                        }
                    } else {
                        sameTimeCount++;
                        if (sameTimeCount >= 5) {
                            buffering = true;
                            sameTimeCount = 0;
                            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_STARTED, new Bundle());
                        }
                    }
                    if (seeking || (playerState != PlayerState.STARTED && playerState != PlayerState.PREPARED)
                            || startTime != ts) {
                        // Only real movement clears stallCount. Seeking or a non-playing state
                        // merely pauses its growth.
                        if (startTime != ts && stallCount > 0) {
                            AnvtLog.e(LOG_TAG, "Err count reset");
                            stallCount = 0;
                        }
                    } else {
                        stallCount++;
                        if (stallCount > STALL_LIMIT) {
                            reportError("Stalled too long", -4);
                            // Returning here skips both the startTime update and the playhead
                            // publication.
                            return;
                        }
                    }
                    // Stored for comparison on the next call.
                    startTime = ts;
                }

                // Milliseconds are converted to seconds for the tracker, so 12500 becomes 12.5.
                if (hlsPlaylist != null)
                    hlsPlaylist.updatePosition(ts / 1000.0);


                // Read a second time, separately from ts, to decide the PREPARED to STARTED move.
                long duration = getDuration();
                // A pending seek blocks the move to STARTED. The seek first has to be applied and
                // pendingSeekMs cleared.
                if (playerState == PlayerState.PREPARED && duration >= 40) {
                    if (pendingSeekMs < 0) {
                        setState(PlayerState.STARTED, "startVideo()");
                        Bundle videoInfoBundle = new Bundle();
                        videoInfoBundle.putLong("ts", duration);
                        JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.UPDATE_PLAY_PAUSE_ICON, null);
                    }

                } else if (playerState == PlayerState.STARTED && !buffering) {
                    // Jalvilix VOD playheads are published from the tracker's onAdBreakStart
                    // instead, so they are not sent here.
                    if (!playable.isJalvilixVOD()) {
                        // Both ts and position carry the same reading, while duration comes from
                        // p(), the call getCurrentPosition uses for non-VOD streams.
                        Bundle playheadInfoBundle = new Bundle();
                        playheadInfoBundle.putLong("ts", ts);
                        playheadInfoBundle.putLong("position", ts);
                        playheadInfoBundle.putLong("duration", mediaPlayer.p());
                        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD, playheadInfoBundle);
                    }
                }
            }
        } catch (IllegalStateException e) {
            // Swallowed so that a sample racing with stop or close does not propagate out of the
            // polling loop.
            AnvtLog.e(LOG_TAG, "Video playing is in illegal state. Update just after stop???" +
                    " (This is not critical): " + e.getMessage());
        }
    }

    /**
     * PREPARING is set before the thread starts, so onPrepared's state check passes when the
     * callback arrives.
     */
    private synchronized boolean prepareStream() {
        boolean pStart = false;
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
        } else {
            // Relies on load having already checked that the play URL is non-null.
            final String url = playable.getCurrentPlayURL().toString();
            final Playable.Format fmt = playable.getFormat();

            // An unsupported format returns false without any state change, so the player stays in
            // the state reset left it in.
            if (fmt == null || fmt == Playable.Format.NULL) {
                AnvtLog.e(LOG_TAG, "Unsupported video format at " + url);
            } else {

                setState(PlayerState.PREPARING, "startPrep");
                // Prepare the stream on a separate thread
                final Thread thread = new Thread(new MediaSourceLoader(this,
                        url,
                        fmt));

                // Nothing waits for the thread. In this class the result is observed only when
                // PlayerEventListener routes state 4 to onPrepared.
                thread.start();
                pStart = true;


            }
        }
        return pStart;
    }

    /**
     * The {"prestart":true} marker makes getAdType return PRE_START for the first ad, which is not
     * VAST_AD, so the first ad of a session always publishes STREAMINFO_ADPOD_STARTED.
     */
    protected void resetVastState() {
        stateJson = new JSONObject();
        try {
            stateJson.put("prestart", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vastUrl = "";
        vastInfo = new JSONArray();
    }

    /**
     * Acts only in PREPARING; a repeated or late callback in any other state just logs a warning.
     */
    private void onPrepared() {
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
        } else if (playerState != PlayerState.PREPARING) {
            AnvtLog.w(LOG_TAG, "MediaPlayerAbstraction::onPrepared() but state is not MediaPlayerState.PREPARING! It was " + playerState);
        } else {

            setState(PlayerState.PREPARED, "onPrepared()");
            // seekTo accepts PREPARED, so the remembered position is applied here. A pending value
            // of 0 is not replayed, only dropped.
            if (pendingSeekMs > 0) {
                seekTo(pendingSeekMs);
            }
            // Cleared unconditionally, so start will not apply the same seek again.
            pendingSeekMs = -1;
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            if (surfaceHolder == null || surfaceHolder.getSurface() == null || !surfaceHolder.getSurface().isValid()) {
                setState(PlayerState.IDLE, "onPrepared()");
                AnvtLog.e(LOG_TAG, "MediaPlayerAbstraction::onPrepared() failed due to invalid SurfaceHolder");
            }

            mediaPlayer.b(surfaceView.getHolder().getSurface());
            // VIDEO_PREPARED is published after the surface has been handed to the player.
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PREPARED, null);

        }
    }

    /**
     * Completion counts only from STARTED. A completion arriving in PAUSED, PREPARED or any other
     * state only logs, and ERROR is ignored explicitly.
     */
    private void onCompletion() {
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
        } else if (playerState == PlayerState.ERROR) {
            AnvtLog.e(LOG_TAG, "On completion is ignored since we are in ERROR state.");
        } else if (playerState != PlayerState.STARTED) {
            AnvtLog.w(LOG_TAG, "VideoManager::onCompletion() but state is not MediaPlayerState.STARTED! It was " + playerState);
        } else {
            setState(PlayerState.PLAYBACK_COMPLETE, "onCompletion()");
            AnvtLog.i(LOG_TAG, "Stream ended: ");
            Bundle b = new Bundle();
            // isStopped is false here, whereas stop publishes the same VIDEO_ENDED event with
            // isStopped set to true.
            b.putBoolean("isStopped", false);
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_ENDED, b);
            JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.UPDATE_PLAY_PAUSE_ICON, null);
        }
    }

    /**
     * Routes player state callbacks into this class. Only states 4 and 5 are acted on, and every
     * other value falls through the switch.
     */
    private class PlayerEventListener implements com.jalvilix.androidsdk.mediaplayer.h.d.e {

        @Override
        public void a(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case 4:
                    onPrepared();
                    break;
                case 5:
                    onCompletion();
                    break;
            }
        }

        @Override
        public void a(Exception e) {
        }

        @Override
        public void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            if (isClosed()) {
                AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
            } else {
                // The width and height are forwarded as reported by the player, without applying
                // the rotation or pixel aspect arguments.
                Bundle b = new Bundle();
                b.putInt("width", width);
                b.putInt("height", height);

                AnvtLog.d(LOG_TAG, "VideoSizeTest:: VIDEOVIEW_SIZE_CHANGED: " + width + " | " + height);
                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEOVIEW_SIZE_CHANGED, b);
            }
        }
    }

    /**
     * Handles timed metadata frames. Each PRIV frame is forwarded raw. Each GEOB frame of a
     * non-VOD stream is parsed as JSON stream info and, optionally, as a cue that carries ad data.
     */
    private class MetadataListener implements com.jalvilix.androidsdk.mediaplayer.h.d.b {

        @Override
        @SuppressWarnings("unchecked")
        public void a(List list) {
            if (isClosed()) {
                AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
            } else if (playable != null) {
                // The raw List is cast element by element, so an entry of another type would throw
                // ClassCastException inside the loop.
                for (com.jalvilix.androidsdk.mediaplayer.g.a.d entry : (List<com.jalvilix.androidsdk.mediaplayer.g.a.d>) list) {
                    if (entry.f.equalsIgnoreCase("PRIV")) {
                        com.jalvilix.androidsdk.mediaplayer.g.a.f privFrame = (com.jalvilix.androidsdk.mediaplayer.g.a.f)entry;
                        if (mediaPlayer != null) {
                            Bundle data = new Bundle();
                            // privFrame.b is re-encoded with getBytes(), which uses the platform
                            // default charset, and the timestamp comes from l().
                            data.putByteArray("metadata", privFrame.b.getBytes());
                            data.putLong("timestamp", mediaPlayer.l());
                            JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_NEW_METADATA, data);

                        }
                    }else  if (entry.f.equalsIgnoreCase("GEOB") && !playable.isJalvilixVOD()) {
                        com.jalvilix.androidsdk.mediaplayer.g.a.c geobFrame = (com.jalvilix.androidsdk.mediaplayer.g.a.c) entry;
                        try {
                            JSONObject segmentInfo = new JSONObject(new String(geobFrame.e));
                            AnvtLog.d(LOG_TAG, "Segment Info: " + segmentInfo);
                            if(segmentInfo.has("jalvilixStreamInfo")) {
                                // A missing type defaults to master, and only "ad" (ignoring case)
                                // marks the playable as an ad.
                                String segmentType = segmentInfo.getJSONObject("jalvilixStreamInfo").optString("type", "master");
                                playable.setAd(segmentType.equalsIgnoreCase("ad"));
                                // Events fire only on a change of type. Example: after reset
                                // streamType is "unknown", so the first master segment publishes
                                // STREAMINFO_CONTENT_STARTED, and later master segments publish
                                // nothing.
                                if (!streamType.equalsIgnoreCase(segmentType)) {
                                    if (segmentType.equalsIgnoreCase("master")) {
                                        AnvtLog.d(LOG_TAG, "Content started.");
                                        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED, new Bundle());
                                    } else if (segmentType.equalsIgnoreCase("ad") && !segmentInfo.has("jalvilixStreamCue")) {
                                        //Instream ad scenario
                                        adPodCount++;
                                        Bundle podBundle = new Bundle();
                                        podBundle.putString("type", "");
                                        podBundle.putInt("totalDur", -1);
                                        podBundle.putInt("numOfAds", 1);
                                        podBundle.putInt("adPodIndex", adPodCount);
                                        podBundle.putBoolean("clientside", false);
                                        ArrayList<Integer> durations = new ArrayList<>();
                                        durations.add(-1);

                                        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_ADPOD_STARTED, podBundle);

                                        Bundle adBundle = new Bundle();
                                        adBundle.putInt("dur", -1);
                                        adBundle.putInt("podDuration", adPodCount);
                                        adBundle.putInt("numAds", 1);
                                        adBundle.putString("companions", "");
                                        adBundle.putBoolean("clientside", false);
                                        adBundle.putString("type", "");
                                        adBundle.putString("adid", "");
                                        // The pod start event is always published before the ad
                                        // start event, so listeners see pod then ad.
                                        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED, adBundle);

                                        AnvtLog.d(LOG_TAG, "Instream ad started. ");
                                        AnvtLog.d(LOG_TAG, "Ad pod bundle" + podBundle);
                                        AnvtLog.d(LOG_TAG, "Ad bundle" + adBundle);
                                    }
                                }
                                // Updated on every stream-info frame, even when the type is
                                // unchanged.
                                streamType = segmentType;
                            }
                            // Checked independently of stream info, so one frame can both switch
                            // streamType and deliver ad data.
                            if(segmentInfo.has("jalvilixStreamCue")){
                                String adInfo = segmentInfo.getJSONObject("jalvilixStreamCue").optString("json");
                                if (adInfo == null) {
                                    AnvtLog.e(LOG_TAG, "Jalvilix JSON cannot be obtained.");
                                    return;
                                }
                                // The cue's json field holds Base64 text, which is decoded and
                                // parsed as a JSON object before it reaches handleAdInfo.
                                byte[] decoded = Base64.decode(adInfo.getBytes(), Base64.DEFAULT);
                                if (decoded == null) {
                                    AnvtLog.e(LOG_TAG, "Jalvilix JSON cannot be decoded.");
                                    return;
                                }
                                adInfo = new String(decoded);
                                // Invalid JSON here also lands in the catch below, so that frame
                                // is then forwarded raw as metadata.
                                JSONObject adInfoJSON = new JSONObject(adInfo);
                                handleAdInfo(adInfoJSON);
                            }

                        } catch (JSONException e) {
                            // Frames that are not JSON are forwarded as raw bytes, with the same
                            // event as PRIV frames.
                            if (mediaPlayer != null) {
                                Bundle data = new Bundle();
                                data.putByteArray("metadata", geobFrame.e);
                                data.putLong("timestamp", mediaPlayer.l());
                                JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_NEW_METADATA, data);

                            }
                        }
                    }
                }
            }


        }
    }


    /**
     * Turns format callbacks into BIT_RATE_CHANGE events carrying format.c under the key bitrate;
     * the other callbacks do nothing.
     */
    private class BitrateListener implements com.jalvilix.androidsdk.mediaplayer.h.d.c {

        @Override
        public void a(com.jalvilix.androidsdk.mediaplayer.b.p format, int id, long ts) {
            if (format != null) {
                // Only the first overload logs the value; the two longer overloads publish the
                // same event without logging.
                AnvtLog.d("malv", "Bitrate is " + format.c + " from onVideoFormbatEnabled");
                Bundle b = new Bundle();
                b.putInt("bitrate", format.c);
                JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.BIT_RATE_CHANGE, b);
            }
        }

        @Override
        public void a(int eventTime, long droppedFrames, long elapsedMs) {

        }

        @Override
        public void a(String decoderName, long eventTime, long initializationDurationMs) {

        }

        @Override
        public void b(com.jalvilix.androidsdk.mediaplayer.b.p format, int id, long timestamp) {
        }

        @Override
        public void a(int eventTime, long timestamp) {
        }

        @Override
        public void a(int eventTime, long timestamp, int mode, int flags,
                                         com.jalvilix.androidsdk.mediaplayer.b.p format, long caller, long renderTimestamp) {
            if (format != null) {
                Bundle b = new Bundle();
                b.putInt("bitrate", format.c);
                JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.BIT_RATE_CHANGE, b);
            }

        }

        @Override
        public void a(
                int eventTime,
                long timestamp,
                int mode,
                int flags,
                com.jalvilix.androidsdk.mediaplayer.b.p
                        format,
                long somethingIdk,
                long idkAtAll,
                long boggedDown,
                long slowFps) {

            if (format != null) {
                Bundle b = new Bundle();
                b.putInt("bitrate", format.c);
                JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.BIT_RATE_CHANGE, b);
            }
        }

        @Override
        public void a(int eventTime, com.jalvilix.androidsdk.mediaplayer.ao videoSize) {

        }
    }

    /**
     * Each constant's ordinal is sent as err_what, so LOAD_ERROR is published as 3. Reordering or
     * inserting constants changes the codes that listeners receive.
     */
    public enum ErrorType {
        DECODER_INIT_ERROR,
        RENDERER_INIT_ERROR,
        CRYPTO_ERROR,
        LOAD_ERROR,
        DRM_SESSION_ERROR,
        AUDIO_TRACK_INIT_ERROR,
        AUDIO_TRACK_WRITE_ERROR
    }

    /**
     * Maps each player error callback to an ErrorType ordinal for handleError. The
     * position-discontinuity style callback with status and positions is ignored.
     */
    public class ErrorListener implements  com.jalvilix.androidsdk.mediaplayer.h.d.d_2 {

        @Override
        public void a(Exception e) {
            handleError(e, ErrorType.RENDERER_INIT_ERROR.ordinal());
        }

        @Override
        public void a(com.jalvilix.androidsdk.mediaplayer.a.c.d error) {
            handleError(error, ErrorType.AUDIO_TRACK_INIT_ERROR.ordinal());
        }

        @Override
        public void a(com.jalvilix.androidsdk.mediaplayer.a.c.f error) {
            handleError(error, ErrorType.AUDIO_TRACK_WRITE_ERROR.ordinal());
        }

        @Override
        public void a(int status, long oldPosition, long currentPosition) {

        }

        @Override
        public void a(com.jalvilix.androidsdk.mediaplayer.r.a_2 error) {
            handleError(error, ErrorType.DECODER_INIT_ERROR.ordinal());
        }

        @Override
        @TargetApi(18)
        public void a(MediaCodec.CryptoException e) {
            handleError(e, ErrorType.CRYPTO_ERROR.ordinal());
        }
        @Override
        public void a(int sourceId, IOException e) {
            handleError(e, ErrorType.LOAD_ERROR.ordinal());
        }
        @Override
        public void b(Exception e) {
            handleError(e, ErrorType.DRM_SESSION_ERROR.ordinal());
        }
    }

    /**
     * Any type other than LOAD_ERROR is always reported. A LOAD_ERROR reported while STARTED, for
     * example, is dropped.
     */
    private void handleError(Exception e, int errorWhat) {
        if (isClosed()) {
            AnvtLog.e(LOG_TAG, getClass() + " is called after being closed.");
        } else if (errorWhat != ErrorType.LOAD_ERROR.ordinal() || playerState == PlayerState.PREPARING) {
            // Load errors only count while preparing
            reportError(e.getMessage(), errorWhat);
        }
    }

    /**
     * The first error wins. Later errors only log until something moves the state out of ERROR.
     * The stall code -4 cannot collide with the ErrorType ordinals, which run from 0 to 6.
     */
    private void reportError(String message, int errorWhat) {
        if (playerState == PlayerState.ERROR) {
            AnvtLog.e(LOG_TAG, "Ignoring error as we are already in error state!");
        } else {
            this.setState(PlayerState.ERROR, "onError() ");
            Bundle b = new Bundle();
            b.putInt("err_what", errorWhat);
            b.putInt("err_extra", -1);
            b.putString("message", message);
            // canRetry is always true, and err_extra is always -1.
            b.putBoolean("canRetry", true);
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR, b);
        }
    }

    /**
     * Keeps the player's output in step with the surface view. A null holder calls f(). Otherwise
     * the surface is re-read from surfaceView rather than taken from the holder argument.
     */
    private class SurfaceListener implements JalvilixSurfaceView.SurfaceChangeListener {

        @Override
        public void onSurfaceHolderChanged(final SurfaceHolder holder) {
            if (isClosed()) {
                AnvtLog.e(LOG_TAG,getClass() + " is called after being closed.");
            }else {
                if (holder == null) {
                    mediaPlayer.f();

                } else {
                    mediaPlayer.b(surfaceView.getHolder().getSurface());
                }


            }
        }
    }

    /**
     * Returns -1 when the player throws IllegalStateException, and -1 is the value updatePlayback
     * skips.
     */
    private long tryGetDuration() {
        long duration = -1;
        try {
            duration = mediaPlayer.l();
        } catch (IllegalStateException ignored) {
        }
        return duration;
    }

    /**
     * Fetches the master playlist, picks one variant with getBestVariantUrl, fetches and parses
     * that variant, and builds the StreamTracker with a new VastCallback. Returns true only when
     * every step succeeded, passing 10000 as the timeout to both fetches. Example: a tracker
     * duration of 1834.56 seconds sets durationMs to 1834560.
     */
    private boolean loadMasterPlaylist(String urlStr) {
        boolean ready = false;
        int timeout = 10000;
        String masterPlaylist = JalvilixAsyncUtil.asyncWget(urlStr, timeout);
        if (masterPlaylist == null) {
            AnvtLog.e(LOG_TAG, "Unable to get master m3u8: " + urlStr);
        } else {
            MasterPlaylist stream = new MasterPlaylist();
            // The master URL is passed along with the text, and getBestVariantUrl's result is used
            // directly as a fetch URL.
            stream.parse(urlStr, masterPlaylist);
            String bestVariantUrl = stream.getBestVariantUrl();
            if (bestVariantUrl != null) {
                String variantPlaylist = JalvilixAsyncUtil.asyncWget(bestVariantUrl, timeout);
                if (variantPlaylist != null) {
                    M3u8Parser parser = new M3u8Parser();
                    VastCallback callback = new VastCallback();
                    hlsPlaylist = new StreamTracker(parser.parse(variantPlaylist),callback);
                    // The cast truncates toward zero, so fractions of a millisecond are dropped.
                    durationMs = (long) (hlsPlaylist.getDuration() * 1000);
                    ready = true;
                }
            }
        }
        return ready;
    }

    /**
     * Receives events from the StreamTracker for Jalvilix VOD streams, which is set up only in
     * loadMasterPlaylist.
     */
    public class VastCallback implements HlsEventListener {

        /**
         * Converts tracker seconds into the VOD position that getCurrentPosition returns; 12.3456
         * s becomes 12345 ms.
         */
        @Override
        public void onSeek(double timeSecs) {
            durationMs = (long) (timeSecs * 1000);
        }

        /**
         * Only a map containing a json key is acted on. Its value is Base64 text that decodes to
         * the ad's JSON. The tracker's pod values are added under the keys handleAdInfo prefers:
         * realNumAds over ad_count, realDurations over durations, and realAdIndex over sequence.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void onAdDetails(
                Map vastJSON, int adPodIndex, int numAds, double contentTS,
                double totDur, String type, double durations[], int adIndex, double adDur) {
            JSONObject vastJSONObj;

            AnvtLog.d("ANVHLS", "Vast ad started. podInx:" + adPodIndex + " numAds:" + numAds +
                    " contentTs:" + contentTS + " totDur: " + totDur + " type:" + type + " adIndex:" + adIndex +
                    " adDur:" + adDur);

            Set<String> vastKeySet = (Set<String>) vastJSON.keySet();
            for (String key : vastKeySet) {
                // Each value is cast to String for logging, so every map value is expected to be a
                // string.
                AnvtLog.d("ANVHLS", "\t" + key + "-> " + (String) vastJSON.get(key));
            }
            if (vastKeySet.contains("json")) {
                String adInfo = (String) vastJSON.get("json");
                byte[] decoded = Base64.decode(adInfo.getBytes(), Base64.DEFAULT);
                if (decoded == null) {
                    AnvtLog.e(LOG_TAG, "Vast json cannot be decoded.");
                    return;
                }
                adInfo = new String(decoded);
                try {
                    vastJSONObj = new JSONObject(adInfo);
                    vastJSONObj.put("contentTS", contentTS);
                    vastJSONObj.put("adPodIndex", adPodIndex);
                    vastJSONObj.put("type", type);
                    vastJSONObj.put("realNumAds", numAds);
                    vastJSONObj.put("pod_duration", totDur);
                    JSONArray durationsObj = new JSONArray();
                    // The tracker's per-ad durations are copied in order, so index i in
                    // realDurations matches ad i of the pod.
                    for (int i = 0; i < durations.length; i++) {
                        durationsObj.put(durations[i]);
                    }
                    vastJSONObj.put("realDurations", durationsObj);
                    vastJSONObj.put("realAdIndex", adIndex);
                    vastJSONObj.put("duration", adDur);
                    vastJSONObj.put("pod_duration", totDur);
                } catch (JSONException e) {
                    AnvtLog.e(LOG_TAG, "Unable to cast vast str to json");
                    return;
                }
                // Reached only when decoding and every put succeeded; a JSONException returns
                // before handleAdInfo.
                handleAdInfo(vastJSONObj);
            }
        }

        /**
         * Only logs the pod. Locale.ENGLISH keeps the decimal point a dot, so durations {15, 30}
         * print as "[15.00 | 30.00 ]".
         */
        @Override
        public void onAdPlayed(int adPodIndex, int numAds, double adPodDuration, double durations[], String type) {

            String durStr = "[";
            for (int i = 0; i < durations.length; i++) {
                durStr += String.format(Locale.ENGLISH, "%.2f ", durations[i]);
                if (i < durations.length - 1)
                    durStr += "| ";

            }
            durStr += "]";
            AnvtLog.d("ANVHLS", "AdPodStarted: AdPodIndex:" + adPodIndex + " numAds:" + numAds
            + "type: " + type + " adPodDuration: " + adPodDuration + " durations:" + durStr);
        }

        @Override
        public void onTrackingEvent(int adIndex, double adDur, JSONObject urls) {
            // Marks the playable as an ad when a tracked ad starts; onBlockChanged and
            // onBlockTiming clear the flag again.
            playable.setAd(true);
            AnvtLog.d("ANVHLS", "AdStarted: " + adIndex + "  dur:" + adDur + " adInfo: " + urls);
        }

        @Override
        public void onBlockChanged(int block) {
            AnvtLog.d("ANVHLS", "Ad ended. " + block);
            playable.setAd(false);
        }

        @Override
        public void onReady() {
            AnvtLog.d("ANVHLS", "AdPod ended");
        }

        /**
         * Publishes block info with the seconds truncated, so 63.9 becomes 63. It then empties
         * stateJson and vastUrl. The empty stateJson makes getAdType return CONTENT, so the next
         * ad opens a new pod. The empty vastUrl makes loadVastInfo fetch the next non-empty URL
         * again, even if it matches the previous one.
         */
        @Override
        public void onBlockTiming(int block, double blockDur, double blockTS) {
            playable.setAd(false);
            AnvtLog.d("ANVHLS", "Chapter started: index:" + block + " dur:" + blockDur);
            publishBlockInfo(block, (int) blockDur, (int) blockTS);
            stateJson = new JSONObject();
            vastUrl = "";
        }

        @Override
        public void onAdStateChanged(int block, boolean graceful) {
            AnvtLog.d("ANVHLS", "Chapter ended: block " + block + " isGraceful: " + graceful);
        }

        /**
         * Publishes EVENT_SEEK_STARTED before seeking, then moves the player to the tracker's time
         * in milliseconds; 75.25 s becomes 75250.
         */
        @Override
        public void onSegmentLoaded(double timeSec, int fromBlockIndex, int toBlockIndex) {

            AnvtLog.d("ANVHLS", "Player needs to seek to " + timeSec + " from: " + fromBlockIndex +
                    " to " + toBlockIndex);
            Bundle b = new Bundle();
            b.putInt("fromBlockIndex", fromBlockIndex);
            b.putInt("toBlockIndex", toBlockIndex);
            JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_SEEK_STARTED, b);
            mediaPlayer.a((long)(timeSec * 1000));
        }

        /**
         * Only the ad start times are published. adDur is read for printing, so it must hold at
         * least as many entries as adTs or the loop throws.
         */
        @Override
        public void onTimesUpdated(double[] adDur, double[] adTs) {
            System.out.println("Ad List: ");
            for( int i = 0; i < adTs.length;i++) {
                System.out.println("\t " + adTs[i] + "\t " + adDur[i]);
            }
            Bundle adInfoBundle = new Bundle();
            adInfoBundle.putDoubleArray("adlist", adTs);

            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_ADPOD_LIST, adInfoBundle);
        }

        /**
         * Publishes the VOD playhead that updatePlayback skips for these streams. ts and position
         * are the same milliseconds, ots is the original position, and duration is durationSec
         * converted to milliseconds.
         */
        @Override
        public void onAdBreakStart(double positionSec, double durationSec, double originalPositionSec, int currentAdId, int breakId) {
            long playheadPosition = (long) (positionSec * 1000);
            Bundle playheadInfoBundle = new Bundle();
            playheadInfoBundle.putLong("ts", playheadPosition);
            long videoOrigin = (long) (originalPositionSec * 1000);
            playheadInfoBundle.putLong("ots", videoOrigin);
            playheadInfoBundle.putLong("position", playheadPosition);
            playheadInfoBundle.putLong("duration", (long) (durationSec * 1000));

            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD, playheadInfoBundle);
        }
    }

    /**
     * Reuses STREAMINFO_CONTENT_STARTED with block details, whereas MetadataListener publishes the
     * same event with an empty bundle.
     */
    private void publishBlockInfo(int blockIndex, int blockDur, int blockTS) {
        Bundle b = new Bundle();
        b.putInt("blockdur", blockDur);
        b.putInt("block", blockIndex);
        b.putInt("blockStartTime",blockTS);
        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED, b);
    }

    /**
     * How getAdType classifies stateJson, the metadata of the previous ad.
     */
    private enum AdType {VAST_AD, IN_STREAM_AD, CONTENT, PRE_START}

    /**
     * Examples: {"prestart":true} gives PRE_START, {"type":"midroll","sequence":2} gives VAST_AD,
     * {"type":"preroll"} gives IN_STREAM_AD, and {} or any other type gives CONTENT. Type matching
     * ignores case.
     */
    private AdType getAdType(JSONObject vastJSON) {
        AdType adType = AdType.CONTENT;
        if(vastJSON.optBoolean("prestart", false)) {
            adType = AdType.PRE_START;
        }else {
            String type = vastJSON.optString("type", "content");
            AnvtLog.d(LOG_TAG, "state check: type:"+type+" vastJSON: "+vastJSON);
            if (type.equalsIgnoreCase("midroll") || type.equalsIgnoreCase("postroll") || type.equalsIgnoreCase("preroll")) {
                if (vastJSON.has("sequence")) {
                    adType = AdType.VAST_AD;
                } else {
                    adType = AdType.IN_STREAM_AD;
                }
            }
        }
        return adType;

    }

    /**
     * First loads the VAST array for vast_meta_url and, for a newly loaded array, forwards the
     * tracking entries of its last element. Then, if sequence is non-zero, it publishes the
     * incoming ad and, unless the previous ad was a VAST_AD, a pod start. It stores streamMeta as
     * the new state and publishes the ad start. Example: two midrolls with sequences 1 and 2 give
     * one pod start, because after the first ad stateJson already classifies as VAST_AD.
     */
    private void handleAdInfo(JSONObject streamMeta) {

        JSONArray smartXML;
        // org.json optString returns an empty string when the key is missing, and loadVastInfo
        // treats an empty URL as "keep the current array".
        boolean oldSession = loadVastInfo(streamMeta.optString("vast_meta_url"));
        if(!oldSession && vastInfo != null) {
            try {

                // An empty array makes this index -1, which throws JSONException and skips the
                // tracking events through the catch below.
                JSONObject adDetails = vastInfo.getJSONObject(vastInfo.length()-1);
                smartXML = adDetails.optJSONArray("tracking");
                if(smartXML != null) {
                    for(int index = 0; index < smartXML.length(); index++) {
                        JSONObject entry = smartXML.getJSONObject(index);
                        // Entries without a type are skipped. Only videoView and breakStart,
                        // matched ignoring case, produce events.
                        if (entry.optString("type", null) != null) {
                            String eventType = entry.optString("type");
                            if (eventType.equalsIgnoreCase("videoView")) {
                                Bundle b = new Bundle();
                                b.putString("type", entry.getString("type"));
                                b.putString("url", entry.getString("url"));
                                JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_SMART_XML, b);
                            } else if (eventType.equalsIgnoreCase("breakStart")) {
                                Bundle b = new Bundle();
                                b.putString("url", entry.getString("url"));
                                b.putString("reason", "AdBreak-slot impression");
                                JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_PING_REQUEST, b);
                            }
                        }
                    }

                }

            } catch (JSONException e) {
                AnvtLog.e(LOG_TAG, "SmartXML parsing has failed. Reason");
            }
        }

        // optInt returns 0 for a missing key, so metadata without a sequence produces only the
        // tracking events and no ad events.
        int adSequence = streamMeta.optInt("sequence");
        AdType adType;
        JSONObject adInfo = new JSONObject();

        if (adSequence != 0) {
            try {
                // Sequences are one-based, so sequence 2 reads index 1. When the entry is missing,
                // adInfo stays empty and only the duration is added.
                adInfo = vastInfo.getJSONObject(adSequence - 1);
            } catch (JSONException e) {
                e.printStackTrace();
                AnvtLog.d(LOG_TAG, "Unable to obtain vast info for ad, sequence " + streamMeta.optInt("sequence"));
            }
            try {
                adInfo.put("duration", streamMeta.optInt("duration"));
            } catch (JSONException e) {
                e.printStackTrace();
                AnvtLog.d(LOG_TAG, "Unable to obtain duration info for ad, sequence " + streamMeta.optInt("sequence"));
            }

            Bundle b = new Bundle();
            String adId = adInfo.optString("ad_id");
            // The ad id is published only as an md5 hash here, while the later
            // STREAMINFO_AD_STARTED carries it unhashed.
            b.putString("adid", UtilityFunctions.md5hash(adId));
            b.putString("adTitle", adInfo.optString("ad_title"));
            b.putString("vast", adInfo.toString());
            JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.EVENT_INCOMING_VAST_AD, b);

            // Checks the previous ad's state before stateJson is overwritten below, which is what
            // lets consecutive ads share one pod.
            adType = getAdType(stateJson);
            if (adType != AdType.VAST_AD) {
                // A new ad pod starts unless the previous state was already a VAST ad
                Bundle adInfoBundle = new Bundle();
                adInfoBundle.putString("type", streamMeta.optString("type"));
                adInfoBundle.putInt("totalDur", streamMeta.optInt("pod_duration"));
                // realNumAds from the tracker is preferred over ad_count.
                adInfoBundle.putInt("numOfAds", streamMeta.optInt("realNumAds", streamMeta.optInt("ad_count")));
                if (streamMeta.has("adPodIndex")) {
                    adInfoBundle.putInt("adPodIndex", streamMeta.optInt("adPodIndex"));
                }
                if (streamMeta.has("contentTS")) {
                    adInfoBundle.putDouble("contentTS", streamMeta.optDouble("contentTS"));
                }
                adInfoBundle.putBoolean("clientside", false);
                ArrayList<Integer> durations = new ArrayList();
                JSONArray durationsJSON = streamMeta.optJSONArray("durations");
                // realDurations, when present, replaces durations. optInt truncates each value, so
                // 15.7 becomes 15.
                if (streamMeta.has("realDurations")) {
                    durationsJSON = streamMeta.optJSONArray("realDurations");
                }
                if (durationsJSON != null) {
                    for (int index = 0; index < durationsJSON.length(); index++) {
                        durations.add(durationsJSON.optInt(index));
                    }
                    adInfoBundle.putIntegerArrayList("durations", durations);

                }


                JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_ADPOD_STARTED, adInfoBundle);
            }

            // Stored after the pod check, so the next call compares against this ad.
            stateJson = streamMeta;

            Bundle adInfoBundle = new Bundle();
            try {
                VastAd adData = new VastAd(adInfo);
                HashMap<String, ArrayList<String>> adTrackers = adData.getTrackers();
                if (adTrackers.get("clickthrough") != null)
                    adInfoBundle.putString("clickThroughURL", (String) ((ArrayList) adData.getTrackers().get("clickthrough")).get(0));
                ArrayList<String> clicktrackings = adTrackers.get("clicktracking");
                if (clicktrackings != null && clicktrackings.size() > 0) {
                    adInfoBundle.putStringArrayList("clickTrackingURL", clicktrackings);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int realAdIndex = streamMeta.optInt("realAdIndex", streamMeta.optInt("sequence"));
            // realAdIndex from the tracker is zero-based, so 1 is added. Example: realAdIndex 0
            // publishes seq 1, while sequence 3 without realAdIndex publishes 3.
            adInfoBundle.putInt("seq", realAdIndex + (streamMeta.has("realAdIndex")?1:0));
            adInfoBundle.putInt("dur", streamMeta.optInt("duration"));
            adInfoBundle.putInt("podDuration", streamMeta.optInt("pod_duration"));
            adInfoBundle.putInt("numAds", streamMeta.optInt("realNumAds", streamMeta.optInt("ad_count")));
            adInfoBundle.putString("companions", adInfo.optString("companions"));
            adInfoBundle.putBoolean("clientside", false);
            adInfoBundle.putString("type", streamMeta.optString("type"));
            adInfoBundle.putString("adid", adInfo.optString("ad_id"));
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED, adInfoBundle);

        }

    }

    /**
     * Returns true only when the URL matches vastUrl, ignoring case, and vastInfo is non-null,
     * meaning the array was loaded earlier. An empty URL with a non-empty array keeps that array
     * and returns false, so handleAdInfo forwards the last entry's tracking events again.
     */
    private boolean loadVastInfo(String url) {

        boolean oldSession = false;

        if (url.equalsIgnoreCase("") && vastInfo.length() != 0) {
            // An empty url keeps the vast info already loaded
        }else if (vastUrl.equalsIgnoreCase(url) && vastInfo != null) {
            oldSession = true;
            AnvtLog.d(LOG_TAG, "Using old vast info");
        }else {
            // vastUrl is set before the fetch. After a failed fetch the same URL therefore matches
            // as an old session with an empty array and is not fetched again.
            vastUrl = url;
            String vastStr;
            // Passes 5000 as the timeout, half the value used for playlists.
            vastStr = JalvilixAsyncUtil.asyncWget(url, 5000);
            if (vastStr != null) {
                try {
                    // The response must be a JSON array. An object, invalid text or a failed fetch
                    // all leave an empty array.
                    vastInfo = new JSONArray(vastStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    vastInfo = new JSONArray();
                }

            } else {
                vastInfo = new JSONArray();
            }
        }
        return oldSession;
    }



}
