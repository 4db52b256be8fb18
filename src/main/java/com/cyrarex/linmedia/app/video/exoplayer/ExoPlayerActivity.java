/*
 * Builds a one-slot ExoPlayer in onCreate whose only renderer decodes video from an HLS chunk
 * source read through a DefaultUriDataSource, then sends the renderer its Surface and starts
 * playback. The MediaController, onPause and onResume all act on the player only through one
 * LinPlayerControl, and onDestroy releases the player. The listener callbacks turn seeking on
 * whenever the player reaches the ready state with a known duration, record the stop and close the
 * screen at the end, and close it on an error.
 */
package com.cyrarex.linmedia.app.video.exoplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Plays the HLS video (content_type 2) whose Uri is the intent's data on the layout's surface, with
 * its "video_title" shown above it. The MediaController drives the player through LinPlayerControl,
 * which allows seeking only once the video's length is known (never for a live stream). The
 * activity closes when the video ends, and on a playback error (a Uri that cannot be read) after a
 * toast.
 */
public class ExoPlayerActivity extends Activity implements ExoPlayer.Listener {
    private static final String TAG = ExoPlayerActivity.class.getCanonicalName();

    private ExoPlayer player;
    /**
     * Package-private, so code in this package can reach it; the controller, onPause, onResume and
     * onPlayerStateChanged all share this one instance.
     */
    LinPlayerControl playerControl;
    private MediaController mediaController;
    /**
     * Kept for the stop record made when playback reaches its end.
     */
    private String videoTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);

        Uri videoUri = getIntent().getData();
        videoTitle = getIntent().getStringExtra("video_title");
        ((TextView) findViewById(R.id.video_title)).setText(videoTitle);

        // One renderer slot, filled by the single video renderer passed to prepare below; no audio
        // renderer is built.
        player = ExoPlayer.Factory.newInstance(1);
        // Registered before prepare, so the callbacks below see every state that prepare leads to.
        player.addListener(this);
        playerControl = new LinPlayerControl(player);

        View root = findViewById(R.id.video_frame);
        mediaController = new MediaController(this);
        mediaController.setMediaPlayer(playerControl);
        mediaController.setAnchorView(root);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaController.show();
            }
        });

        Log.d(TAG, "Playing " + videoUri);
        // The app's name is passed as the data source's user agent.
        DefaultUriDataSource dataSource = new DefaultUriDataSource(this, getString(R.string.app_name));
        // A launch intent without data leaves videoUri null, and this call throws.
        HlsChunkSource chunkSource = new HlsChunkSource(dataSource, videoUri.toString());
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(new HlsSampleSource(chunkSource));
        player.prepare(videoRenderer);
        // Sent after prepare as a message that the renderer handles under MSG_SET_SURFACE.
        player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE,
                ((SurfaceView) findViewById(R.id.video_surface)).getHolder().getSurface());
        player.setPlayWhenReady(true);
        // Recorded at create; the matching stop is recorded only at STATE_ENDED, not on an error
        // or an early exit.
        CompositeAnalytics.recordVideoStart(videoTitle);
    }

    @Override
    protected void onPause() {
        super.onPause();
        playerControl.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate at first launch, so start runs once before any pause.
        playerControl.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_READY) {
            // READY can arrive more than once, and each arrival sets seekability again. A live
            // stream reports UNKNOWN_TIME and stays unseekable, while a 12-second VOD reports
            // 12000 and can seek.
            playerControl.setSeekability(player.getDuration() != ExoPlayer.UNKNOWN_TIME);
        } else if (playbackState == ExoPlayer.STATE_ENDED) {
            CompositeAnalytics.recordVideoStop(videoTitle);
            finish();
        }
    }

    /**
     * Required by ExoPlayer.Listener; nothing here depends on the commit.
     */
    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Log.e(TAG, "Video playback failed", error);
        Toast.makeText(this, R.string.video_playback_error, Toast.LENGTH_SHORT).show();
        finish();
    }
}
