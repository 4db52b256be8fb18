/*
 * Translates player, SDK and data events into video heartbeat tracking calls, and keeps playback,
 * ad, chapter and QoS counters that the plugin delegates read back when asked. A load success
 * event resets the state and, for on-demand videos, builds the plugin chain. The video is marked
 * loaded when VIDEO_STARTED (on demand) or new program metadata (otherwise) fires VIDEO_LOAD,
 * SESSION_START and PLAY. Every tracking call passes through fireEvent, which drops anything but
 * VIDEO_LOAD until the video is loaded. Program metadata that arrives while a video is loaded is
 * parked and the video is completed; the completion callback then unloads it and replays the
 * metadata into fresh plugins.
 */
package com.jalvilix.androidsdk.data.heartbeat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.adobe.mobile.Config;
import com.adobe.primetime.core.ICallback;
import com.adobe.primetime.va.Heartbeat;
import com.adobe.primetime.va.HeartbeatConfig;
import com.adobe.primetime.va.HeartbeatDelegate;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginConfig;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginDelegate;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPlugin;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginConfig;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginDelegate;
import com.adobe.primetime.va.plugins.nielsen.AdobeNielsenAPI;
import com.adobe.primetime.va.plugins.nielsen.AdobeNielsenPlugin;
import com.adobe.primetime.va.plugins.nielsen.AdobeNielsenPluginConfig;
import com.adobe.primetime.va.plugins.nielsen.AdobeNielsenPluginDelegate;
import com.adobe.primetime.va.plugins.videoplayer.AdBreakInfo;
import com.adobe.primetime.va.plugins.videoplayer.AdInfo;
import com.adobe.primetime.va.plugins.videoplayer.ChapterInfo;
import com.adobe.primetime.va.plugins.videoplayer.QoSInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPlugin;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPluginConfig;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPluginDelegate;
import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.data.analytics.AnalyticsPlugin;
import com.jalvilix.androidsdk.data.analytics.JalvilixEventHandler;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the SDK's data, internal and video events through the JalvilixEventHandler callbacks,
 * and each callback returns false on every branch.
 */
public class HeartbeatTracker  extends JalvilixEventHandler
{
  private static final String logTag = "AdobeHeartBeatManager";
  private PlaybackState playbackState;
  private AdState adState;
  private QoSState qosState;
  private ChapterState chapterState;
  private VideoPlayerPlugin videoPlayerPlugin;

  /**
   * Set only when VIDEO_LOAD is fired through a configured player plugin, and cleared on reset or
   * unload. While it is false, fireEvent drops every other event, and while it is true,
   * fireVideoLoad refuses to run.
   */
  private boolean videoLoaded;
  /**
   * True between a fired AD_START and AD_COMPLETE, so finishCurrentEvent knows whether an ad must
   * be closed before the next ad, chapter or completion.
   */
  private boolean adActive;
  /**
   * Set only when CHAPTER_START is fired with chapter tracking enabled, and cleared by
   * CHAPTER_COMPLETE, a cross-block seek or a reset.
   */
  private boolean chapterActive;

  /**
   * resetState leaves this alone, so its keys are merged into the metadata of every later video
   * until new user data replaces it.
   */
  private JSONObject videoExtras;
  /**
   * Program metadata that arrived while a video was loaded; it is held until the completion
   * callback runs, then replayed and cleared.
   */
  private JSONObject pendingEvent;

  private final DefaultHeartbeatMetadataManager metadataManager;

  /**
   * Replaced by every configurePlugins call; the completion callback compares the old and new
   * instances to decide whether the old one must be destroyed.
   */
  Heartbeat heartbeat;

  private HeartbeatSettings settings;

  private NielsenMetadataHandler nielsenMetadataHandler;
  private AdobeAnalyticsPlugin analyticsPlugin;
  /**
   * Passed to every trackComplete call, so the completion report, not the completing method,
   * decides whether to unload or to start the pending program.
   */
  private ICallback completionCallback;

  /**
   * BITRATE_CHANGE and APPLICATION_ERROR have no branch in fireEvent's switch and are only logged
   * there.
   */
  private enum HeartbeatEvent
  {
    VIDEO_LOAD, VIDEO_UNLOAD, PLAY, PAUSE, SEEK_START, SEEK_COMPLETE, BUFFER_START, BUFFER_COMPLETE, VIDEO_COMPLETE, AD_START, AD_COMPLETE, CHAPTER_START, CHAPTER_COMPLETE, BITRATE_CHANGE, SESSION_START, APPLICATION_ERROR
  }

