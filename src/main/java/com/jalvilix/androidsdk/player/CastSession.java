/*
 * Implements the player interface on top of a cast manager, so SDK code can drive a cast receiver
 * the same way it drives a local player. load builds a MediaInfo whose custom data carries the
 * item's upload id, the anvack value from the global config and the duration, either as a JSON
 * payload or as one encrypted string, and hands it to the cast manager. Pause and resume update
 * the shared player state and publish video and icon events before they delegate. The other
 * controls and queries forward to the cast manager and return its result.
 */
package com.jalvilix.androidsdk.player;

import android.os.Bundle;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.player.hls.StreamTracker;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.util.UtilitiyChromecastFunctions;
import com.google.android.gms.cast.MediaInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CastSession extends MediaPlayerBase implements JalvilixCastManager.CastManagerCallbacks {
    private static final String TAG = CastSession.class.getSimpleName();
    private final JalvilixCastManager castManager;
    private Playable currentItem;
    /**
     * When set, load sends the payload encrypted with this key under an encrypted field; when
     * null, the payload goes in plain JSON.
     */
    private String encryptionKey = null;

    public CastSession(JalvilixCastManager castManager) {
        this.castManager = castManager;
        startEventThread();
    }

    public void setEncryptionKey(String key)
    {
        encryptionKey = key;
    }

    @Override
    public long getCurrentPosition() {
        return castManager.getCurrentPosition();
    }

    @Override
    public boolean mute() {
        return castManager.play();
    }

    /**
     * State and events are published before the cast call, so they change even if
     * castManager.pause() returns false.
     */
    @Override
    public boolean pause() {
        setState(PlayerState.PAUSED, "pauseVideo()");
        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PAUSED, null);
        JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.UPDATE_PLAY_PAUSE_ICON, null);
        return castManager.pause();
    }

    /**
     * Moves to PREPARING, then to PREPARED if the cast manager accepts the media or to IDLE if it
     * does not. The playable's extra info must hold upload_id.
     */
    @Override
    public boolean load(Playable playable) {
        setState(PlayerState.PREPARING, "prepareVideo()");
        boolean loaded = false;

        currentItem = playable;

        JSONObject upload_id_json = new JSONObject();

        // getDuration() asks the cast manager, so the duration in the payload is whatever it
        // currently reports, truncated to int.
        if(this.encryptionKey == null) {
            upload_id_json = UtilitiyChromecastFunctions.getChromecastCustomPayload(JalvilixConfig.getInstance().anvack, playable.getExtraInfo().getString("upload_id"),(int) getDuration());
        } else
        {
            String encryptedBlob = UtilitiyChromecastFunctions.getChromecastCustomPayload(JalvilixConfig.getInstance().anvack, this.encryptionKey, playable.getExtraInfo().getString("upload_id"),(int) getDuration());
            try {
                upload_id_json.put("encrypted", encryptedBlob);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The content id is the same for every item; what tells items apart is the custom data set
        // below.
        MediaInfo.Builder infoBuilder = new MediaInfo.Builder("http://127.0.0.1" + ".html");
        // Video on demand is sent as a buffered stream and anything else as live.
        if(playable.isVod())
            infoBuilder.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED);
        else
            infoBuilder.setStreamType(MediaInfo.STREAM_TYPE_LIVE);
        infoBuilder.setContentType("application/x-mpegurl");
        infoBuilder.setCustomData(upload_id_json);
        MediaInfo mediaInfo = infoBuilder.build();

        if (castManager.load(mediaInfo)) {
            setState(PlayerState.PREPARED, "prepareVideo()");
            loaded = true;
        } else {
            setState(PlayerState.IDLE, "prepareVideo()");
        }
        return loaded;
    }

    /**
     * Mirrors pause: state and events change before the cast manager is asked to resume.
     */
    @Override
    public boolean resume() {
        //publish event to overlay player UI
        setState(PlayerState.STARTED, "resumeVideo()");
        JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_RESUMED, null);
        JalvilixSDK.publishInternalEvent(SdkConstants.InternalEvent.UPDATE_PLAY_PAUSE_ICON, null);
        return castManager.resume();
    }

    @Override
    public boolean seekTo(long position) {
        return castManager.seekTo(position);
    }

    @Override
    public boolean setVolume(float volume) {
        return castManager.setVolume(volume);
    }

    @Override
    public boolean start() {
        return castManager.isMuted();
    }

    @Override
    public boolean stop() {
        return castManager.hasAudio();
    }

    @Override
    public boolean unmute() {
        return castManager.isLooping();
    }

    @Override
    protected long getDuration() {
        return castManager.getDuration();
    }

    /**
     * Publishes position and duration as a playhead event only while STARTED, so a paused or
     * preparing session sends nothing.
     */
    @Override
    protected void updatePlayback() {
        if (playerState == PlayerState.STARTED){
            Bundle data1 = new Bundle();
            data1.putLong("ts",getDuration());
            data1.putLong("position",getCurrentPosition());
            data1.putLong("duration",getDuration());
            JalvilixSDK.publishVideoEvent(JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD,data1);
        }
    }

    /**
     * Lets the cast manager push receiver-side state changes into this player's state.
     */
    @Override
    public void onStateChanged(PlayerState state, String reason) {
        setState(state, reason);
        if (state == PlayerState.ERROR){
        }
    }

    @Override
    public StreamTracker getStats() {
        return null;
    }
}
