/*
 * Drives NativeDemoPlayer through one ad break, standing in for the ad SDK with a callback that
 * records each event name in order. Content plays and is seeked to 12 s, then paused. An ad is
 * loaded and played on the same TrackingVideoView, its progress is read, and it is paused and
 * resumed by taps. The ad is then ended through the view's completion listener. The completion
 * callback resumes the content, and the test checks that the path and position return to where the
 * content was left.
 */
package com.cyrarex.linmedia.app.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

import stubs.StubServerRule;
import stubs.StubTestRunner;

/** The IMA-style ad player: the ad SDK's VideoAdPlayer calls play an ad between content. */
@RunWith(StubTestRunner.class)
public class NativeDemoPlayerTest {
    /**
     * Both URLs only name video paths, which the Robolectric VideoView shadow records without
     * fetching anything.
     */
    private static final String CONTENT = "http://videoplatform.example/media/vod-1001.mp4";
    private static final String AD = "http://videoplatform.example/media/ad-15s.mp4";

    @Rule
    public StubServerRule stubs = new StubServerRule();

    /**
     * Events are appended in arrival order, so the final assertion checks both which events fired
     * and in what sequence.
     */
    private final List<String> reported = new ArrayList<>();

    private final VideoAdPlayer.VideoAdPlayerCallback adSdk = new VideoAdPlayer.VideoAdPlayerCallback() {
        @Override public void onPlay() { reported.add("play"); }
        @Override public void onPause() { reported.add("pause"); }
        @Override public void onResume() { reported.add("resume"); }
        @Override public void onEnded() { reported.add("ended"); }
        @Override public void onError() { reported.add("error"); }
    };

    @Test
    public void playsTheAdItIsGivenReportingProgressAndItsEndThenResumesTheContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NativeDemoPlayer player = new NativeDemoPlayer(activity);
        activity.setContentView(player);
        // The player's first child is the view that plays both content and ad, so one shadow
        // observes both. The cast fails if another view comes first.
        TrackingVideoView video = (TrackingVideoView) player.getChildAt(0);
        ShadowVideoView engine = shadowOf(video);
        // This callback runs after the ad's ended report and is what returns the player to the
        // content.
        player.setCompletionCallback(() -> {
            reported.add("complete");
            player.resumeContent();
        });

        player.addCallback(adSdk);
        player.playContent(CONTENT);
        video.seekTo(12000); // the content has played to 12 s when the ad break comes

        player.pauseContent();
        // With no ad loaded, ad progress is VIDEO_TIME_NOT_READY even though the content stands at
        // 12 s.
        assertEquals(VideoProgressUpdate.VIDEO_TIME_NOT_READY, player.getAdProgress());
        player.loadAd(AD);
        assertEquals(AD, engine.getVideoPath());
        player.playAd();
        assertFalse(player.isContentPlaying());
        // START is the shadow's state after start() is called on the view.
        assertEquals(ShadowVideoView.START, engine.getCurrentVideoState());

        // The shadow's duration is set by hand because nothing is decoded.
        engine.setDuration(15000);
        video.seekTo(5000);
        VideoProgressUpdate progress = player.getAdProgress();
        // Worked example: a position of 5000 ms and a duration of 15000 ms come back as 5 s and 15
        // s, so progress is reported in seconds.
        assertEquals(5f, progress.getCurrentTime(), 0.001f);
        assertEquals(15f, progress.getDuration(), 0.001f);

        // during the ad a tap pauses and resumes it
        player.performClick();
        assertEquals(ShadowVideoView.PAUSE, engine.getCurrentVideoState());
        player.performClick();

        // Ends the ad by calling the completion listener the player registered on the view, with a
        // null MediaPlayer.
        engine.getOnCompletionListener().onCompletion(null);
        // play comes from playAd, pause and resume from the two taps, and ended from completion.
        // complete follows because the player reports ended before it calls the completion
        // callback.
        assertEquals(List.of("play", "pause", "resume", "ended", "complete"), reported);
        // back to the content where it was left, which the ad SDK is not told of
        assertTrue(player.isContentPlaying());
        assertEquals(CONTENT, engine.getVideoPath());
        // 12000 ms is the position seeked to before the break, restored after the ad had moved the
        // view to 5000.
        assertEquals(12000, video.getCurrentPosition());
        assertEquals(ShadowVideoView.START, engine.getCurrentVideoState());
    }
}
