/*
 * Fires player events through _trigger when the host calls the public track methods, and serves
 * player data to other plugins by mapping a data key to the matching PlayerDelegate getter. setup
 * listens for video_unloaded from the heartbeat source and for error events from every source, and
 * _teardown removes those listeners. An unload signal is passed to the delegate's onVideoUnloaded.
 * An error event leads to commands that pass the event's ErrorInfo to the delegate's onError.
 * Every track method except the two error ones fires only when _canProcess() returns true.
 */
package com.adobe.primetime.va.plugins.player;

import com.adobe.primetime.core.Logger;
import com.adobe.primetime.core.plugin.BasePlugin;
import com.adobe.primetime.core.radio.Command;
import com.adobe.primetime.core.radio.CommandQueue;
import com.adobe.primetime.core.radio.Event;
import com.adobe.primetime.core.radio.ICallback;
import com.adobe.primetime.va.ErrorInfo;
import com.adobe.primetime.va.PlayerDelegate;

import java.util.HashMap;
import java.util.Map;

public class PlayerPlugin extends BasePlugin
{
    private static final String NAME = "player";

    // Events the plugin can fire
    public static final String VIDEO_LOAD = "video_load";
    public static final String VIDEO_START = "video_start";
    public static final String VIDEO_UNLOAD = "video_unload";
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String BUFFER_START = "buffer_start";
    public static final String BUFFER_COMPLETE = "buffer_complete";
    public static final String SEEK_START = "seek_start";
    public static final String SEEK_COMPLETE = "seek_complete";
    public static final String VIDEO_COMPLETE = "video_complete";
    public static final String CHAPTER_START = "chapter_start";
    public static final String CHAPTER_COMPLETE = "chapter_complete";
    public static final String AD_START = "ad_start";
    public static final String AD_COMPLETE = "ad_complete";
    public static final String TRACK_ERROR = "track_error";
    public static final String BITRATE_CHANGE = "bitrate_change";
    /**
     * Though listed with the fired events, this name is only used in setup as the event heard from
     * the heartbeat source, and no track method fires it.
     */
    public static final String VIDEO_UNLOADED = "video_unloaded";

    // Internal signals that PlayerPlugin may receive
    private static final String HEARTBEAT_PLUGIN = "heartbeat";

    // Data getters
    private static final String VIDEO_INFO = "video_info";
    private static final String AD_INFO = "ad_info";
    private static final String AD_BREAK_INFO = "ad_break_info";
    private static final String CHAPTER_INFO = "chapter_info";
    private static final String QOS_INFO = "qos_info";

    // Possible error sources
    private static final String ERROR_SOURCE_PLAYER = "sourceErrorSDK";
    private static final String ERROR_SOURCE_APPLICATION = "sourceErrorExternal";

    /**
     * Set once in the constructor and called by the unload handler and the error command; the data
     * getters use the constructor parameter instead.
     */
    private PlayerDelegate _playerDelegate;
    /**
     * Replaced by a new queue on each error event, so it only holds the commands built for the
     * most recent error.
     */
    private CommandQueue _cmdQueue;

    /**
     * Builds a table from each data key to a callback that calls one delegate getter, then
     * installs _dataResolver on top of it; for example the key qos_info leads to
     * playerDelegate.getQoSInfo().
     */
    public PlayerPlugin(final PlayerDelegate playerDelegate)
    {
        super(NAME);
        _playerDelegate = playerDelegate;
        final HashMap<String, ICallback> fnMap = new HashMap<String, ICallback>();
        fnMap.put(VIDEO_INFO, new ICallback() {
            @Override
            public Object call(Object param) {
                return playerDelegate.getVideoInfo();
            }
        });
        fnMap.put(AD_INFO, new ICallback() {
            @Override
            public Object call(Object param) {
                return playerDelegate.getAdInfo();
            }
        });
        fnMap.put(AD_BREAK_INFO, new ICallback() {
            @Override
            public Object call(Object param) {
                return playerDelegate.getAdBreakInfo();
            }
        });
        fnMap.put(CHAPTER_INFO, new ICallback() {
            @Override
            public Object call(Object param) {
                return playerDelegate.getChapterInfo();
            }
        });
        fnMap.put(QOS_INFO, new ICallback() {
            @Override
            public Object call(Object param) {
                return playerDelegate.getQoSInfo();
            }
        });

        // Takes the requested key as a String, returns null for any key while the plugin is
        // disabled, and otherwise runs the mapped getter with a null argument and returns its
        // result.
        _dataResolver = new ICallback()
        {
            @Override
            public Object call(Object param) {
                String key = (String) param;
                if (false == _isEnabled) {
                    return null;
                }

                ICallback cb = fnMap.get(key);
                return cb.call(null);
            }
        };
    }

