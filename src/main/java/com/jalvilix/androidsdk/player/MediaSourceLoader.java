/*
 * Runnable that loads a stream URL into the player's media player. It resets the player, detaches
 * its surface, picks a data source by stream format and prepares it. Playback is left paused, so a
 * later call has to start it.
 */
package com.jalvilix.androidsdk.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.jalvilix.androidsdk.mediaplayer.sources.DashDataSource;
import com.jalvilix.androidsdk.mediaplayer.sources.DashManifestParser;
import com.jalvilix.androidsdk.mediaplayer.sources.M3u8DataSource;
import com.jalvilix.androidsdk.mediaplayer.sources.Mp4DataSource;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;

class MediaSourceLoader implements Runnable {
    final HlsPlayer player;
    final String url;
    final Playable.Format streamType;

    MediaSourceLoader(HlsPlayer player, String url, Playable.Format streamType) {
        this.player = player;
        this.url = url;
        this.streamType = streamType;
    }

    @Override
    public void run() {
        try {
            // Stops before touching the media player once the player is closed.
            if (this.player.isClosed()) {
                AnvtLog.e("AnvatoV4Player", getClass() + " is called after being closed.");
                return;
            }

            Uri videoUri = Uri.parse(this.url);
            AnvtLog.d("AnvatoV4Player", "lastRequestedPlayURL: " + this.url);

            this.player.surfaceView.requestFocus();
            AnvtLog.d("AnvatoV4Player", "Uri path is " + videoUri.getPath());

            // Resetting and detaching the surface clear the previous stream before the new source
            // is attached.
            this.player.mediaPlayer.reset();
            this.player.mediaPlayer.setSurface((Surface) null);
            // Each format gets its own source, built from the player's context and the proxy user
            // agent; any other format sets no new source before prepare.
            if (this.streamType == Playable.Format.M3U8) {
                this.player.mediaPlayer.setDataSource(new M3u8DataSource((Context) this.player.contextRef.get(), JalvilixNetwork.proxyServerUserAgent, videoUri.toString()));
            } else if (this.streamType == Playable.Format.MP4) {
                this.player.mediaPlayer.setDataSource(new Mp4DataSource((Context) this.player.contextRef.get(), JalvilixNetwork.proxyServerUserAgent, videoUri));
            } else if (this.streamType == Playable.Format.DASH) {
                this.player.mediaPlayer.setDataSource(new DashDataSource((Context) this.player.contextRef.get(), JalvilixNetwork.proxyServerUserAgent, videoUri.toString(), new DashManifestParser(null)));
            }

            this.player.mediaPlayer.prepare();
            // The stream is prepared but not playing; playback waits for a later play-when-ready
            // change.
            this.player.mediaPlayer.setPlayWhenReady(false);

        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            e.printStackTrace();
        }
    }
}