  /**
   * The plugins are not built here, so videoPlayerPlugin and analyticsPlugin stay null until
   * configurePlugins runs.
   */
  public HeartbeatTracker()
  {
    Config.setContext((Context) JalvilixConfig.getInstance().context.get());
    metadataManager = new DefaultHeartbeatMetadataManager();
    nielsenMetadataHandler = new NielsenMetadataHandler();
    // Settings are read from the global config only at this point, so plugins built later use
    // these values.
    settings = new HeartbeatSettings();

    playbackState = new PlaybackState();
    adState = new AdState();
    qosState = new QoSState();
    chapterState = new ChapterState();
    completionCallback = new CompletionCallback();
  }

  /**
   * Only the chapter flag is cleared, and only when asked; with false the method just logs. Once
   * the flag is cleared, the next finishCurrentEvent sends no CHAPTER_COMPLETE for the chapter
   * that was open.
   */
  private synchronized void clearEventStates(boolean checkChapters)
  {
    AnvtLog.d(logTag, "Heartbeat clear event states: " + checkChapters);

    if (checkChapters)
    {
      chapterActive = false;
    }
  }

  // completes any active chapter and ad
  private void finishCurrentEvent()
  {
    if (!videoLoaded)
    {
      AnvtLog.e(logTag, "finishCurrentEvent before video load");
    }
    else
    {
      AnvtLog.d(logTag, "Heartbeat: IsChapter: " + chapterActive + "\tisAd: " + adActive );

      // The chapter is closed before the ad, so with both flags set the plugin sees
      // CHAPTER_COMPLETE and then AD_COMPLETE; with chapter tracking on, each fire clears its own
      // flag, so a second call sends nothing.
      if (chapterActive)
      {
        fireEvent(HeartbeatEvent.CHAPTER_COMPLETE);
      }

      if (adActive)
      {
        fireEvent(HeartbeatEvent.AD_COMPLETE);
      }
    }
  }

  private void fireAdStart()
  {
    // analyticsPlugin is non-null whenever videoLoaded is true, because VIDEO_LOAD only fires
    // through plugins that configurePlugins builds together.
    if (!videoLoaded)
    {
      AnvtLog.e(logTag, "fireAdStart before video load");
    }
    else
    {
      HashMap adMetadata = metadataManager.getAdMetadata();
      analyticsPlugin.setAdMetadata(adMetadata);
      fireEvent(HeartbeatEvent.AD_START);
    }
  }

  private void fireChapterStart()
  {
    if (!videoLoaded)
    {
      AnvtLog.e(logTag, "fireChapterStart before video load");
    }
    else
    {
      // Chapter metadata reaches the analytics plugin even when chapter tracking is off; in that
      // case fireEvent skips the plugin's chapter start.
      HashMap chapterMetadata = metadataManager.getChapterMetadata();
      analyticsPlugin.setChapterMetadata(chapterMetadata);
      fireEvent(HeartbeatEvent.CHAPTER_START);
    }
  }

