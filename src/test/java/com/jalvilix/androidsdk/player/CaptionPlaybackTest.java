/*
 * Checks the player's caption display. Two playback tests feed captions into a running TestPlayer:
 * CEA-608 bytes published as internal events, as the engine path would, and a TTML file that the
 * video loads itself. The third test builds a JalvilixPlayerUI in a bare Activity and feeds 608
 * data straight to its caption controller. It then restyles the captions through the
 * JalvilixCCConfigUI panel and the player's own settings menu. lastRow reads the bottom caption
 * row, where the shown captions are checked.
 */
package com.jalvilix.androidsdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.TestPlayer;
import com.jalvilix.androidsdk.data.SdkConstants.InternalEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;
import com.jalvilix.androidsdk.integration.JalvilixSDK;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import host.ShadowDisplaySurfaceView;
import stubs.StubServerRule;
import stubs.StubServers;
import stubs.StubTestRunner;

/** CEA-608 captions of a playing video in the player's caption rows, and the caption settings. */
@RunWith(StubTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class CaptionPlaybackTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    /** Pop-on "HI!" on row 15 (resume caption loading, preamble, text, end of caption), EN channel. */
    private static final byte[] HI = triplets(0x94, 0x20, 0x94, 0x70, 'H', 'I', '!', 0x80, 0x94, 0x2f);

    private TestPlayer player;
    private JalvilixPlayerUI ui;

    @After
    public void closeSdk() {
        if (player != null) {
            player.close();
        }
    }

    private static byte[] triplets(int... pairs) {
        // Each pair of values yields three bytes: the constant 0xfc, then the two values in order.
        // pairs.length / 2 rounds down, so an odd trailing value is dropped; for HI, 10 values
        // give 15 bytes.
        byte[] out = new byte[pairs.length / 2 * 3];
        for (int i = 0; i < pairs.length / 2; i++) {
            out[i * 3] = (byte) 0xfc;
            // The int-to-byte casts keep the low 8 bits, so values above 0x7f become negative
            // bytes.
            out[i * 3 + 1] = (byte) pairs[i * 2];
            out[i * 3 + 2] = (byte) pairs[i * 2 + 1];
        }
        return out;
    }

    private TextView lastRow() {
        // Row 15 in 1-based counting is index 14 of the rows array.
        return ((JalvilixCC608UI) ui.findViewById(R.id.cc608Holder)).getRows()[14];
    }

    /** What the engine's caption path hands the SDK: the 608 bytes and their media time. */
    private static void engineCaptions(byte[] bytes) {
        Bundle data = new Bundle();
        data.putByteArray("metadata", bytes);
        data.putLong("timestamp", 0);
        // Published on the SDK's static internal event path, so whichever player is listening
        // receives it without a reference being passed.
        JalvilixSDK.publishInternalEvent(InternalEvent.EVENT_NEW_METADATA_608, data);
    }

    @Test
    public void cea608CaptionsOfAPlayingVideoShowInTheRowsAndTheToggleHidesThem() throws Exception {
        player = new TestPlayer();
        ui = player.ui;
        View ccButton = ui.findViewById(R.id.closedCaptionButton);
        View rows = ui.findViewById(R.id.cc608Holder);
        player.sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
        player.await(VideoEvent.VIDEO_PLAYHEAD);
        // Before any caption arrives, the CC button is fully gone.
        assertEquals(View.GONE, ccButton.getVisibility());

        // The first captions make the CC button available; captions stay off until it is tapped.
        engineCaptions(HI);
        player.await("CC button shown", () -> ccButton.getVisibility() == View.VISIBLE);
        // The rows exist but stay invisible until the button is tapped.
        assertEquals(View.INVISIBLE, rows.getVisibility());
        ccButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, rows.getVisibility());

        // The text check is made on captions sent after the rows became visible.
        engineCaptions(HI);
        player.await("caption row shows HI!", () -> lastRow().getText().toString().equals("HI!"));

        // Each further tap toggles the rows between INVISIBLE and VISIBLE.
        ccButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, rows.getVisibility());
        ccButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, rows.getVisibility());
    }

    @Test
    public void textCaptionsShowInTheTextAreaWhenTheAppTurnedCaptionsOnBeforePlayback() throws Exception {
        // The config callback turns on external captions before the player starts.
        player = new TestPlayer("stationkey", "stationsecret", null, config -> config.ui.isExternalCCActive = true);
        ui = player.ui;
        TextView text = ui.findViewById(R.id.ccRawText);
        // Captions are switched on before load, so no tap is needed for the text to show.
        ui.cc.setClosedCaptionVisibitility(View.VISIBLE);
        player.sdk.video.load("vod-4001", VideoType.VIDEO_TYPE_MCP);
        // Waits for any text at all; the exact cue text is checked below.
        player.await("TTML caption shown", () -> text.getText().length() > 0);
        ShadowLooper.idleMainLooper();
        // the caption type switched from 608 to text: the text area shows instead of the 608 rows
        assertEquals(View.VISIBLE, ui.findViewById(R.id.ccText).getVisibility());
        assertEquals(View.INVISIBLE, ui.findViewById(R.id.cc608Holder).getVisibility());
        // the first cue (0 s to 25 s) of the video's TTML file is due; the second (26 s) is not yet
        assertTrue(StubServers.received("videoplatform.example").stream()
                .anyMatch(r -> r.uri.getPath().equals("/hls/vod-4001/captions.xml")));
        assertEquals("Good evening, and welcome.", text.getText().toString());
    }

    @Test
    public void captionSettingsChangeTheFontColourAndSizeOfTheShownCaptions() {
        // No TestPlayer here: the UI runs on its own in a started Activity, without the SDK or
        // playback.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ui = new JalvilixPlayerUI(activity);
        activity.setContentView(ui);
        // setCaptionData takes the same byte layout that engineCaptions publishes.
        ui.cc.setCaptionData(HI);
        ShadowLooper.idleMainLooper();
        assertEquals("HI!", lastRow().getText().toString());

        // the app's settings panel
        JalvilixCCConfigUI panel = new JalvilixCCConfigUI(activity);
        panel.setPlayerUI(ui);
        Spinner textColours = panel.findViewById(R.id.txtSpinner);
        // Selects position 2 of the text colour spinner by calling the listener directly, with no
        // item view.
        panel.onItemSelected(textColours, null, 2, 2);
        ((RadioGroup) panel.findViewById(R.id.fontSizeSelection)).check(R.id.largefont);
        ((RadioGroup) panel.findViewById(R.id.fontSelection)).check(R.id.Monospace);
        // Each panel choice takes effect on the row at once, with no looper idling.
        assertEquals(Color.RED, lastRow().getCurrentTextColor());
        assertEquals(30f, lastRow().getTextSize(), 0.01f);
        assertEquals(Typeface.MONOSPACE, lastRow().getTypeface());

        // the player's own settings menu opens on the current style and changes it
        ui.ccUI.showSettings();
        RadioGroup typefaces = ui.findViewById(R.id.typeface);
        // The menu shows the panel's Monospace pick as typeface_3 and the large font as step 2 of
        // the stepped seek bar.
        assertEquals(R.id.typeface_3, typefaces.getCheckedRadioButtonId());
        JalvilixSteppedSeekBarUI fontScale = ui.findViewById(R.id.font_scale_seekbar);
        assertEquals(2, fontScale.getCurrentStep());
        typefaces.check(R.id.typeface_1);
        SeekBar fontScaleBar = fontScale.findViewById(R.id.seekBar);
        // The listener is invoked directly with progress 0 and fromUser true; the smallest step
        // gives a text size of 12.
        shadowOf(fontScaleBar).getOnSeekBarChangeListener().onProgressChanged(fontScaleBar, 0, true);
        assertEquals(Typeface.SERIF, lastRow().getTypeface());
        assertEquals(12f, lastRow().getTextSize(), 0.01f);
        // Restyling keeps the caption text already shown.
        assertEquals("HI!", lastRow().getText().toString());
    }
}