    @Override
    public void setup()
    {
        // The unload listener is limited to the heartbeat source, while the "*" source makes the
        // error listener hear error events from any plugin.
        _pluginManager.on(HEARTBEAT_PLUGIN, VIDEO_UNLOADED, _onVideoUnloaded, this);
        _pluginManager.on("*", "error", _onError, this);
        // A null delegate is only logged; setup still goes on, so the listeners above stay
        // registered and super.setup() still runs.
        if(_playerDelegate == null)
        {
            Logger.error(this, "Player delegate cannot be null");
        }
        super.setup();
    }

    @Override
    protected void _teardown() {
        Logger.debug(this, "#_teardown()");
        // Removes this plugin's listeners on the two sources used in setup, passing null for the
        // event name and callback with this as the owner.
        _pluginManager.off(HEARTBEAT_PLUGIN, null, null, this);
        _pluginManager.off("*", null, null, this);
    }

    ICallback _onVideoUnloaded = new ICallback() {
        @Override
        public Object call(Object param) {
            // The delegate hears about the unload only when _canProcess() allows it; the handler
            // returns null either way.
            if (_canProcess())
            {
                _playerDelegate.onVideoUnloaded();
            }
            return null;
        }
    };

    ICallback _onError = new ICallback() {
        @Override
        public Object call(Object param) {
            final Event e = (Event) param;
            // The error event's data must be an ErrorInfo, because the second command casts it
            // when it runs.
            _cmdQueue = new CommandQueue(500, false);
            // an empty command is queued ahead of the error callback
            _cmdQueue.addCommand(new Command(new ICallback() {
                @Override
                public Object call(Object param) {
                    return null;
                }
            }));

            // then the command that reports the error to the delegate
            _cmdQueue.addCommand(new Command(new ICallback() {
                @Override
                public Object call(Object param) {
                    // Reads the data from the captured event e when this command runs rather than
                    // when it is queued.
                    _playerDelegate.onError((ErrorInfo) e.getData());
                    return null;
                }
            }));

            return null;
        }

    };

    // Public tracking API

    public void trackVideoLoad() {
        // One load call fires two events in order, video_load then video_start, so listeners get a
        // start without a separate call.
        if(_canProcess())
        {
            _trigger(VIDEO_LOAD, null);
            _trigger(VIDEO_START, null);
        }
    }

    public void trackVideoUnload()
    {
        // Each track method from here to trackBitrateChange fires one event with null data, and
        // nothing when _canProcess() returns false.
        if(_canProcess())
        {
            _trigger(VIDEO_UNLOAD, null);
        }
    }

    public void trackPlay() {
        if(_canProcess())
        {
            _trigger(PLAY, null);
        }
    }

    public void trackPause() {
        if(_canProcess())
        {
            _trigger(PAUSE, null);
        }
    }

    public void trackBufferStart()
    {
        if(_canProcess())
        {
            _trigger(BUFFER_START, null);
        }
    }

    public void trackBufferComplete()
    {
        if(_canProcess())
        {
            _trigger(BUFFER_COMPLETE, null);
        }
    }

    public void trackSeekStart()
    {
        if(_canProcess())
        {
            _trigger(SEEK_START, null);
        }
    }

    public void trackSeekComplete() {
        if(_canProcess())
        {
            _trigger(SEEK_COMPLETE, null);
        }
    }

    public void trackComplete() {
        if(_canProcess())
        {
            _trigger(VIDEO_COMPLETE, null);
        }
    }

    public void trackChapterStart() {
        if(_canProcess())
        {
            _trigger(CHAPTER_START, null);
        }
    }

    public void trackChapterComplete()
    {
        if(_canProcess())
        {
            _trigger(CHAPTER_COMPLETE, null);
        }
    }

    public void trackAdStart() {
        if(_canProcess())
        {
            _trigger(AD_START, null);
        }
    }

    public void trackAdComplete() {
        if(_canProcess())
        {
            _trigger(AD_COMPLETE, null);
        }
    }

    public void trackBitrateChange() {
        if(_canProcess())
        {
            _trigger(BITRATE_CHANGE, null);
        }
    }

    /**
     * Unlike the other track methods this does not check _canProcess(); its payload maps source to
     * the player error marker and error_id to the given id, which may be null.
     */
    public void trackVideoPlayerError(String errorId)
    {
        Map<String, String> eventData = new HashMap<String, String>();
        eventData.put("source", ERROR_SOURCE_PLAYER);
        eventData.put("error_id", errorId);
        _trigger(TRACK_ERROR, eventData);
    }

    /**
     * Same payload shape and event as trackVideoPlayerError, but the source value marks the error
     * as coming from the application.
     */
    public void trackApplicationError(String errorId)
    {
        Map<String, String> eventData = new HashMap<String, String>();
        eventData.put("source", ERROR_SOURCE_APPLICATION);
        eventData.put("error_id", errorId);
        _trigger(TRACK_ERROR, eventData);
    }
}
