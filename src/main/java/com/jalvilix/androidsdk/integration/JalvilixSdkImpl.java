/*
 * Runs the SDK behind the JalvilixSDK facade: it owns the video session, the AdobePass and
 * analytics managers, and one background thread that runs queued commands. The constructor
 * registers listeners in three ordered lists (video, internal and data) and then tries to start
 * the request thread. Public API objects either call the player directly or add a Command to
 * commandQueue; the daemon thread takes commands in FIFO order and runs loads, stops, Adobe
 * commands and feed fetches off the caller's thread. Each dispatch method offers an event to its
 * listeners in order and stops at the first one that returns true. initPlayer must run before the
 * playback calls, and when the adobepass plugin is active the thread starts only once an
 * AdobePassManager instance exists.
 */
package com.jalvilix.androidsdk.integration;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jalvilix.androidsdk.data.AnalyticsManager;
import com.jalvilix.androidsdk.data.SdkConstants.InternalEvent;
import com.jalvilix.androidsdk.data.SdkConstants.InternalEventListener;
import com.jalvilix.androidsdk.data.PlaybackLoader;
import com.jalvilix.androidsdk.data.adobepass.AdobePassBase;
import com.jalvilix.androidsdk.data.adobepass.AdobePassManager;
import com.jalvilix.androidsdk.data.analytics.AnalyticsPlugin;
import com.jalvilix.androidsdk.data.api.ApiV2;
import com.jalvilix.androidsdk.player.JalvilixPlayerUI;
import com.jalvilix.androidsdk.player.VideoSession;
import com.jalvilix.androidsdk.player.playlist.Playable;
import com.jalvilix.androidsdk.util.JalvilixNetwork;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.Duple;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class JalvilixSdkImpl extends JalvilixSDK {

    /**
     * Null when the adobepass plugin is inactive or createNew returned null, and set back to null
     * by close, so every use is null-checked.
     */
    private AdobePassManager adobePassManager;
    private AnalyticsManager analyticsManager;
    /**
     * Current session. It is set by initPlayer and cleared by close. The request loop calls it
     * without a null check for play, stop and new-event commands, so those commands need
     * initPlayer to have run first.
     */
    private VideoSession player;
    /**
     * Built from the base class, so log lines carry the JalvilixSDK name rather than this
     * subclass's name.
     */
    private static final String LOG_TAG = JalvilixSDK.class.getSimpleName();

    /**
     * FIFO of PendingCommand. It is also the lock and wait monitor shared by enqueueCommand and
     * RequestLoop, which is why the reference is final.
     */
    private final LinkedList commandQueue = new LinkedList();
    /**
     * Listener order matters in all three lists: dispatch stops at the first listener that returns
     * true. The raw lists are cast to typed lists only when they are iterated.
     */
    private ArrayList videoListeners = new ArrayList();
    private ArrayList internalEventHandlers = new ArrayList();
    private ArrayList dataListeners = new ArrayList();

    /**
     * One queued request. bundle is null for the argument-free Adobe commands and for STOP; extra
     * holds the JalvilixPlaybackOptions for the play commands and is null otherwise.
     */
    private class PendingCommand {
        protected final Command command;
        protected final Bundle   bundle;
        protected final Object   extra;

        public PendingCommand(Command command, Bundle bundle, Object extra) {
            this.command = command;
            this.bundle = bundle;
            this.extra  = extra;
        }
    }

    /**
     * Every value has its own branch in RequestLoop, and that branch is the only place it is acted
     * on.
     */
    enum Command {
        ADOBE_CHECK_AUTHN, ADOBE_LOGIN, ADOBE_LOGIN_TEMPPASS, ADOBE_LOGOUT, ADOBE_SET_SELECTED_MVPD,
        JALVILIX_GET_MCP_FEED,
        PLAY_MCP,
        PLAY_MCP_DIRECT,
        STOP,
        HANDLE_NEW_EVENT,
    }

    /**
     * Created in the constructor and started at most once, because startRequestHandler only starts
     * it while running is false.
     */
    private Thread requestThread;
    /**
     * False until startRequestHandler succeeds. close sets it to false, which ends RequestLoop,
     * and enqueueCommand refuses new commands while it is false.
     */
    private boolean running = false;

    /**
     * Registration order sets dispatch priority. Data listeners run config, app listener, ApiV2,
     * AdobePass, analytics; video listeners run app listener, analytics; internal handlers run
     * ApiV2, AdobePass, analytics. initPlayer later puts the player at the head of the video and
     * internal lists.
     */
    public JalvilixSdkImpl(Context context, JalvilixGlobals.JalvilixVideoEventListener videoEventListener,
                         JalvilixGlobals.JalvilixDataEventListener dataEventListener) {

        // Produces a string of the form "ANVSDK Android/<sdk version> (Linux; Android <release>;
        // <model>) ", including the trailing space; NetworkApiImpl.setUserAgent can replace it
        // later.
        JalvilixNetwork.userAgent = "ANVSDK Android/" + getSDKVersion() + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") ";

        adobepass = new AdobePassApiImpl();
        analytics = new AnalyticsApiImpl();
        jalvilix = new MainApiImpl();
        ccast = new CastApiImpl();
        network = new NetworkApiImpl();
        video = new VideoApiImpl();

        requestThread = new Thread(new RequestLoop());
        requestThread.setName("JalvilixSDK Request Handler");
        // As a daemon, this thread does not keep the process alive once the app's other threads
        // have ended.
        requestThread.setDaemon(true);

        // The config singleton comes first, so it sees every data event before the app's listener
        // and can consume it.
        dataListeners.add(JalvilixConfig.getInstance());
        videoListeners.add(videoEventListener);
        dataListeners.add(dataEventListener);

        ApiV2 api = ApiV2.create(context);
        internalEventHandlers.add(api);
        dataListeners.add(api);

        // The manager is only registered when it was actually created, so a null from createNew
        // leaves both lists untouched.
        if (JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.adobepass)) {
            adobePassManager = AdobePassManager.createNew(context, new AdobePassEventListener());
            if (adobePassManager != null) {
                internalEventHandlers.add(adobePassManager);
                dataListeners.add(adobePassManager);
            }
        }

        analyticsManager = new AnalyticsManager(context);
        videoListeners.add(analyticsManager);
        internalEventHandlers.add(analyticsManager);
        dataListeners.add(analyticsManager);

        // This may return without starting anything when the adobepass plugin is active but
        // AdobePassManager.getInstance() is still null. AdobePassEventListener calls it again on
        // init success.
        startRequestHandler();
    }

    /**
     * Shuts down in order. It stops playback, stops the loop, drops queued commands and waits up
     * to 500 ms for the thread, then releases the player and managers. If a network load is still
     * running after 500 ms, close goes on without it. It always returns true.
     */
    @Override
    public boolean close() {

        video.stop();

        running = false;
        synchronized (commandQueue) {
            commandQueue.clear();
        }
        // An interrupt during the wait is swallowed, and close then proceeds straight to releasing
        // resources.
        try { requestThread.join(500);
        } catch (InterruptedException ex) {}

        if (player != null) {
            player.close();
            player = null;
        }

        if (adobePassManager != null) {
            adobePassManager.close();
            adobePassManager = null;
        }
        if (analyticsManager != null) {
            analyticsManager.stop();
            analyticsManager = null;
        }

        return true;
    }

    /**
     * Intentionally empty; back presses are not handled at this level.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        // Relies on close, so after onDestroy the request thread is stopped and later
        // enqueueCommand calls return false.
        close();
    }

    /**
     * Pauses AdobePass, then analytics, then the player; onResume runs the reverse order of the
     * first three and also resumes the UI.
     */
    @Override
    public void onPause() {
        if (adobePassManager != null) {
            adobePassManager.onPause();
        }
        if (analyticsManager != null) {
            analyticsManager.pause();
        }

        if (player != null)
            player.onPause();
    }


    @Override
    public void onResume() {

        if (player != null)
            player.onResume();
        if (adobePassManager != null) {
            adobePassManager.onResume();
        }
        if (analyticsManager != null) {
            analyticsManager.start();
        }

        // ui is only set by initPlayer, so before that call only the player and managers are
        // resumed.
        if (ui != null) {
            ui.onResume();
        }


    }

    /**
     * Returns false without queueing when the request thread is not running, either before startup
     * or after close. Commands are never merged or deduplicated, so two load calls run two loads
     * in the order they were added.
     */
    protected boolean enqueueCommand(Command cmd, Bundle arg, Object extra) {

        if (!running)
            return false;

            synchronized (commandQueue) {
                commandQueue.add(new PendingCommand(cmd, arg, extra));
            return true;
        }
    }

    /**
     * The outer wait uses 100 ms slices and enqueueCommand never calls notify, so a new command is
     * picked up at the next timeout, up to about 100 ms later. The same timeout lets the loop
     * notice running turning false.
     */
    private class RequestLoop implements Runnable {

        @Override
        public void run() {

            while (running) {

                synchronized (commandQueue) {

                    while (commandQueue.isEmpty() && running) {
                        try {
                            commandQueue.wait(100);
                        } catch (InterruptedException ex) {
                        }
                    }
                }

                    while (true) {

                        // Commands are taken one at a time under the commandQueue lock and run on
                        // this thread after it is released, so enqueueCommand calls from other
                        // threads do not wait for network loads.
                        PendingCommand pc;
                        synchronized (commandQueue) {
                            if (commandQueue.isEmpty()) break;
                            pc = (PendingCommand) commandQueue.removeFirst();
                        }
                        // PlaybackLoader returns a Duple whose f1 is cast to the playlist and
                        // whose f2 to the Playable to start from. A null result or an empty list
                        // only logs and plays nothing.
                        if (pc.command == Command.PLAY_MCP) {
                            Duple ret = PlaybackLoader.loadByMcpId(pc.bundle.getString("mcpId"), (JalvilixPlaybackOptions)pc.extra);
                            if( ret != null && ((ArrayList<Playable>)ret.f1).size() > 0){
                                player.startPlaylist(((ArrayList<Playable>)ret.f1),(Playable) ret.f2);
                            } else{
                                AnvtLog.e(LOG_TAG, "Playlist to be played is empty.");
                            }
                        }
                    else if(pc.command == Command.PLAY_MCP_DIRECT) {
                            // Same as PLAY_MCP, except that the bundle's "mcpId" entry carries the
                            // JSON text to parse rather than an id.
                            Duple ret = PlaybackLoader.loadFromJsonString(pc.bundle.getString("mcpId"), (JalvilixPlaybackOptions)pc.extra);
                            if( ret != null && ((ArrayList<Playable>)ret.f1).size() > 0){
                                player.startPlaylist(((ArrayList<Playable>)ret.f1),(Playable) ret.f2);
                            } else{
                                AnvtLog.e(LOG_TAG, "Playlist to be played is empty.");
                            }
                        }
                        else if(pc.command == Command.HANDLE_NEW_EVENT) {
                            // A type of "MCPID" in any case, a missing type or a null type
                            // (Bundle.getString with a default treats a stored null as missing)
                            // all pass true. Any other type passes false. The options are taken
                            // from the current root playable, so a playlist must be loaded.
                            PlaybackLoader.publishLinearMetadata(pc.bundle.getString("id"), pc.bundle.getString("type","mcpid").equalsIgnoreCase("mcpid"), player.getRootPlayable().getJalvilixPlaybackOptions() );
                        }
                        else if (pc.command == Command.STOP) {
                            player.stopVideo();
                        }
                        else if (pc.command == Command.ADOBE_CHECK_AUTHN) {
                            sendAdobeCommand("checkAuthN", null);
                        }
                        else if (pc.command == Command.ADOBE_LOGIN) {
                            sendAdobeCommand("login", null);
                        }
                        else if (pc.command == Command.ADOBE_LOGIN_TEMPPASS) {
                            sendAdobeCommand("loginTempPass",pc.bundle);
                        }
                        else if (pc.command == Command.ADOBE_LOGOUT) {
                            // video.stop only queues a STOP behind this command, so the player
                            // stops on a later pass of this loop, after logout has been
                            // dispatched.
                            video.stop();
                            sendAdobeCommand("logout", null);
                        }
                        else if (pc.command == Command.ADOBE_SET_SELECTED_MVPD) {
                            sendAdobeCommand("setSelectedMVPD",pc.bundle);
                        }
                        else if (pc.command == Command.JALVILIX_GET_MCP_FEED) {
                            // Runs on this thread, so a slow feed delays every command queued
                            // behind it.
                            fetchMcpFeeds(pc.bundle);
                        }
                    }
            }
        }
    }

    private void startRequestHandler() {
        // Guarding on running makes repeated calls harmless. It is called once from the
        // constructor and again after AdobePass init success.
        if (running == false) {
            if(JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.adobepass)){
                if(AdobePassManager.getInstance() == null) {
                    return;
                }
            }
            running = true;
            requestThread.start();

            // Run the notifier on the main thread after a short delay.
            new Handler(Looper.getMainLooper()).postDelayed(new SdkReadyNotifier(this), 100);
        }
    }

    /**
     * Wraps the command name and its optional extra bundle (null is allowed) under fixed keys. The
     * first internal handler that returns true for HANDLE_ADOBE_COMMAND consumes it.
     */
    private void sendAdobeCommand(String command, Bundle extra) {
        Bundle arg = new Bundle();
        arg.putString("command", command);
        arg.putBundle("commandExtra", extra);
        dispatchInternalEvent(InternalEvent.HANDLE_ADOBE_COMMAND, arg);
    }

    /**
     * Same bundle shape as sendAdobeCommand, sent as HANDLE_CONFIG_COMMAND.
     */
    private void sendConfigCommand(String command, Bundle extra) {
        Bundle arg = new Bundle();
        arg.putString("command", command);
        arg.putBundle("commandExtra", extra);
        dispatchInternalEvent(InternalEvent.HANDLE_CONFIG_COMMAND, arg);
    }

    /**
     * Fetches the URLs one by one in list order. A null result is skipped without an event, and
     * each successful fetch sends its own MCP_FEED_READY event carrying the feed text and its URL.
     */
    private void fetchMcpFeeds(Bundle urls) {
        for(String url : urls.getStringArrayList("urls")) {
            String feed = JalvilixNetwork.wgetText(url, 3);
            if (feed != null) {
                Bundle arg = new Bundle();
                arg.putString("mcpFeed", feed);
                arg.putString("url", url.toString());
                dispatchDataEvent(JalvilixGlobals.DataEvent.MCP_FEED_READY, "MCP Feed is ready", arg);
            }
        }
    }

    /**
     * Returns true when the event was handled. A playback error is always reported as handled
     * while a player exists, even when no failover happens.
     */
    public boolean dispatchVideoEvent(JalvilixGlobals.VideoEvent event, Bundle arg) {

        if (arg == null) {     //  send empty bundle instead of passing null
            arg = new Bundle();
        }

        // Playback errors reach only the analytics plugins among the video listeners; they are
        // turned into failover data events and reported as handled.
        if (event == JalvilixGlobals.VideoEvent.VIDEO_PLAYBACK_ERROR && player!=null) {
            if (analyticsManager != null) analyticsManager.onVideoEvent(event, arg);
            Playable currentPlayable = player.getRootPlayable();
            if (  currentPlayable != null && currentPlayable.getExtraInfo().getString("mcpFailoverChannel") != null ) {
                String failoverChannel = currentPlayable.getExtraInfo().getString("mcpFailoverChannel");
                Bundle bundle = new Bundle();
                bundle.putString("failoverchannel", failoverChannel);
                // When a data listener returns true, it has taken over the failover and nothing
                // more happens here.
                if( dispatchDataEvent(JalvilixGlobals.DataEvent.VIDEO_FAILOVER_SUCCESS, "There is failover channel. It's " + failoverChannel, bundle) ) {

                } else {
                    // no listener handled the failover, so load the failover channel here
                    JalvilixPlaybackOptions options = currentPlayable.getJalvilixPlaybackOptions();
                    // Resumes the failover channel at the stored seekTo position (kept in ms,
                    // converted to seconds here), or from 0 when none is stored; this writes into
                    // the shared playback options of the current playable.
                    options.videoInfo.startFromInSec = currentPlayable.getExtraInfo().getLong("seekTo", 0) / 1000;
                    // With a stored seekTo of 90500, long division gives startFromInSec 90, so the
                    // fraction of a second is dropped. load queues a PLAY_MCP for the failover id,
                    // so it runs on the request thread.
                    video.load(failoverChannel, JalvilixGlobals.VideoType.VIDEO_TYPE_MCP, options);
                }
            } else {
                // When there is no root playable or no failover id, listeners only receive
                // VIDEO_FAILOVER_FAILURE with an empty bundle.
                Bundle bundle = new Bundle();
                dispatchDataEvent(JalvilixGlobals.DataEvent.VIDEO_FAILOVER_FAILURE, "There is no failover channel", bundle);
            }
            return true;

        }

        // After initPlayer the chain is player, app listener, analytics; the player can therefore
        // consume events before the app sees them.
        for (JalvilixGlobals.JalvilixVideoEventListener listener : (ArrayList<JalvilixGlobals.JalvilixVideoEventListener>) videoListeners) {
            if (listener.onVideoEvent(event, arg)) {
                AnvtLog.d(LOG_TAG, listener.getClass() + " handled event: " + event);
                return true;
            }
        }
        return false;

    }

    /**
     * Offers the event to internal handlers in order and returns whether one handled it. After
     * initPlayer the player comes first.
     */
    public boolean dispatchInternalEvent(InternalEvent event, Bundle arg) {

        if (arg == null) {     //  send empty bundle instead of passing null
            arg = new Bundle();
        }

        // Copies only id and type into a new command bundle for the request thread. The original
        // event is still passed on to the handlers below.
        if (event == InternalEvent.EVENT_NEW_EVENT) {

            Bundle bundle = new Bundle();
            bundle.putString("id", arg.getString("id"));
            bundle.putString("type", arg.getString("type"));
            enqueueCommand(Command.HANDLE_NEW_EVENT, bundle, null);
        }

        for (InternalEventListener listener : (ArrayList<InternalEventListener>) internalEventHandlers) {
            if (listener.onInternalEvent(event, arg)) {
                AnvtLog.d(LOG_TAG, listener.getClass() + " handled event: " + event);
                return true;
            }
        }
        return false;
    }

    /**
     * Called from the request thread, from AdobePass callbacks and from API calls, so listeners
     * can run on more than one thread.
     */
    public boolean dispatchDataEvent(JalvilixGlobals.DataEvent event, String message, Bundle arg) {

        if (arg == null) {     //  send empty bundle instead of passing null
            arg = new Bundle();
        }

        for (JalvilixGlobals.JalvilixDataEventListener listener : (ArrayList<JalvilixGlobals.JalvilixDataEventListener>) dataListeners) {
            if (listener.onDataEvent(event, message, arg)) {
                AnvtLog.d(LOG_TAG, listener.getClass() + " handled event: " + event);
                return true;
            }
        }
        return false;
    }

    public class MainApiImpl extends JalvilixAPI {


        @Override
        public boolean close() {
            return JalvilixSdkImpl.this.close();
        }

        /**
         * Checks every URL with java.net.URL before queueing anything, so one malformed entry
         * rejects the whole list. An empty list is queued and fetches nothing.
         */
        @Override
        public boolean getMCPFeed(ArrayList urls) {

            AnvtLog.d(LOG_TAG, "JalvilixSDK::getMCPFeed() " + urls);

            if (urls == null) {
                AnvtLog.e(LOG_TAG, "JalvilixSDK::getMCPFeed: Please don't set urls to null.");
                return false;
            }

            // Validate arguments
            for (Object oUrl : urls) {
                String url = (String) oUrl;
                try {
                    URL validUrl = new URL(url);
                } catch (MalformedURLException ex) {
                    AnvtLog.e(LOG_TAG, "JalvilixSDK::getMCPFeed: Bad url for mcp feed: " + url);
                    return false;
                }
            }

            Bundle bundle = new Bundle();
            bundle.putStringArrayList("urls", urls);
            // Returns false if the request thread is not running, even when all URLs are valid.
            return enqueueCommand(Command.JALVILIX_GET_MCP_FEED, bundle, null);
        }
    }


    public class AnalyticsApiImpl extends AnalyticsAPI {
        @Override
        public String getNielsenUserOptOutUrl() {

            AnvtLog.d(LOG_TAG, "JalvilixSDK::getNielsenUserOptOutUrl()");

            JSONObject response = analyticsManager.collectData(AnalyticsPlugin.Request.NIELSEN_GET_OPT_OUT_URL, null);
            if (response == null || !response.has("optOutUrl")) {
                return null;
            } else {
                return response.optString("optOutUrl", null);
            }
        }

        @Override
        public boolean setNielsenUserOptOutUrl(String optOutUrl) {

            AnvtLog.d(LOG_TAG, "JalvilixSDK::setNielsenUserOptOutUrl() " + optOutUrl);

        JSONObject arg = new JSONObject();
        try {
            arg.put("optOutUrl", optOutUrl);
        } catch (JSONException ex) {
            ex.printStackTrace();
            return false;
        }

        analyticsManager.collectData(AnalyticsPlugin.Request.NIELSEN_SET_OPT_OUT_URL, arg);

        return true;

    }

    }

    /**
     * Each method checks that the plugin is active and that the manager singleton exists, then
     * queues a command. The returned value says only that the command was queued, not that the
     * Adobe step succeeded.
     */
    public class AdobePassApiImpl extends AdobePassAPI {

        @Override
        public boolean checkAuthN() {

            AnvtLog.d(LOG_TAG, "JalvilixSDK::checkAuthN:");

            if(!JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.adobepass) || AdobePassManager.getInstance() == null){
                AnvtLog.e(LOG_TAG, "AdobePass manager is not initialized for this user.");
                return false;
            }

            return enqueueCommand(Command.ADOBE_CHECK_AUTHN, null ,null);
        }

        @Override
        public boolean login() {

            AnvtLog.d(LOG_TAG, "JalvilixSDK::login:");

            if(!JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.adobepass) || AdobePassManager.getInstance() == null){
                AnvtLog.e(LOG_TAG, "AdobePass manager is not initialized for this user.");
                return false;
            }

            return enqueueCommand(Command.ADOBE_LOGIN, null ,null);
        }

        @Override
        public boolean loginTempPass(String mvpd) {

            AnvtLog.d(LOG_TAG, "JalvilixSDK::loginTempPass:" + mvpd);

            if(!JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.adobepass) || AdobePassManager.getInstance() == null){
                AnvtLog.e(LOG_TAG, "AdobePass manager is not initialized for this user.");
                return false;
            }

        // mvpd is stored as given, without a null check; the request loop passes this bundle as
        // commandExtra.
        final Bundle bundle = new Bundle();
        bundle.putString("mvpdId", mvpd);
        return enqueueCommand(Command.ADOBE_LOGIN_TEMPPASS, bundle ,null);
    }

        @Override
        public boolean logout() {

            AnvtLog.d(LOG_TAG, "JalvilixSDK::logout:");

            if(!JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.adobepass) || AdobePassManager.getInstance() == null){
                AnvtLog.e(LOG_TAG, "AdobePass manager is not initialized for this user.");
                return false;
            }

            return enqueueCommand(Command.ADOBE_LOGOUT, null ,null);
        }

        @Override
        public boolean setSelectedMVPD(String mvpd) {

            AnvtLog.d(LOG_TAG, "JalvilixSDK::setSelectedMVPD:" + mvpd);

            if(!JalvilixConfig.getInstance().plugin.isActive(JalvilixConfig.Plugin.adobepass) || AdobePassManager.getInstance() == null){
                AnvtLog.e(LOG_TAG, "AdobePass manager is not initialized for this user.");
                return false;
            }

            // Rejects a real null and the text "null" in any case, so "NULL" is refused too.
            if( mvpd == null || mvpd.equalsIgnoreCase("null") ){
                AnvtLog.e(LOG_TAG, "Please don't set mvpd to null.");
                return false;
            }

        Bundle bundle = new Bundle();
        bundle.putString("mvpdId", mvpd);
        return enqueueCommand(Command.ADOBE_SET_SELECTED_MVPD, bundle ,null);
    }

    }

    /**
     * Turns AdobePass callbacks into data events for the app. Every branch returns false except
     * the picker and login-view requests, which return whether a data listener handled them.
     */
    private class AdobePassEventListener implements AdobePassBase.EventListener {
        @Override
        public boolean onEvent(AdobePassBase.AdobePassEvent event, Bundle extra) {
            // forward events from the adobepass manager as data events
            if (event == AdobePassBase.AdobePassEvent.EVENT_INIT_SUCCESS) {
                // After this event the handler is started again; startRequestHandler re-checks
                // AdobePassManager.getInstance() and does nothing if the thread is already
                // running.
                dispatchDataEvent(JalvilixGlobals.DataEvent.ADOBEPASS_INIT_SUCCESS, "AdobePass has been initialized.", new Bundle());
                // start request handler if it was blocked from starting
                startRequestHandler();
                return false;
            } else if (event == AdobePassBase.AdobePassEvent.EVENT_INIT_FAILED) {
                dispatchDataEvent(JalvilixGlobals.DataEvent.ADOBEPASS_INIT_FAILED, "AdobePass could not been initialized.", new Bundle());
                return false;
            } else if (event == AdobePassBase.AdobePassEvent.EVENT_MVPD_ID) {
                // The manager's "mvpd_id" key is renamed to "mvpdId" for data listeners.
                final String mvpdId = extra.getString("mvpd_id");
                final Bundle result = new Bundle();
                result.putString("mvpdId", mvpdId);
                dispatchDataEvent(JalvilixGlobals.DataEvent.ADOBEPASS_AUTHN_MVPDID, "MVPD ID", result);
                return false;
            } else if (event == AdobePassBase.AdobePassEvent.EVENT_AUTHENTICATED) {
                dispatchDataEvent(JalvilixGlobals.DataEvent.ADOBEPASS_USER_AUTHENTICATED, "User is authenticated.", new Bundle());
                return false;
            } else if (event == AdobePassBase.AdobePassEvent.EVENT_NOT_AUTHENTICATED) {
                final Bundle result = new Bundle();

                // The not-authenticated event always carries authenticated=false and an empty
                // mvpdId, so listeners find the same keys as in the MVPD ID event.
                result.putBoolean("authenticated", false);
                result.putString("mvpdId", "");
                dispatchDataEvent(JalvilixGlobals.DataEvent.ADOBEPASS_USER_NOT_AUTHENTICATED, "User is not authenticated.", result);
                return false;
            } else if (event == AdobePassBase.AdobePassEvent.EVENT_NEED_MVPD_PICKER) {
                // The manager learns whether the app will show a picker from this return value.
                return dispatchDataEvent(JalvilixGlobals.DataEvent.ADOBEPASS_MVPD_PICKER_NEEDED, "Adobe needs picker activity.", extra);

            } else if (event == AdobePassBase.AdobePassEvent.EVENT_NEED_LOGIN_ACTIVITY) {
                return dispatchDataEvent(JalvilixGlobals.DataEvent.ADOBEPASS_LOGIN_VIEW_NEEDED, "Adobe needs login activity.", extra);
            } else if (event == AdobePassBase.AdobePassEvent.EVENT_LOGIN_CANCELLED) {
                // propagate adobe cancellation as data event
                dispatchDataEvent(JalvilixGlobals.DataEvent.ADOBEPASS_LOGIN_CANCELLED, "Adobe login process has been cancelled by user.", extra);
                return false;
            } else if (event == AdobePassBase.AdobePassEvent.EVENT_LOGGED_OUT) {
                dispatchDataEvent(JalvilixGlobals.DataEvent.ADOBEPASS_USER_LOGGED_OUT, "User is logged out.", new Bundle());
                return false;
            } else if (event == AdobePassBase.AdobePassEvent.EVENT_ERROR) {
                dispatchDataEvent(JalvilixGlobals.DataEvent.ADOBEPASS_ERROR, "AdobePass has encountered an error.", extra);
                return false;
            }

            return false;
        }
    }


    /**
     * Forwards on the caller's thread without queueing, so the message is sent right away and not
     * behind pending loads.
     */
    public class CastApiImpl extends CCastAPI {

        @Override
        public boolean sendCustomMessage(String message) {

            AnvtLog.d(LOG_TAG, "JalvilixSDK::sendCustomMessage: " + message);

            if (player == null) {
                AnvtLog.e(LOG_TAG, "Player is not initialized");
                return false;
            }

            return player.sendCustomMessage(message);
        }
    }

    public class NetworkApiImpl extends NetworkAPI {

            /**
             * Replaces the string the constructor built; nothing here restores it.
             */
            @Override
            public void setUserAgent(String userAgent) {

        AnvtLog.d(LOG_TAG, "JalvilixSDK::setUserAgent: " + userAgent);

        JalvilixNetwork.userAgent = userAgent;
    }

    }

    public class VideoApiImpl extends VideoAPI {

    /**
     * Each call builds a new VideoSession and unregisters and closes the previous one first, so
     * events never reach two sessions.
     */
    @Override
    public boolean initPlayer(Context context, JalvilixPlayerUI player_ui) {

        AnvtLog.d(LOG_TAG, "JalvilixSDK::initPlayer:");

        if ((context == null) || (player_ui == null)) {
            AnvtLog.e(LOG_TAG, "Player initialization is failed. Do not pass null parameters");;
            return false;
        }

        // Each call creates a new session; the previous player is unregistered and closed first.
        if (player != null) {
            videoListeners.remove(player);
            internalEventHandlers.remove(player);
            player.close();
        }
        player = new VideoSession(context, player_ui);
        AnvtLog.setPlayer(player);

        // Put player events listeners to the head of the listener list.
        videoListeners.add(0, player);
        internalEventHandlers.add(0, player);

        // onResume uses this reference to resume the UI.
        ui = player_ui;

        //Hide Full Screen Mode button(Ad Fullscreen) and it`s touch area option
        ui.player.setAdFullScreenButtonVisibility(View.GONE);
        ui.player.setAdFullScreenButtonEnabled(false);

        ui.player.setOverlayButtonIcon(JalvilixPlayerUI.OverlayButtonTypes.PLAY,null);
        ui.player.setOverlayButtonIcon(JalvilixPlayerUI.OverlayButtonTypes.PAUSE,null);

        // Show Full Screen Mode button(if it`s hidden by default)
        ui.controlBar.setButtonVisibility(JalvilixPlayerUI.ControlBarButtons.FULLSCREEN, View.VISIBLE);

        return true;
    }

    @Override
    public boolean load(String video, JalvilixGlobals.VideoType videoType) {

        AnvtLog.d(LOG_TAG, "JalvilixSDK::load() " + video + " | " + videoType);

        // Uses the shared default JalvilixPlaybackOptions instance.
        return load(video, videoType, JalvilixPlaybackOptions.getInstance() );
        }

    @Override
    public boolean load(String video, JalvilixGlobals.VideoType videoType, JalvilixPlaybackOptions playbackOptions) {

            AnvtLog.d(LOG_TAG, "JalvilixSDK::load() " + video + " | " + videoType);

            if (video == null || video.isEmpty()) {
                AnvtLog.e(LOG_TAG, "Please don't set video to null.");
                return false;
            }

            if (player == null) {
                AnvtLog.e(LOG_TAG, "Player is not initialized");
                return false;
            }

            // EVENT_USER_DATA is sent even without custom data, carrying an empty bundle in that
            // case.
            Bundle logArg = new Bundle();
            if(playbackOptions.customData != null) {
                logArg.putString("userData", playbackOptions.customData.toString());
            }
            dispatchInternalEvent(InternalEvent.EVENT_USER_DATA, logArg);

            if (videoType == JalvilixGlobals.VideoType.VIDEO_TYPE_MCP) {
                Bundle bundle = new Bundle();
                bundle.putString("mcpId", video);
                enqueueCommand(Command.PLAY_MCP, bundle, playbackOptions);
            } else if (videoType == JalvilixGlobals.VideoType.VIDEO_TYPE_MCP_DIRECT) {
                Bundle bundle = new Bundle();
                bundle.putString("mcpId", video);
                enqueueCommand(Command.PLAY_MCP_DIRECT, bundle, playbackOptions);
            }
            return true;
        }

    @Override
    public boolean mute() {

        AnvtLog.d(LOG_TAG, "JalvilixSDK::mute:");

        if (player == null) {
            AnvtLog.e(LOG_TAG, "Player is not initialized");
            return false;
        }

        return player.mute();
    }

    @Override
    public boolean pause() {

        AnvtLog.d(LOG_TAG, "JalvilixSDK::pause:");

        if (player == null) {
            AnvtLog.e(LOG_TAG, "Player is not initialized");
            return false;
        }

        return player.pause();
    }

    @Override
    public boolean resume() {

        AnvtLog.d(LOG_TAG, "JalvilixSDK::resume:");

        if (player == null) {
            AnvtLog.e(LOG_TAG, "Player is not initialized");
            return false;
        }

        return player.resumeVideo();
    }

    @Override
    public boolean goLive(){
        AnvtLog.d(LOG_TAG, "JalvilixSDK::goLive:");

        if (player == null) {
            AnvtLog.e(LOG_TAG, "Player is not initialized");
            return false;
        }

        return player.goLive();

    }

    @Override
    public JSONObject getStatus() {
        AnvtLog.d(LOG_TAG, "JalvilixSDK::getStatus:");

        if (player == null) {
            AnvtLog.e(LOG_TAG, "Player is not initialized");
            return null;
        }

        return player.getVideoStatus();
    }

    @Override
    public boolean seek(int percent) {

        AnvtLog.d(LOG_TAG, "JalvilixSDK::seek: " + percent);

        if (player == null) {
            AnvtLog.e(LOG_TAG, "Player is not initialized");
            return false;
        }

        // 150 becomes 98, while 100 passes unchanged and negative values are not clamped.
        percent = percent > 100 ? 98 : percent;// values above 100 become 98

        return player.seekPercent(percent);
    }

    @Override
    public boolean seek(float seconds) {

        AnvtLog.d(LOG_TAG, "JalvilixSDK::seekVideo: " + seconds);

        if (player == null) {
            AnvtLog.e(LOG_TAG, "Player is not initialized");
            return false;
        }

        // 2.5 seconds becomes 2500 ms; the cast drops any fraction of a millisecond.
        long milliseconds = (long) (seconds * 1000F);
        return player.seekTo(milliseconds);
    }

    @Override
    public boolean setVolume(float volume) {

        AnvtLog.d(LOG_TAG, "JalvilixSDK::setVolume: " + volume);

        if (player == null) {
            AnvtLog.e(LOG_TAG, "Player is not initialized");
            return false;
        }

        return player.setVolume(volume);
    }

    @Override
    public boolean stop() {

        AnvtLog.d(LOG_TAG, "JalvilixSDK::stop: ");

        if (player == null) {
            AnvtLog.e(LOG_TAG, "Player is not initialized");
            return false;
        }

        enqueueCommand(Command.STOP, null, null);
        return true;
    }

    @Override
    public boolean unmute() {

        AnvtLog.d(LOG_TAG, "JalvilixSDK::unmute: ");

        if (player == null) {
            AnvtLog.e(LOG_TAG, "Player is not initialized");
            return false;
        }

        return player.unmute();
    }
}

}