  private void fireVideoLoad()
  {
    // VIDEO_LOAD must fire first because it sets videoLoaded, and fireEvent would drop
    // SESSION_START and PLAY before that. Both callers build the plugins beforehand, since
    // analyticsPlugin is used here without a check.
    if (videoLoaded)
    {
      AnvtLog.e(logTag, "fireVideoLoad() called event though video is already loaded!");
    }
    else {
      HashMap videoMetadata = metadataManager.getVideoMetadata();
      if (videoExtras != null) {
        Iterator<String> keys = videoExtras.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          // Extras override managed metadata on matching keys; optString stores each value in its
          // string form, so a number 5 becomes "5".
          videoMetadata.put(key, videoExtras.optString(key));
        }
      }
      analyticsPlugin.setVideoMetadata(videoMetadata);

      fireEvent(HeartbeatEvent.VIDEO_LOAD);
      fireEvent(HeartbeatEvent.SESSION_START);
      fireEvent(HeartbeatEvent.PLAY);
    }
  }

  private void completeVideo()
  {
    // Does nothing when no video is loaded. Otherwise it closes any open chapter and ad, then
    // sends completion; videoLoaded stays true until the completion callback runs.
    if (videoLoaded)
    {
      finishCurrentEvent();
      fireEvent(HeartbeatEvent.VIDEO_COMPLETE);
    }
  }

  // completes the current video and resets all heartbeat state
  public void resetState()
  {
    if (videoLoaded)
    {
      finishCurrentEvent();
      fireEvent(HeartbeatEvent.VIDEO_COMPLETE);
    }
    // Unlike completeVideo, this clears videoLoaded at once instead of waiting for the completion
    // callback.
    videoLoaded = false;

    adActive = false;
    chapterActive = false;

    // playbackState.reset sets isOnDemand to false, so the load success handler must set the type
    // of the next video again.
    playbackState.reset();
    adState.reset();
    qosState.reset();
    chapterState.reset();

    // clear the previous video's metadata
    if (analyticsPlugin != null)
    {
      // analyticsPlugin is null until the first configurePlugins call, hence the guard.
      analyticsPlugin.setVideoMetadata(null);
      analyticsPlugin.setAdMetadata(null);
      analyticsPlugin.setChapterMetadata(null);
    }
  }

  private void resetBreakState()
  {
    // A new program starts at break 0 and chapter 1. fireChapterStart then reports position 1, and
    // the next CONTENT_STARTED that is not on demand increments it to 2.
    adState.breakPosition = 0l;
    chapterState.position = 1l;
  }

  @Override
  public boolean onDataEvent(JalvilixGlobals.DataEvent dataEvent, String s, Bundle bundle)
  {
    // The metadata manager and the Nielsen handler see every data event before the branches below,
    // so the metadata they collect is in place before a reset or load reads it.
    metadataManager.onDataEvent(dataEvent,s, bundle);
    nielsenMetadataHandler.onDataEvent(dataEvent, s, bundle);
    if(dataEvent == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS)
    {
      // A new load first completes any loaded video and clears all counters. loadTime is then set
      // to the current time so VIDEO_STARTED can turn it into a startup time.
      resetState();
      playbackState.loadTime = new Date().getTime();

      try
      {
        String videoJsonStr = bundle.getString("videoJson");

        JSONObject videoJson = new JSONObject(videoJsonStr);

        playbackState.length = 0.0;

        // A video_type of "2" is treated as not on demand; any other value, including a missing
        // field (optString gives ""), takes the on-demand branch.
        if (videoJson.optString("video_type").equalsIgnoreCase("2"))
        {
          playbackState.isOnDemand = false;
        }
        else
        {
          // On-demand plugins are built here, before VIDEO_STARTED fires the load; other videos
          // get theirs when program metadata arrives. optInt gives 0 for a missing duration, and
          // playhead events overwrite the length later.
          configurePlugins(true);
          playbackState.isOnDemand = true;
          playbackState.length = videoJson.optInt("duration");
        }
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    else if(dataEvent == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA)
    {
      String metaDataString = bundle.getString("metaDataString");
      handleHeartbeatMetadata(metaDataString);
      // The break counter is cleared after handling, also on the path where the metadata was only
      // parked because a video was still loaded.
      adState.breakPosition = 0l;
    }
    return false;
  }

  @Override
  public boolean onInternalEvent(SdkConstants.InternalEvent e, Bundle info)
  {
    if(e==SdkConstants.InternalEvent.EVENT_NEW_METADATA_608)
    {
    }
    else if(e==SdkConstants.InternalEvent.EVENT_STREAM_BEACON)
    {
    }
    else if(e==SdkConstants.InternalEvent.EVENT_PING_REQUEST)
    {
    }
    else if(e==SdkConstants.InternalEvent.EVENT_NEW_METADATA)
    {
    }
    else if(e==SdkConstants.InternalEvent.REQUEST_CC_PRINT_TO_TEXTBOX)
    {
    }
    else if (e == SdkConstants.InternalEvent.BIT_RATE_CHANGE)
    {
      // The bitrate is stored for the next getQoSInfo call; nothing is fired.
      qosState.bitrate = info.getInt("bitrate");
    }
    else if (e == SdkConstants.InternalEvent.EVENT_INCOMING_VAST_AD)
    {
      if (!playbackState.isOnDemand)
      {
        // The VAST duration is kept only when not on demand, and STREAMINFO_AD_STARTED later
        // overwrites adLength with its own dur value.
        adState.adLength = info.getInt("dur");
      }
    }
    else if (e == SdkConstants.InternalEvent.EVENT_IN_STREAM_AD_START)
    {
      // An in-stream ad opens a new break: the open chapter and ad are closed first, then the
      // break counter advances and the ad becomes position 1 with length 0.
      finishCurrentEvent();
      adState.breakPosition++;
      adState.adPosition = 1l;
      adState.adLength = 0.0;
      if (adActive)
      {
        fireEvent(HeartbeatEvent.AD_COMPLETE);
      }
      else if (chapterActive)
      {
        fireEvent(HeartbeatEvent.CHAPTER_COMPLETE);
      }
      fireAdStart();
    }
    else if (e == SdkConstants.InternalEvent.EVENT_SEEK_STARTED)
    {
      // Bundle.getInt gives 0 for a missing key, so a bundle lacking both indices counts as a
      // same-block seek and keeps the chapter flag.
      int fromBlock = info.getInt("fromBlockIndex");
      int toBlock = info.getInt("toBlockIndex");

      // chapter state is cleared only when the seek crosses blocks
      clearEventStates(fromBlock != toBlock);
    }
    else if (e == SdkConstants.InternalEvent.EVENT_USER_DATA)
    {
      // extra video metadata may come under the "heartbeat" key of the user data
      String userData = info.getString("userData");

      if (userData != null)
      {
        try
        {
          // A parse failure keeps the previous extras, while a missing "heartbeat" key sets them
          // to null.
          videoExtras = new JSONObject(userData).optJSONObject("heartbeat");
        }
        catch (JSONException e1)
        {
          e1.printStackTrace();
        }
      }
    }
    return false;
  }

  @Override
  public boolean onVideoEvent(JalvilixGlobals.VideoEvent videoEvent, Bundle bundle)
  {
    if(videoEvent == JalvilixGlobals.VideoEvent.VIDEO_STARTED)
    {
      // loadTime held the load success timestamp, and subtracting turns it into elapsed
      // milliseconds: 1000 at load and 3500 at start gives 2500.
      playbackState.loadTime = new Date().getTime() - playbackState.loadTime;
      if (playbackState.isOnDemand)
      {
        // Only on-demand videos load here; the others wait for program metadata.
        fireVideoLoad();
      }
    }
    else if(videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PAUSED)
    {
      // Pause and resume go straight to fireEvent, which ignores them until a video is loaded.
      fireEvent(HeartbeatEvent.PAUSE);
    }
    else if(videoEvent == JalvilixGlobals.VideoEvent.VIDEO_RESUMED)
    {
      fireEvent(HeartbeatEvent.PLAY);
    }
    else if(videoEvent == JalvilixGlobals.VideoEvent.VIDEO_PLAYHEAD)
    {
      if (!playbackState.isOnDemand)
      {
        // Playhead bundles carry milliseconds, and dividing by 1000.0 keeps the fraction, so a ts
        // of 90500 becomes 90.5 seconds. When not on demand only the playhead is updated; on
        // demand the length is refreshed as well.
        playbackState.playhead = bundle.getLong("ts")/1000.0;
      }
      else
      {
        playbackState.length = bundle.getLong("duration") / 1000.0;
        playbackState.playhead = bundle.getLong("position") / 1000.0;
      }
    }
    else if(videoEvent == JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED)
    {
      // Whatever was open is closed before the ad starts. On demand the position is the given seq;
      // otherwise it counts up from the 0 set at pod start, so the first ad of the pod is 1.
      finishCurrentEvent();
      if (playbackState.isOnDemand)
      {
        adState.adPosition = bundle.getInt("seq");
      }
      else
      {
        adState.adPosition++;
      }

      adState.adLength = bundle.getInt("dur");
      fireAdStart();
    }
    else if(videoEvent == JalvilixGlobals.VideoEvent.STREAMINFO_CONTENT_STARTED)
    {
      // Back in content there is no current ad, and position 0 makes getAdInfo return null.
      adState.adPosition = 0l;

      finishCurrentEvent();

      if(playbackState.isOnDemand)
      {
        // Block indices are zero-based, so block 0 becomes chapter position 1, while blockdur and
        // blockStartTime give the chapter's length and start.
        chapterState.length = (double)bundle.getInt("blockdur");
        chapterState.position = (long)(bundle.getInt("block") + 1);
        chapterState.startTime = bundle.getInt("blockStartTime");
      }
      else
      {
        // in live we have no chapter length, so fake one
        chapterState.length = 1.0;
        // Chapters that are not on demand count up from the last position and start at the current
        // playhead.
        chapterState.position++;
        chapterState.startTime = playbackState.playhead;
      }
      // Without a loaded video, fireChapterStart would only log an error, so the chapter state is
      // just kept.
      if (videoLoaded) {
        fireChapterStart();
      }
    }
    else if(videoEvent == JalvilixGlobals.VideoEvent.VIDEO_ENDED)
    {
      // complete the video only when playback was not stopped, and not at the end of a VAST ad
      // item (a pre-roll, whose events name its "adID") that plays before it
      if (bundle.getBoolean("isStopped", false) == false && !bundle.containsKey("adID")) {
        completeVideo();
      }
    }
    else if(videoEvent == JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_STARTED)
    {
      fireEvent(HeartbeatEvent.BUFFER_START);
    }
    else if(videoEvent == JalvilixGlobals.VideoEvent.VIDEO_BUFFERING_COMPLETED)
    {
      fireEvent(HeartbeatEvent.BUFFER_COMPLETE);
    }
    else if(videoEvent == JalvilixGlobals.VideoEvent.STREAMINFO_ADPOD_STARTED)
    {
      // set content position if we know it.  we might not before this event
      if (bundle.containsKey("contentTS"))
      {
        // The stored playhead also becomes the startTime of the next AdBreakInfo.
        playbackState.playhead = bundle.getDouble("contentTS");
      }

      // we always need to reset ad position state
      adState.adPosition = 0l;

      // use the pod index if given, otherwise advance the break position
      if (bundle.containsKey("adPodIndex"))
      {
        // The pod index is zero-based, so index 0 gives break 1; getAdBreakInfo returns null only
        // while the break is 0.
        adState.breakPosition = bundle.getInt("adPodIndex") + 1;
      }
      else
      {
        adState.breakPosition++;
      }
    }

    return false;
  }

  @Override
  public void release()
  {
    // Release does not tear down at once; it posts the deferred Destroyer, as the completion
    // callback does after an unload.
    scheduleNextCheck();
  }

  @Override
  public JSONObject handleRequest(AnalyticsPlugin.Request request, JSONObject data)
  {
    // A JSON object is returned only for an opt-out URL query that yields a non-null URL; every
    // other request, including a set, returns null.
    JSONObject result = null;

    if (request == AnalyticsPlugin.Request.NIELSEN_GET_OPT_OUT_URL)
    {
      String optOutUrl = AdobeNielsenAPI.optOutUrlString();
      if (optOutUrl != null)
      {
        result = new JSONObject();
        try
        {
          result.put("optOutUrl", optOutUrl);
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
    } else if (request == AnalyticsPlugin.Request.NIELSEN_SET_OPT_OUT_URL
            && data.has("optOutUrl"))
    {
      try
      {
        // data is read only for the set request, and only when it carries optOutUrl.
        AdobeNielsenAPI.userOptOut(data.getString("optOutUrl"));
      }
      catch (JSONException e)
      {
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Starts tracking for new program metadata, or keeps it pending while the current video completes.
   */
  private void handleHeartbeatMetadata(String metadata)
  {
    try
    {
      JSONObject heartbeatEvent = new JSONObject(metadata);

      // The method runs in two passes: while a video is loaded, the metadata is parked and
      // completion starts; the completion callback clears videoLoaded and calls back in, which
      // then takes the loading branch.
      if (videoLoaded)
      {
        pendingEvent = heartbeatEvent;
        completeVideo();
      }
      else
      {
        // The plugins and break counters are rebuilt even when the event object is missing; only
        // the load and the chapter start depend on it.
        configurePlugins(true);
        resetBreakState();

        // extract the event
        JSONObject event = heartbeatEvent.optJSONObject("event");

        if (event == null)
        {
          AnvtLog.e(logTag, "Heartbeat is unable to parse event metadata ");
        }
        else
        {
          fireVideoLoad();
          fireChapterStart();
        }
      }
    }
    catch (JSONException ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Each call creates a fresh player, analytics and heartbeat plugin, plus a Nielsen plugin when
   * its config is active, and a new Heartbeat over that list. It replaces videoPlayerPlugin,
   * analyticsPlugin and heartbeat, so later events go to the new instances.
   */
  private void configurePlugins(boolean debugMode)
  {
    // The player plugin pulls all video, ad, chapter and QoS details from this tracker through
    // VideoDelegate.
    videoPlayerPlugin = new VideoPlayerPlugin(new VideoDelegate());
    VideoPlayerPluginConfig videoPlayerConfig = new VideoPlayerPluginConfig();
    videoPlayerConfig.debugLogging = debugMode;
    videoPlayerPlugin.configure(videoPlayerConfig);

    analyticsPlugin = new AdobeAnalyticsPlugin(new AdobeAnalyticsPluginDelegate());
    AdobeAnalyticsPluginConfig analyticsConfig = new AdobeAnalyticsPluginConfig();
    analyticsConfig.channel = this.settings.channel;
    analyticsConfig.debugLogging = debugMode;
    analyticsPlugin.configure(analyticsConfig);

    AdobeHeartbeatPlugin adobeHeartbeatPlugin = new AdobeHeartbeatPlugin(new AdobeHeartbeatPluginDelegate());
    AdobeHeartbeatPluginConfig adobeHeartbeatPluginConfig = new AdobeHeartbeatPluginConfig(this.settings.trackingServer, this.settings.publisher);
    adobeHeartbeatPluginConfig.ovp = this.settings.ovp;
    adobeHeartbeatPluginConfig.sdk = this.settings.sdk;
    adobeHeartbeatPluginConfig.debugLogging = debugMode;
    adobeHeartbeatPlugin.configure(adobeHeartbeatPluginConfig);

    List plugins = new ArrayList<>();

    plugins.add(videoPlayerPlugin);
    plugins.add(analyticsPlugin);
    plugins.add(adobeHeartbeatPlugin);

    // Nielsen parameters are read from the global config on each call, and
    // AdobeNielsenAPI.configure gets the context from the same reference the constructor uses.
    if(JalvilixConfig.getInstance().heartbeat.heartbeatNielsen.isActive())
    {
      Map config = new HashMap<>();
      config.put("appId",   JalvilixConfig.getInstance().heartbeat.heartbeatNielsen.getParam(JalvilixConfig.HeartbeatNielsenParams.appID.toString()));
      config.put("appVersion",   JalvilixConfig.getInstance().heartbeat.heartbeatNielsen.getParam(JalvilixConfig.HeartbeatNielsenParams.appVersion.toString()));
      config.put("appName",   JalvilixConfig.getInstance().heartbeat.heartbeatNielsen.getParam(JalvilixConfig.HeartbeatNielsenParams.appName.toString()));
      config.put("sfcode",   JalvilixConfig.getInstance().heartbeat.heartbeatNielsen.getParam(JalvilixConfig.HeartbeatNielsenParams.sfCode.toString()));

      // configure nielsen
      AdobeNielsenAPI.configure((Context) JalvilixConfig.getInstance().context.get(), config);
      AdobeNielsenPluginConfig nielsenPluginConfig = new AdobeNielsenPluginConfig();
      nielsenPluginConfig.debugLogging = debugMode;
      nielsenPluginConfig.configKey = JalvilixConfig.getInstance().heartbeat.heartbeatNielsen.getParam(JalvilixConfig.HeartbeatNielsenParams.configKey.toString());
      AdobeNielsenPlugin adobeNielsenPlugin = new AdobeNielsenPlugin(new NielsenDelegate());
      adobeNielsenPlugin.configure(nielsenPluginConfig);
      plugins.add(adobeNielsenPlugin);
    }

    // Heartbeat receives the plugins in list order: player, analytics, heartbeat, then Nielsen
    // when active.
    heartbeat = new Heartbeat(new HeartbeatDelegate(), plugins);
    HeartbeatConfig heartbeatConfig = new HeartbeatConfig();
    heartbeatConfig.debugLogging = debugMode;
    heartbeat.configure(heartbeatConfig);
  }

  private synchronized void fireEvent(HeartbeatEvent e)
  {
    // Synchronized on the tracker, so one event's flag update and plugin call do not interleave
    // with another synchronized call. VIDEO_LOAD is the only event let through before the video is
    // loaded, and with a null player plugin nothing is sent, so videoLoaded also stays false.
    if (e != HeartbeatEvent.VIDEO_LOAD && !videoLoaded )
    {
      AnvtLog.d(logTag, "Ignoring event " + e + " video is not loaded yet.");
    }
    else
    {
      if(videoPlayerPlugin == null)
      {
        AnvtLog.d(logTag, "Heartbeat event: " + e.toString() + " is not fired because vplugin is not initialized yet");
        return;
      }
      AnvtLog.d(logTag, "HeartbeatHH FIRING " + e + "!");
      switch (e)
      {
        case VIDEO_LOAD:
          videoPlayerPlugin.trackVideoLoad();
          // Set after the plugin call, so only a load that reached the plugin marks the video
          // loaded.
          videoLoaded = true;
          break;
        case VIDEO_UNLOAD:
          videoPlayerPlugin.trackVideoUnload();
          break;
        case SESSION_START:
          videoPlayerPlugin.trackSessionStart();
          break;
        case PLAY:
          videoPlayerPlugin.trackPlay();
          break;
        case PAUSE:
          videoPlayerPlugin.trackPause();
          break;
        case SEEK_START:
          videoPlayerPlugin.trackSeekStart();
          break;
        case SEEK_COMPLETE:
          videoPlayerPlugin.trackSeekComplete();
          break;
        case BUFFER_START:
          videoPlayerPlugin.trackBufferStart();
          break;
        case BUFFER_COMPLETE:
          videoPlayerPlugin.trackBufferComplete();
          break;
        case AD_START:
          videoPlayerPlugin.trackAdStart();
          // The ad and chapter flags follow what was actually sent, and finishCurrentEvent reads
          // them to decide what to close.
          adActive = true;
          break;
        case AD_COMPLETE:
          videoPlayerPlugin.trackAdComplete();
          adActive = false;
          break;
        case CHAPTER_START:
            // With chapter tracking off, chapterActive stays false, so finishCurrentEvent sends no
            // chapter completion.
            if (JalvilixConfig.getInstance().heartbeat.mIsChapterTrackingEnabled) {
                    chapterActive = true;
                    videoPlayerPlugin.trackChapterStart();
            }
          break;
        case CHAPTER_COMPLETE:
            if (JalvilixConfig.getInstance().heartbeat.mIsChapterTrackingEnabled) {
                chapterActive = false;
                videoPlayerPlugin.trackChapterComplete();
                break;
            }
          // falls through to video completion when chapter tracking is disabled
        case VIDEO_COMPLETE:
          // completionCallback runs when the plugin reports completion and handles the unload, so
          // this case leaves videoLoaded as it is.
          videoPlayerPlugin.trackComplete(completionCallback);
          break;
        default:
          AnvtLog.d(logTag, "Unhandled player event: " + e.toString());
          break;
      }
      AnvtLog.d(logTag, "Heartbeat event: " + e.toString() + " fired.");
    }
  }

  private synchronized void scheduleNextCheck()
  {
    // The Destroyer for this tracker is posted on the main looper 1000 ms later, whichever thread
    // calls this.
    new Handler(Looper.getMainLooper()).postDelayed(new Destroyer(this), 1000);
  }

  /**
   * playhead and length are in seconds; loadTime is -1 after reset, a wall-clock timestamp after
   * load success, and elapsed milliseconds after VIDEO_STARTED.
   */
  class PlaybackState
  {
    double playhead;
    double length;
    boolean isOnDemand;
    long loadTime;

    private PlaybackState()
    {
      reset();
    }

    private void reset()
    {
      playhead = 0.0;
      length = 0.0;
      isOnDemand = false;
      loadTime = -1;
    }
  }

  /**
   * No constructor calls reset, so the fields start at zero until the first resetState, after
   * which adLength is 1.0. A breakPosition or adPosition of 0 makes the delegate report no break
   * or no ad.
   */
  class AdState
  {
    long breakPosition;
    long adPosition;
    double adLength;

    private void reset()
    {
      breakPosition = 0l;
      adPosition = 0l;
      adLength = 1.0;
    }
  }

  /**
   * reset leaves position at 0, and resetBreakState sets it to 1 for a new program.
   */
  class ChapterState
  {
    private Long position;
    private Double length;
    private double startTime;

    private ChapterState()
    {
      reset();
    }

    private void reset()
    {
      length = 1.0;
      position = 0l;
      startTime = 0.0;
    }
  }

  /**
   * Defaults of 30 fps and a bitrate of 1024 * 1024 = 1048576 are reported until a bitrate change
   * event replaces the bitrate.
   */
  class QoSState
  {
    private long bitrate;
    private long droppedFrames;
    private double  fps;

    private QoSState()
    {
      reset();
    }

    private void reset()
    {
      droppedFrames = 0l;
      fps = 30.0;
      bitrate = 1024l*1024l;

    }
  }


  /**
   * Each setting falls back to a fixed default when the config value is null or empty, so
   * configurePlugins always receives non-empty strings.
   */
  class HeartbeatSettings
  {
    private String trackingServer;
    private String publisher;
    private String sdk;
    private String ovp;
    private String channel;

    private HeartbeatSettings()
    {
      String temp = JalvilixConfig.getInstance().heartbeat.getParam(JalvilixConfig.HeartBeatParams.sdk.toString());

      if (temp == null || temp.length() == 0)
      {
        AnvtLog.d(logTag, "Invalid SDK version. Using Jalvilix SDK Version: " + JalvilixSDK.getSDKVersion());
        temp = JalvilixSDK.getSDKVersion();
      }

      sdk = temp;

      temp = JalvilixConfig.getInstance().heartbeat.getParam(JalvilixConfig.HeartBeatParams.ovp.toString());

      if (temp == null || temp.length() == 0)
      {
        AnvtLog.d(logTag, "Invalid OVP value. Using 'Jalvilix' as OVP");
        temp = "Jalvilix";
      }

      ovp = temp;

      String trackingURL    = JalvilixConfig.getInstance().heartbeat.getParam(JalvilixConfig.HeartBeatParams.tracking_server.toString());
      if (trackingURL == null || trackingURL.length() == 0)
      {
        AnvtLog.d(logTag, "Invalid trackingURL. Using test value.");
        trackingURL = "test.heartbeat.com";
      }

      trackingServer = trackingURL;

      String publisherID = JalvilixConfig.getInstance().heartbeat.getParam(JalvilixConfig.HeartBeatParams.publisher.toString());
      if (publisherID == null || publisherID.length() == 0)
      {
        AnvtLog.d(logTag, "Invalid publisher. Using 'Jalvilix' as publisher.");
        publisherID = "Jalvilix";
      }

      publisher = publisherID;

      String channelID = JalvilixConfig.getInstance().heartbeat.getParam(JalvilixConfig.HeartBeatParams.channel.toString());

      if (channelID == null || channelID.length() == 0)
      {
        AnvtLog.d(logTag, "Invalid channel. Using 'Jalvilix' as channel.");
        channelID = "Jalvilix";
      }

      channel = channelID;
    }
  }

  /**
   * The player plugin calls these getters when it needs details; each one builds a fresh info
   * object from the tracker's current state.
   */
  private class VideoDelegate extends VideoPlayerPluginDelegate
  {
    public VideoInfo getVideoInfo()
    {
      VideoInfo info = new VideoInfo();
      info.id = metadataManager.resolveField(JalvilixConfig.HeartbeatFields.videoID, "videoID");
      info.name = metadataManager.resolveField(JalvilixConfig.HeartbeatFields.videoName, "videoName");
      info.playhead = playbackState.playhead;
      info.playerName = metadataManager.resolveField(JalvilixConfig.HeartbeatFields.videoPlayerName, "JalvilixSDK" + JalvilixSDK.getSDKVersion());
      // Length -1.0 is reported for any video that is not on demand.
      if (playbackState.isOnDemand == false)
      {
        info.length = -1.0;
      }
      else
      {
        info.length = playbackState.length;
      }
      info.streamType = metadataManager.resolveField(JalvilixConfig.HeartbeatFields.videoStreamType, "videoStreamType");
      AnvtLog.d(logTag, "HeartbeatHH FIRING: Video Info " + info.toString());
      return info;
    }

    public AdBreakInfo getAdBreakInfo()
    {
      AdBreakInfo info = new AdBreakInfo();
      info.name = metadataManager.resolveField(JalvilixConfig.HeartbeatFields.adBreakName, "adBreakName");
      info.playerName = metadataManager.resolveField(JalvilixConfig.HeartbeatFields.videoPlayerName, "playerName");
      info.position = adState.breakPosition;
      info.startTime = playbackState.playhead;
      // Break position 0 means no break has started, so null is returned instead of an info
      // object.
      if (info.position == 0l)
      {
        info = null;
      }
      else
      {
        AnvtLog.d(logTag, "HeartbeatHH FIRING: AdBreak Info " + info.toString());
      }
      return info;
    }

    public AdInfo getAdInfo()
    {
      AdInfo info = new AdInfo();
      info.id = metadataManager.resolveField(JalvilixConfig.HeartbeatFields.adID, "adID");
      info.name = metadataManager.resolveField(JalvilixConfig.HeartbeatFields.adName, "adName");
      info.length = adState.adLength;
      info.position = adState.adPosition;

      // Null is returned unless the id and name resolve to non-null values and an ad position is
      // set; content start and pod start leave the position at 0.
      if (info.id == null || info.name == null || info.position == 0l)
      {
        info = null;
      }
      else
      {
        AnvtLog.d(logTag, "Ad id is " + info.id + " position is " + String.valueOf(info.position) + " length is " + String.valueOf(info.length));
        AnvtLog.d(logTag, "HeartbeatHH FIRING: Ad Info" + info.toString());
      }
      return info;
    }

    public ChapterInfo getChapterInfo()
    {
      ChapterInfo info = new ChapterInfo();
      info.name = metadataManager.resolveField(JalvilixConfig.HeartbeatFields.chapterName, "chapterName");
      info.length = chapterState.length;
      info.position = chapterState.position;
      info.startTime = chapterState.startTime;
      AnvtLog.d(logTag, "HeartbeatHH FIRING: Chapter Info" + info.toString());
      return info;
    }

    public QoSInfo getQoSInfo()
    {
      QoSInfo info = new QoSInfo();
      info.fps = qosState.fps;
      info.bitrate = qosState.bitrate;
      info.droppedFrames = qosState.droppedFrames;
      // loadTime is a long, so the division truncates before the cast: 2500 ms gives 2, then 2.0,
      // and -1 after reset gives 0.0.
      info.startupTime = (double)(playbackState.loadTime /1000);
      AnvtLog.d(logTag, "HeartbeatHH FIRING: QoS Info" + info.toString());
      return info;
    }
  }

  /**
   * Each Nielsen request is forwarded to the metadata handler that onDataEvent feeds.
   */
  private class NielsenDelegate extends AdobeNielsenPluginDelegate
  {
    public Map getMetadataInfo()
    {
      return nielsenMetadataHandler.getContentMetadata();
    }

    public Map getAdMetadataInfo()
    {
      return nielsenMetadataHandler.getAdMetadata();
    }

    public Map getChannelInfo()
    {
      return nielsenMetadataHandler.getChannelMetadata();
    }
  }

  private class CompletionCallback implements ICallback
  {
    @Override
    public Object call(Object o)
    {
      // A pending program means a switch: the string and the current Heartbeat are captured before
      // handleHeartbeatMetadata rebuilds the plugins and replaces both.
      if (pendingEvent != null)
      {
        final String pendingEventString = pendingEvent.toString();
        final Heartbeat previousHeartbeat = heartbeat;

        // Cleared before the replay, so the next completion is a plain unload unless new metadata
        // is parked again.
        pendingEvent = null;
        // VIDEO_UNLOAD goes through the old player plugin, since the replay has not yet replaced
        // it.
        fireEvent(HeartbeatEvent.VIDEO_UNLOAD);
        // player is done with the video, load the next item
        videoLoaded = false;
        handleHeartbeatMetadata(pendingEventString);
        // the old instance goes a second later, as the Destroyer does, so its queued complete and
        // unload still go out
        if (previousHeartbeat != null && previousHeartbeat != heartbeat)
        {
          new Handler(Looper.getMainLooper()).postDelayed(previousHeartbeat::destroy, 1000);
        }
      }
      else
      {
        // With nothing pending, the tracker unloads the video and posts the deferred Destroyer.
        AnvtLog.d(logTag, "HeartbeatHH unloading video.");

        fireEvent(HeartbeatEvent.VIDEO_UNLOAD);
        videoLoaded = false;
        scheduleNextCheck();
      }
      // The argument is returned unchanged.
      return o;
    }
  }
}
