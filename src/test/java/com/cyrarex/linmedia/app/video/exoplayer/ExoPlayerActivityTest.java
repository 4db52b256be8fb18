package com.cyrarex.linmedia.app.video.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubTestRunner;

@RunWith(StubTestRunner.class)
public class ExoPlayerActivityTest {

    @Test
    public void aLiveStreamPlaysUnderItsTitleAndCannotBeSeeked() {
        Activity story = Robolectric.buildActivity(Activity.class).setup().get();
        Utilities.openVideo(story, "http://api.newsdesk.example/media/live/master.m3u8", "NewsDesk 7 Live", null);
        Intent started = shadowOf(story).getNextStartedActivity();

        ExoPlayerActivity activity = Robolectric.buildActivity(ExoPlayerActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals("NewsDesk 7 Live", ((TextView) activity.findViewById(R.id.video_title)).getText().toString());
        LinPlayerControl control = activity.playerControl;
        assertTrue(control.isPlaying());
        assertFalse(control.canSeekForward());
    }
}
