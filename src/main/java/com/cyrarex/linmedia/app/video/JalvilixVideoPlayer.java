/*
 * Plays one channel through the Jalvilix SDK in a landscape activity. onCreate reads the channel
 * id from the launch extras, sets up the buttons and the main-looper handler, and then starts the
 * SDK with the layout's player view. Playback starts only when onDataEvent receives SDK_READY:
 * that sets isSDKReady and calls playMCPVideo. Video events go to onVideoEvent, which turns them
 * into Messages ordinals and posts them to uiHandler, and uiHandler updates the pause/resume
 * button. Button clicks are dispatched by reflection, matching the part of the resource name after
 * "btn_" to a declared method name, and close() switches between tearing the SDK down and starting
 * it again.
 */
package com.cyrarex.linmedia.app.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.integration.JalvilixSDKException;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.UtilitiyChromecastFunctions;
import com.cyrarex.linmedia.app.LinActivity;
import com.cyrarex.linmedia.app.R;
import com.cyrarex.linmedia.app.net.CompositeAnalytics;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Plays the channel passed in the launch extras through the Jalvilix SDK. The player UI comes from
 * the layout, and buttons are wired to methods by their resource names.
 */
public class JalvilixVideoPlayer extends LinActivity implements View.OnClickListener, JalvilixGlobals.JalvilixDataEventListener, JalvilixGlobals.JalvilixVideoEventListener {
    /**
     * Keys for the launch extras read in onCreate; the CHANNEL value becomes targetChannel, which
     * plays once the SDK is ready.
     */
    public static final String CHANNEL = "channel";
    public static final String TITLE   = "title";
    private static final String TAG         = "AnvRefApp";
    /**
     * Created by initBackgroundHandler and fed by onVideoEvent, so it has to exist before the SDK
     * can send events; onCreate sets it up before calling initializeJalvilix.
     */
    private static Handler uiHandler;
    /**
     * Ids for the playAdVod buttons, indexed by the last character of the button name. With three
     * entries, only the first three of the eight buttons are shown.
     */
    private final String[] mContents = {"c38", "830306", "830305"};
    // Jalvilix API Objects
    private JalvilixPlayerUI playerUI;
    private JalvilixSDK anvPlayerSDK;
    /**
     * Toggled only by onFullScreenClicked; originalLayoutParams holds the player's params from
     * before fullscreen so they can be restored.
     */
    private boolean isFullScreenActive;
    private ViewGroup.LayoutParams originalLayoutParams;
    /**
     * False until SDK_READY arrives and false again after close(); playMCPVideo and pauseResume do
     * nothing while it is false.
     */
    private boolean isSDKReady;
    private String  targetChannel;
    private String title = "";
    /**
     * Holds the pause/resume and stop buttons, which stay disabled until SDK_READY and are
     * disabled again by close().
     */
    private ArrayList<Button> buttons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_jalvilix);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        Bundle args = getIntent().getExtras();
        // With no extras the activity finishes before any views are bound, so playerUI and
        // anvPlayerSDK stay null and the lifecycle methods skip the SDK.
        if (args == null) {
            /*
                If a channel was not provided to this activity
                via bundles, don't bother.
             */
            this.finish();
        } else {
            String channel = args.getString(CHANNEL);
            // title stays "" when the extra is missing or empty; it is only passed to the
            // analytics calls in onVideoEvent.
            if (!TextUtils.isEmpty(args.getString(TITLE))) {
                title = args.getString(TITLE);
            }
            this.targetChannel = channel;
            this.isSDKReady = false;
            // initUIElements must run before the connectivity check because the offline dialog
            // goes through playerUI.player.
            initUIElements();
            initBackgroundHandler();

            // When offline, the SDK is not started here, so anvPlayerSDK stays null and no
            // SDK_READY will arrive from this call.
            if (!JalvilixNetwork.checkInternetConnection(getApplicationContext())) {
                Bundle bundle = new Bundle();
                bundle.putString("type", "InternetCheck");
                playerUI.player.showMessageDialog("No internet connection?", "Try again", bundle);
            } else {
                this.initializeJalvilix();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The SDK may be null here if the activity finished early, started offline, failed to
        // initialise, or was closed with the close button.
        if (this.anvPlayerSDK != null) {
            this.anvPlayerSDK.onDestroy();
        }
        this.anvPlayerSDK = null;
        super.onDestroy();
    }

    private void initializeJalvilix() {
        try {
            // Each call builds a new JalvilixConfig from the string resources, so reopening
            // through close() starts from a fresh configuration.
            String anvKey = getResources().getString(R.string.jalvilix_key);
            String anvSecret = getResources().getString(R.string.jalvilix_secret);
            JalvilixConfig.createNew(getApplicationContext(), anvKey, anvSecret, new JSONObject());
            AnvtLog.e(TAG, JalvilixConfig.getInstance().toString());
            // The activity is passed as both listeners, so SDK_READY reaches onDataEvent and
            // playback events reach onVideoEvent.
            anvPlayerSDK = JalvilixSDK.getInstance(getApplicationContext(), JalvilixVideoPlayer.this, JalvilixVideoPlayer.this);

            /**
             * Initialize the SDK with JalvilixPlayerUI option enabled
             */
            anvPlayerSDK.video.initPlayer(getApplicationContext(), playerUI);

        } catch (JalvilixSDKException api) {
            // The failure is only printed and handed to showNotification; isSDKReady stays false,
            // so later play and pause requests are ignored.
            api.printStackTrace();
            this.showNotification("JalvilixSDK: " + api.getMessage());
        }
    }

    private void playMCPVideo(String mcpid) {
        // Requests made before SDK_READY or after close() are dropped without any message.
        if (this.isSDKReady && this.anvPlayerSDK != null) {
            try {
                // If load returns false, a dialog is shown; the player view is made visible only
                // when the load succeeds.
                if (false == this.anvPlayerSDK.video.load(mcpid, JalvilixGlobals.VideoType.VIDEO_TYPE_MCP)) {
                    playerUI.player.showMessageDialog("Play advanced VOD has failed.", "Cont.", new Bundle());
                } else {
                    this.playerUI.setVisibility(JalvilixPlayerUI.VISIBLE);
                }
            } catch (JalvilixSDKException ae) {
                playerUI.player.showMessageDialog("Play request has failed: " + ae.getLocalizedMessage(), "Cont.", new Bundle());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Forwards the back press to the SDK and closes it before the activity handles the press
        // itself.
        if (this.anvPlayerSDK != null) {
            this.anvPlayerSDK.onBackPressed();
            this.anvPlayerSDK.jalvilix.close();
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        if (this.anvPlayerSDK != null) {
            this.anvPlayerSDK.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.anvPlayerSDK != null) {
            this.anvPlayerSDK.onResume();
        }
        if (this.playerUI != null) {
            this.playerUI.onResume();
        }
    }

    @Override
    public void onClick(View v) {
        // Takes the text after "btn_" in the full resource name. For example, btn_stopVideo gives
        // "stopVideo", which matches the method of that name, while btn_playAdVod2 gives
        // "playAdVod2", which matches no method and falls through to the check below.
        String buttonName = getResources().getResourceName(v.getId()).split("btn_")[1];
        Method[] mMethods = JalvilixVideoPlayer.class.getDeclaredMethods();

        boolean isFound = false;
        for (Method m : mMethods) {
            if (m.getName().equals(buttonName)) {
                try {
                    // Invoked with no arguments, so only zero-argument methods can match. If the
                    // call throws, isFound stays false and the search goes on.
                    m.invoke(this);
                    isFound = true;
                    break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!isFound && buttonName.startsWith("playAdVod")) {
            // Only the last character is read as the index, so it can be 0 to 9. For example,
            // "playAdVod1" plays mContents[1].
            int index = Integer.parseInt("" + buttonName.charAt(buttonName.length()-1));
            this.playMCPVideo(mContents[index]);
        }
    }

    /**
     * Example of how to apply fullscreen functionality by passing around
     * the current JalvilixPlayerUI instance between your Activity/Fragment/View content.
     */
    protected boolean onFullScreenClicked() {
        // Entering fullscreen saves the current params, fills the parent and sets the window and
        // system fullscreen flags. Leaving it restores the saved params and clears the window
        // flag.
        if (!isFullScreenActive) {
            // Bring the player to front
            playerUI.bringToFront();

            // Set JalvilixPlayerUI layout params and match the parent view
            originalLayoutParams = playerUI.getLayoutParams();
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            playerUI.setLayoutParams(param);

            // Set UI visibility to hide status bar
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            playerUI.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            // Return to the original state
            playerUI.setLayoutParams(originalLayoutParams);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            playerUI.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        // Both FULLSCREEN_ON and FULLSCREEN_OFF requests call this method, so each request flips
        // the state whichever one was asked for.
        isFullScreenActive = !isFullScreenActive;
        return isFullScreenActive;
    }

    /**
     * initUIElements
     * <p/>
     * Initializes all the views required for playback, status, and resources ids.
     */
    private void initUIElements() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        playerUI = findViewById(R.id.jalvilixPlayer);
        this.buttons = new ArrayList<Button>();
        this.buttons.add((Button)findViewById(R.id.btn_pauseResume));
        this.buttons.add((Button)findViewById(R.id.btn_stopVideo));
        // These stay disabled until onDataEvent enables them on SDK_READY.
        this.disableButtons(this.buttons);

        for (Button button : buttons) {
            button.setOnClickListener(this);
        }

        ArrayList<Button> constantButtons = new ArrayList<Button>();
        constantButtons.add((Button)findViewById(R.id.btn_close));

        for (Button button : constantButtons) {
            button.setOnClickListener(this);
        }

        ArrayList<Button> vodButtons = new ArrayList<Button>();
        vodButtons.add((Button)findViewById(R.id.btn_playAdVod0));
        vodButtons.add((Button)findViewById(R.id.btn_playAdVod1));
        vodButtons.add((Button)findViewById(R.id.btn_playAdVod2));
        vodButtons.add((Button)findViewById(R.id.btn_playAdVod3));
        vodButtons.add((Button)findViewById(R.id.btn_playAdVod4));
        vodButtons.add((Button)findViewById(R.id.btn_playAdVod5));
        vodButtons.add((Button)findViewById(R.id.btn_playAdVod6));
        vodButtons.add((Button)findViewById(R.id.btn_playAdVod7));

        // Buttons 0 to 2 are labelled with their mContents ids. Buttons 3 to 7 still get the
        // listener but are set to GONE.
        for (int i = 0; i < vodButtons.size(); i++) {
            Button btn = vodButtons.get(i);
            btn.setOnClickListener(this);
            if (i<mContents.length)
                btn.setText(mContents[i]);
            else {
                btn.setVisibility(View.GONE);
            }
        }
    }

    private void enableButtons(ArrayList<Button> buttons) {
        for (Button button : buttons) {
            button.setEnabled(true);
        }
    }

    private void disableButtons(ArrayList<Button> buttons) {
        for (Button button : buttons) {
            button.setEnabled(false);
        }
    }

    /**
     * showNotification
     * <p/>
     * Posts an empty task to the Android UI thread; the content is not displayed.
     *
     * @param content notification text
     */
    private void showNotification(final String content) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The ordinals are the msg.what values passed between onVideoEvent and uiHandler; both sides
     * use ordinal(), so they stay in step.
     */
    private enum Messages {
        VIDEO_STARTED,
        VIDEO_RESUMED,
        VIDEO_PAUSED,
        VIDEO_ENDED,
        VIDEO_PLAYLIST_COMPLETED
    }

    private void initBackgroundHandler() {
        uiHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Update the pause/resume button to reflect the playback state
                if (msg.what == Messages.VIDEO_STARTED.ordinal()) {
                    JalvilixVideoPlayer.this.findViewById(R.id.btn_pauseResume).setEnabled(true);
                    ((Button) JalvilixVideoPlayer.this.findViewById(R.id.btn_pauseResume)).setText("Pause");
                }

                if (msg.what == Messages.VIDEO_RESUMED.ordinal()) {
                    ((Button) JalvilixVideoPlayer.this.findViewById(R.id.btn_pauseResume)).setText("Pause");
                } else if (msg.what == Messages.VIDEO_PAUSED.ordinal()) {
                    ((Button) JalvilixVideoPlayer.this.findViewById(R.id.btn_pauseResume)).setText("Play");
                } else if (msg.what == Messages.VIDEO_ENDED.ordinal() || msg.what == Messages.VIDEO_PLAYLIST_COMPLETED.ordinal()) {
                    // Disable playback
                    JalvilixVideoPlayer.this.findViewById(R.id.btn_pauseResume).setEnabled(false);
                    ((Button) JalvilixVideoPlayer.this.findViewById(R.id.btn_pauseResume)).setText("Play");
                }
            }
        };
    }

    @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent videoEvent, Bundle bundle) {

        // Analytics records a start on VIDEO_STARTED and a stop only on VIDEO_ENDED, both using
        // title; the other playback events only update the UI through uiHandler.
        if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_STARTED) {

            CompositeAnalytics.recordVideoStart(title);
            this.uiHandler.sendEmptyMessage(Messages.VIDEO_STARTED.ordinal());

        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_RESUMED) {

            this.uiHandler.sendEmptyMessage(Messages.VIDEO_RESUMED.ordinal());

        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PAUSED) {

            this.uiHandler.sendEmptyMessage(Messages.VIDEO_PAUSED.ordinal());

        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_ENDED) {

            CompositeAnalytics.recordVideoStop(title);
            this.uiHandler.sendEmptyMessage(Messages.VIDEO_ENDED.ordinal());

        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYLIST_COMPLETED) {

            this.uiHandler.sendEmptyMessage(Messages.VIDEO_PLAYLIST_COMPLETED.ordinal());

        } else if (videoEvent == JalvilixGlobals.VideoEvent.VIDEOVIEW_FULLSCREEN_ON_REQUESTED || videoEvent == JalvilixGlobals.VideoEvent.VIDEOVIEW_FULLSCREEN_OFF_REQUESTED) {

            // Enable/Disable Fullscreen
            this.onFullScreenClicked();

        } else if (videoEvent == JalvilixGlobals.VideoEvent.STREAMINFO_ADPOD_STARTED) {

            // Ad pod starts are only logged.
            AnvtLog.d(TAG, "Pod bundle is " + bundle);

        } else if(videoEvent == JalvilixGlobals.VideoEvent.CHROMECAST_CONNECTED){

            // On connection, the cast device gets a verification payload built from the current
            // JalvilixConfig keys.
            this.anvPlayerSDK.ccast.sendCustomMessage(UtilitiyChromecastFunctions.getChromecastVerificationPayload(JalvilixConfig.getInstance().anvack, JalvilixConfig.getInstance().secKey));

        }
        // Returns false for every event, whichever branch ran.
        return false;
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent dataEvent, String s, final Bundle bundle) {
        if (dataEvent.toString().contains("ADOBE")) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        // isSDKReady must be set before playMCPVideo is called, because that method returns
        // without doing anything while the flag is false.
        if (dataEvent == JalvilixGlobals.DataEvent.SDK_READY) {
            this.enableButtons(this.buttons);
            this.isSDKReady = true;
            this.playMCPVideo(this.targetChannel);
        }
        return false;
    }

    private void pauseResume() {
        if (this.isSDKReady && this.anvPlayerSDK != null) {
            // optString returns "" when the status has no "state", so any state other than
            // "started" leads to resume.
            if (this.anvPlayerSDK.video.getStatus().optString("state").equalsIgnoreCase("started")) {
                this.anvPlayerSDK.video.pause();
            } else {
                this.anvPlayerSDK.video.resume();
            }
        }
    }

    private void stopVideo() {
        if (this.anvPlayerSDK != null) {
            this.anvPlayerSDK.video.stop();
        }
    }

    /**
     * Works as a toggle. With a live SDK it closes it, drops the reference and relabels the button
     * "Open"; otherwise it reinitialises the SDK and relabels it "Close". After reopening, the
     * buttons are re-enabled and the channel replays only when SDK_READY arrives again.
     */
    private void close() {
        if (this.anvPlayerSDK != null) {
            this.isSDKReady = false;
            // Measures how long close() takes; the time is passed to showNotification only when
            // close() returns true.
            Long startTime = System.currentTimeMillis();
            if (this.anvPlayerSDK.jalvilix.close()) {
                long closeTime = System.currentTimeMillis()- startTime;
                showNotification("SDK Closed after " + closeTime + " ms.");
            }

            this.disableButtons(this.buttons);
            ((Button) findViewById(R.id.btn_close)).setText("Open");
            anvPlayerSDK = null;
        } else {
            this.initializeJalvilix();
            ((Button) findViewById(R.id.btn_close)).setText("Close");
        }
    }
}
