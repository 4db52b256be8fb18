package com.jalvilix.androidsdk.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvilix.androidsdk.R;
import com.jalvilix.androidsdk.data.SdkConstants.InternalEvent;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.DataEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoEvent;
import com.jalvilix.androidsdk.integration.JalvilixGlobals.VideoType;
import com.jalvilix.androidsdk.integration.JalvilixSDK;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.StubServerRule;
import stubs.StubTestRunner;

/** CEA-608 captions of a playing video in the player's caption rows, and the caption settings. */
@RunWith(StubTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
public class CaptionPlaybackTest {

    @Rule
    public StubServerRule stubs = new StubServerRule();

    /** Pop-on "HI!" on row 15 (resume caption loading, preamble, text, end of caption), EN channel. */
    private static final byte[] HI = triplets(0x94, 0x20, 0x94, 0x70, 'H', 'I', '!', 0x80, 0x94, 0x2f);

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final JalvilixPlayerUI ui = new JalvilixPlayerUI(activity);

    private static byte[] triplets(int... pairs) {
        byte[] out = new byte[pairs.length / 2 * 3];
        for (int i = 0; i < pairs.length / 2; i++) {
            out[i * 3] = (byte) 0xfc;
            out[i * 3 + 1] = (byte) pairs[i * 2];
            out[i * 3 + 2] = (byte) pairs[i * 2 + 1];
        }
        return out;
    }

    private TextView lastRow() {
        return ((JalvilixCC608UI) ui.findViewById(R.id.cc608Holder)).getRows()[14];
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** What the engine's caption path hands the SDK: the 608 bytes and their media time. */
    private static void engineCaptions(byte[] bytes) {
        Bundle data = new Bundle();
        data.putByteArray("metadata", bytes);
        data.putLong("timestamp", 0);
        JalvilixSDK.publishInternalEvent(InternalEvent.EVENT_NEW_METADATA_608, data);
    }

    @Test
    public void cea608CaptionsOfAPlayingVideoShowInTheRowsAndTheToggleHidesThem() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e0d3b4c67");
        JalvilixConfig.createNew(activity, "stationkey", "stationsecret", null);
        List<VideoEvent> events = new CopyOnWriteArrayList<>();
        JalvilixSDK sdk = JalvilixSDK.getInstance(activity, (VideoEvent event, Bundle extra) -> events.add(event),
                (DataEvent event, String message, Bundle extra) -> false);
        activity.setContentView(ui);
        View ccButton = ui.findViewById(R.id.closedCaptionButton);
        View rows = ui.findViewById(R.id.cc608Holder);
        try {
            assertTrue(sdk.video.initPlayer(activity, ui));
            sdk.video.load("vod-1001", VideoType.VIDEO_TYPE_MCP);
            await("playback", () -> events.contains(VideoEvent.VIDEO_PLAYHEAD));
            assertEquals(View.GONE, ccButton.getVisibility());

            // The first captions make the CC button available; captions stay off until it is tapped.
            engineCaptions(HI);
            await("CC button shown", () -> ccButton.getVisibility() == View.VISIBLE);
            assertEquals(View.INVISIBLE, rows.getVisibility());
            ccButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, rows.getVisibility());

            engineCaptions(HI);
            await("caption row shows HI!", () -> lastRow().getText().toString().equals("HI!"));

            ccButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.INVISIBLE, rows.getVisibility());
            ccButton.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, rows.getVisibility());
        } finally {
            sdk.jalvilix.close();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void textCaptionsShowInTheTextAreaWhenTheAppTurnedCaptionsOnBeforePlayback() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c2a9e0d3b4c67");
        JalvilixConfig.createNew(activity, "stationkey", "stationsecret", null);
        JalvilixConfig.getInstance().ui.isExternalCCActive = true;
        JalvilixSDK sdk = JalvilixSDK.getInstance(activity, (VideoEvent event, Bundle extra) -> false,
                (DataEvent event, String message, Bundle extra) -> false);
        activity.setContentView(ui);
        TextView text = ui.findViewById(R.id.ccRawText);
        try {
            assertTrue(sdk.video.initPlayer(activity, ui));
            ui.cc.setClosedCaptionVisibitility(View.VISIBLE);
            sdk.video.load("vod-4001", VideoType.VIDEO_TYPE_MCP);
            await("TTML caption shown", () -> text.getText().length() > 0);
            ShadowLooper.idleMainLooper();
            // the caption type switched from 608 to text: the text area shows instead of the 608 rows
            assertEquals(View.VISIBLE, ui.findViewById(R.id.ccText).getVisibility());
            assertEquals(View.INVISIBLE, ui.findViewById(R.id.cc608Holder).getVisibility());
            assertEquals("Good evening, and welcome.", text.getText().toString());
        } finally {
            sdk.jalvilix.close();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void captionSettingsChangeTheFontColourAndSizeOfTheShownCaptions() {
        activity.setContentView(ui);
        ui.cc.setCaptionData(HI);
        ShadowLooper.idleMainLooper();
        assertEquals("HI!", lastRow().getText().toString());

        // the app's settings panel
        JalvilixCCConfigUI panel = new JalvilixCCConfigUI(activity);
        panel.setPlayerUI(ui);
        Spinner textColours = panel.findViewById(R.id.txtSpinner);
        panel.onItemSelected(textColours, null, 2, 2);
        ((RadioGroup) panel.findViewById(R.id.fontSizeSelection)).check(R.id.largefont);
        ((RadioGroup) panel.findViewById(R.id.fontSelection)).check(R.id.Monospace);
        assertEquals(Color.RED, lastRow().getCurrentTextColor());
        assertEquals(30f, lastRow().getTextSize(), 0.01f);
        assertEquals(Typeface.MONOSPACE, lastRow().getTypeface());

        // the player's own settings menu opens on the current style and changes it
        ui.ccUI.showSettings();
        RadioGroup typefaces = ui.findViewById(R.id.typeface);
        assertEquals(R.id.typeface_3, typefaces.getCheckedRadioButtonId());
        JalvilixSteppedSeekBarUI fontScale = ui.findViewById(R.id.font_scale_seekbar);
        assertEquals(2, fontScale.getCurrentStep());
        typefaces.check(R.id.typeface_1);
        SeekBar fontScaleBar = fontScale.findViewById(R.id.seekBar);
        shadowOf(fontScaleBar).getOnSeekBarChangeListener().onProgressChanged(fontScaleBar, 0, true);
        assertEquals(Typeface.SERIF, lastRow().getTypeface());
        assertEquals(12f, lastRow().getTextSize(), 0.01f);
        assertEquals("HI!", lastRow().getText().toString());
    }
}
