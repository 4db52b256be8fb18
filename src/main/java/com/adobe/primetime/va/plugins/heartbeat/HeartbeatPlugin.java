/*
 * Turns player plugin events into heartbeat API events and passes them through a command queue
 * onto a private radio channel that it shares with the Context, Clock and Network submodules.
 * bootstrap maps player event names to API event names and to custom actions, then subscribes to
 * every player event. _retriggerEvent either enqueues the mapped event directly or hands it to a
 * custom action, which also updates the session, paused, buffering and seeking flags. The queue is
 * created suspended and is resumed only by _completeInitialization, which setup runs at once or
 * after the analytics plugin reports it is initialized. A queued event reaches the channel only if
 * configure has run by the time the command executes. Channel replies forward data requests to the
 * analytics, config, player and state plugins.
 */
package com.adobe.primetime.va.plugins.heartbeat;

import com.adobe.primetime.core.Logger;
import com.adobe.primetime.core.plugin.BasePlugin;
import com.adobe.primetime.core.plugin.PluginManager;
import com.adobe.primetime.core.radio.Channel;
import com.adobe.primetime.core.radio.Command;
import com.adobe.primetime.core.radio.CommandQueue;
import com.adobe.primetime.core.radio.Event;
import com.adobe.primetime.core.radio.ICallback;
import com.adobe.primetime.core.radio.Radio;
import com.adobe.primetime.va.ErrorInfo;
import com.adobe.primetime.va.plugins.heartbeat.engine.clock.Clock;
import com.adobe.primetime.va.plugins.heartbeat.engine.context.Context;
import com.adobe.primetime.va.plugins.heartbeat.engine.event.ApiEvent;
import com.adobe.primetime.va.plugins.heartbeat.engine.event.ClockEvent;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.serialization.QueryStringSerializer;
import com.adobe.primetime.va.plugins.heartbeat.engine.network.Network;

import java.util.HashMap;
import java.util.Map;

public class HeartbeatPlugin extends BasePlugin {

    public static final String CHANNEL_HEARTBEAT = "heartbeat";

    /**
     * The plugin registers under this name, which is the same string as its channel name.
     */
    private static final String NAME = "heartbeat";

    // Dependencies
    private static final String PLAYER_PLUGIN = "player";
    private static final String ADOBE_ANALYTICS_PLUGIN = "adobe-analytics";

    private static final String CONFIG_PLUGIN = "config";

    // Errors
    private static final String ERROR_SOURCE_HEARTBEAT = "sourceErrorHeartbeat";

    // Replies
    public static final String VISITOR_ID = "visitor_id";
    public static final String MARKETING_CLOUD_VISITOR_ID = "marketing_cloud_visitor_id";
    public static final String ANALYTICS_VISITOR_ID = "analytics_visitor_id";
    public static final String USE_SSL = "use_ssl";
    public static final String TRACKING_SERVER = "tracking_server";
    public static final String RSID = "rsid";
    public static final String VIDEO_INFO = "video_info";
    public static final String AD_BREAK_INFO = "ad_break_info";
    public static final String AD_INFO = "ad_info";
    public static final String CHAPTER_INFO = "chapter_info";
    public static final String QOS_INFO = "qos_info";
    public static final String OVP = "ovp";
    public static final String PUBLISHER = "publisher";
    public static final String CHANNEL = "channel";
    public static final String SDK = "sdk";

    // Interfaces
    private interface ICustomAction extends ICallback {
        /**
         * data is the default action that enqueues the mapped API event, and csb is the player
         * event's payload. Each implementation decides whether and when to call the default
         * action. The one-argument form returns null in every implementation below.
         */
        Object call(Object data, Object csb);
    }

    // Player API events
    public static final String VIDEO_LOAD = "video_load";
    public static final String VIDEO_UNLOAD = "video_unload";
    public static final String VIDEO_START = "video_start";
    public static final String VIDEO_UNLOADED = "video_unloaded";
    public static final String PLAY = "play";
    public static final String PAUSE = "pause";
    public static final String VIDEO_COMPLETE = "video_complete";
    public static final String BITRATE_CHANGE = "bitrate_change";
    public static final String AD_START = "ad_start";
    public static final String AD_COMPLETE = "ad_complete";
    public static final String CHAPTER_START = "chapter_start";
    public static final String CHAPTER_COMPLETE = "chapter_complete";
    public static final String TRACK_ERROR = "track_error";
    public static final String BUFFER_START = "buffer_start";
    public static final String BUFFER_COMPLETE = "buffer_complete";
    public static final String SEEK_START = "seek_start";
    public static final String SEEK_COMPLETE = "seek_complete";

    /**
     * A private radio, so events on its heartbeat channel pass only between this plugin and the
     * submodules built on that channel.
     */
    private Radio _radio;
    private Channel _channel;

    private Context _context;
    private Clock _clock;
    private Network _network;
    /**
     * The constructor argument sets the suspended state: true here, so events gathered before
     * initialization wait. _onError swaps in a new instance, so read the field each time rather
     * than keeping a reference.
     */
    private CommandQueue _workQueue;

    /**
     * Maps player event name to API event name. buffer_complete has a custom action but no entry
     * here, while video_start and video_complete have entries but no custom action.
     */
    private Map<String, String> _eventMap;
    /**
     * Maps player event name to the action that wraps or replaces the default enqueue.
     */
    private Map<String, ICustomAction> _customActions;

    /**
     * Set by _resetInternalState and the custom actions. _resumePlaybackIfPossible reads the
     * paused, seeking and buffering flags.
     */
    private Boolean _isTrackingSessionActive;
    private Boolean _isPaused;
    private Boolean _isBuffering;
    private Boolean _isSeeking;
    /**
     * Set by configure and never cleared here. _canTrack reads it when each queued command runs.
     */
    private Boolean _isConfigured = false;

    public HeartbeatPlugin() {
        super(NAME);

        _radio = new Radio();
        _channel = _radio.channel(CHANNEL_HEARTBEAT);

        _workQueue = new CommandQueue(true);
        // Each submodule receives the same channel that the replies below are registered on.
        _initSubmodules();

        // Channel errors go to _onError. VIDEO_UNLOADED on the channel is re-emitted as a plugin
        // event.
        _channel.on("error", _onError, this);
        _channel.on(VIDEO_UNLOADED, _onVideoUnloaded, this);

        // Each reply forwards a request to another plugin through _pluginManager, which is
        // resolved when a request arrives rather than at registration. A request before a plugin
        // manager is set therefore has no manager to ask.
        _channel.reply(RSID, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(ADOBE_ANALYTICS_PLUGIN, RSID);
            }
        });

        _channel.reply(TRACKING_SERVER, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(ADOBE_ANALYTICS_PLUGIN, TRACKING_SERVER);
            }
        });

        _channel.reply(USE_SSL, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(ADOBE_ANALYTICS_PLUGIN, USE_SSL);
            }
        });

        _channel.reply(VISITOR_ID, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(ADOBE_ANALYTICS_PLUGIN, VISITOR_ID);
            }
        });

        _channel.reply(ANALYTICS_VISITOR_ID, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(ADOBE_ANALYTICS_PLUGIN, ANALYTICS_VISITOR_ID);
            }
        });

        _channel.reply(MARKETING_CLOUD_VISITOR_ID, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(ADOBE_ANALYTICS_PLUGIN, MARKETING_CLOUD_VISITOR_ID);
            }
        });

        // Error state is held by the state plugin, and _completeInitialization reads the same key.
        _channel.reply("error_info", new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request("state", "error_info");
            }
        });

        // These four are answered by the plugin registered as config, the name ConfigPlugin gives
        // itself.
        _channel.reply(OVP, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(CONFIG_PLUGIN, OVP);
            }
        });

        _channel.reply(SDK, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(CONFIG_PLUGIN, SDK);
            }
        });

        _channel.reply(CHANNEL, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(CONFIG_PLUGIN, CHANNEL);
            }
        });

        _channel.reply(PUBLISHER, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(CONFIG_PLUGIN, PUBLISHER);
            }
        });

        // Media, ad, chapter and QoS descriptions are fetched from the player plugin each time
        // they are requested.
        _channel.reply(VIDEO_INFO, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(PLAYER_PLUGIN, VIDEO_INFO);
            }
        });

        _channel.reply(AD_BREAK_INFO, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(PLAYER_PLUGIN, AD_BREAK_INFO);
            }
        });

        _channel.reply(AD_INFO, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(PLAYER_PLUGIN, AD_INFO);
            }
        });

        _channel.reply(CHAPTER_INFO, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(PLAYER_PLUGIN, CHAPTER_INFO);
            }
        });

        _channel.reply(QOS_INFO, new ICallback() {
            @Override
            public Object call(Object o) {
                return _pluginManager.request(PLAYER_PLUGIN, QOS_INFO);
            }
        });

    }

    /**
     * Sends the settings to the submodules as an api_config event, then marks the plugin
     * configured and queues a settings check. For a tracking server T, check_status_server becomes
     * T followed by "/settings/". A null server yields "null/settings/" through string
     * concatenation.
     */
    public void configure(HeartbeatPluginConfig config) {
        Logger.debug(this, "#configure({, trackingServer=" + config.getTrackingServer() + ", jobId=" + config.getJobId() + ", quietMode=" + config.quietMode + "})");

        String checkStatusServer = (config.getTrackingServer() + "/settings/");
        Map<String, Object> eventData = new HashMap<>();
        eventData.put("tracking_server", config.getTrackingServer());
        eventData.put("check_status_server", checkStatusServer);
        eventData.put("job_id", config.getJobId());
        eventData.put("job_id", config.getJobId());
        eventData.put("quiet_mode", config.quietMode);
        // Triggered directly on the channel rather than queued, so the settings are not held back
        // by a suspended queue.
        _channel.trigger(new ApiEvent("api_config", eventData));
        _isConfigured = true;
        // Queued after the flag is set, so _canTrack lets this command through whenever it runs.
        _enqueueEvent(new ClockEvent("CLOCK_CHECK_STATUS_GET_SETTINGS"));
    }

    /**
     * Resets the flags, builds the two lookup tables and subscribes to every player plugin event
     * with "*". The tables must be filled before the first player event arrives, because
     * _retriggerEvent reads them.
     */
    @Override
    public void bootstrap(PluginManager pluginManager) {
        super.bootstrap(pluginManager);

        // Starts with no active session and in the paused state, so api_play is queued only after
        // a play event.
        _resetInternalState();

        _eventMap = new HashMap<>();
        _eventMap.put(VIDEO_LOAD, "api_video_load");
        _eventMap.put(VIDEO_UNLOAD, "api_video_unload");
        _eventMap.put(VIDEO_START, "api_video_start");
        _eventMap.put(VIDEO_COMPLETE, "api_video_complete");
        _eventMap.put(PLAY, "api_play");
        _eventMap.put(PAUSE, "api_pause");
        _eventMap.put(AD_START, "api_ad_start");
        _eventMap.put(AD_COMPLETE, "api_ad_complete");
        _eventMap.put(BUFFER_START, "api_buffer_start");
        _eventMap.put(SEEK_START, "api_seek_start");
        _eventMap.put(SEEK_COMPLETE, "api_seek_complete");
        _eventMap.put(CHAPTER_START, "api_chapter_start");
        _eventMap.put(CHAPTER_COMPLETE, "api_chapter_complete");
        _eventMap.put(BITRATE_CHANGE, "api_bitrate_change");
        _eventMap.put(TRACK_ERROR, "api_track_error");

        _customActions = new HashMap<>();
        _customActions.put(VIDEO_LOAD, _onVideoLoad);
        _customActions.put(VIDEO_UNLOAD, _onVideoUnload);
        _customActions.put(PLAY, _onPlay);
        _customActions.put(PAUSE, _onPause);
        _customActions.put(AD_START, _onAdStart);
        _customActions.put(AD_COMPLETE, _onAdComplete);
        _customActions.put(BUFFER_START, _onBufferStart);
        _customActions.put(BUFFER_COMPLETE, _onBufferComplete);
        _customActions.put(SEEK_START, _onSeekStart);
        _customActions.put(SEEK_COMPLETE, _onSeekComplete);
        _customActions.put(TRACK_ERROR, _onTrackError);

        // The wildcard subscription routes each player event through _onPlayerEvent. Unknown names
        // are filtered later, in _retriggerEvent.
        _pluginManager.on(PLAYER_PLUGIN, "*", _onPlayerEvent, this);

    }

    /**
     * Finishes initialization at once if the analytics plugin is absent or already initialized.
     * Otherwise it waits for that plugin's initialized event, and the queue stays suspended until
     * then.
     */
    @Override
    public void setup() {
        if (!_pluginManager.pluginExists(ADOBE_ANALYTICS_PLUGIN)) {
            _completeInitialization.call(null);
        } else {
            if (_pluginManager.isPluginInitialized(ADOBE_ANALYTICS_PLUGIN)) {
                _completeInitialization.call(null);
            } else {
                _pluginManager.on(ADOBE_ANALYTICS_PLUGIN, "initialized", _completeInitialization, this);
            }
        }
    }

    /**
     * Shuts down the radio and the three submodules, cancels pending commands, and then removes
     * the listeners this plugin registered on the analytics and player plugins.
     */
    @Override
    protected void _teardown() {
        Logger.debug(this, "#_teardown()");

        _radio.shutdown();

        _context.destroy();
        _clock.destroy();
        _network.destroy();

        _workQueue.cancelAllCommands();

        _pluginManager.off(ADOBE_ANALYTICS_PLUGIN, null, null, this);
        _pluginManager.off(PLAYER_PLUGIN, null, null, this);

    }

    /**
     * The part after the first colon of the event type is used as the event name, so
     * "player:pause" gives "pause". The type must contain a colon.
     */
    private ICallback _onPlayerEvent = new ICallback() {
        @Override
        public Object call(Object e) {
            // When the base plugin's _canProcess check fails, the event is dropped, not queued.
            if (_canProcess()) {
                String eventType = ((Event) e).getType().split(":")[1];
                Object eventData = ((Event) e).getData();

                Logger.debug(this, "#_onPlayerEvent() > Tracking event: " + eventType.toUpperCase());
                _retriggerEvent(eventType, eventData);
            }
            return null;
        }
    };

    /**
     * Names found in neither table are ignored. The default action enqueues the mapped API name
     * with whatever data it is given. Without a custom action it receives the player's payload, so
     * video_start enqueues api_video_start carrying that payload. For buffer_complete apiEvent is
     * null, so its custom action must not call the default.
     */
    private void _retriggerEvent(String eventType, Object eventData) {
        final String apiEvent = _eventMap.get(eventType);
        ICustomAction customAction = _customActions.get(eventType);
        if (apiEvent != null || customAction != null) {
            ICallback defaultAction = new ICallback() {
                @Override
                public Object call(Object data) {
                    _enqueueEvent(new ApiEvent(apiEvent, data));
                    return null;
                }
            };
            // A custom action decides whether and when the mapped API event is enqueued.
            if (customAction != null) {
                // The arguments follow ICustomAction: the default action first, then the payload.
                customAction.call(defaultAction, eventData);
            } else {
                defaultAction.call(eventData);
            }
        }
    }

    /**
     * A load during an active session first queues api_video_unload, so the old session is closed
     * before api_video_load is queued. The reset clears the session flag, which is set back to
     * true only after the load event is queued.
     */
    private ICustomAction _onVideoLoad = new ICustomAction() {
        @Override
        public Object call(Object data) {
            return null;
        }

        @Override
        public Object call(Object data, Object csb) {
            ICallback defaultAction = (ICallback) data;

            if (_isTrackingSessionActive) {
                _enqueueEvent(new ApiEvent("api_video_unload"));
            }

            _resetInternalState();
            defaultAction.call(null);

            _isTrackingSessionActive = true;
            return null;
        }
    };

    /**
     * Queues api_video_unload before ending the session, so a later load will not queue a second
     * unload.
     */
    private ICustomAction _onVideoUnload = new ICustomAction() {
        @Override
        public Object call(Object data) {
            return null;
        }

        @Override
        public Object call(Object data, Object csb) {
            ICallback defaultAction = (ICallback) data;

            defaultAction.call(null);
            _isTrackingSessionActive = false;
            return null;
        }
    };

    /**
     * Does not queue api_play itself. It only clears paused, and api_play follows only if playback
     * is also not seeking or buffering. For example, a play during a buffer leaves buffering true,
     * so nothing is queued until buffer_complete.
     */
    private ICustomAction _onPlay = new ICustomAction() {
        @Override
        public Object call(Object data) {
            return null;
        }

        @Override
        public Object call(Object data, Object csb) {
            _isPaused = false;
            _resumePlaybackIfPossible();
            return null;
        }
    };

    /**
     * Queues api_pause and sets paused, so later ad, buffer or seek completions queue no api_play
     * until the next play.
     */
    private ICustomAction _onPause = new ICustomAction() {
        @Override
        public Object call(Object data) {
            return null;
        }

        @Override
        public Object call(Object data, Object csb) {
            ICallback defaultAction = (ICallback) data;

            defaultAction.call(null);
            _isPaused = true;
            return null;
        }
    };

    /**
     * Queues api_ad_start, then api_play if the flags allow. Before any play, the initial paused
     * state suppresses api_play.
     */
    private ICustomAction _onAdStart = new ICustomAction() {
        @Override
        public Object call(Object data) {
            return null;
        }

        @Override
        public Object call(Object data, Object csb) {
            ICallback defaultAction = (ICallback) data;

            defaultAction.call(null);
            _resumePlaybackIfPossible();
            return null;
        }
    };

    /**
     * Queues api_ad_complete, then api_play under the same flag check as ad start.
     */
    private ICustomAction _onAdComplete = new ICustomAction() {
        @Override
        public Object call(Object data) {
            return null;
        }

        @Override
        public Object call(Object data, Object csb) {
            ICallback defaultAction = (ICallback) data;

            defaultAction.call(null);
            _resumePlaybackIfPossible();
            return null;
        }
    };

    /**
     * Queues api_buffer_start. The buffering flag then blocks api_play until buffer_complete.
     */
    private ICustomAction _onBufferStart = new ICustomAction() {
        @Override
        public Object call(Object data) {
            return null;
        }

        @Override
        public Object call(Object data, Object csb) {
            ICallback defaultAction = (ICallback) data;

            defaultAction.call(null);
            _isBuffering = true;
            return null;
        }
    };

    /**
     * No API event is mapped for buffer_complete. Clearing the flag queues api_play only if
     * playback is neither paused nor seeking.
     */
    private ICustomAction _onBufferComplete = new ICustomAction() {
        @Override
        public Object call(Object data) {
            return null;
        }

        @Override
        public Object call(Object data, Object csb) {
            _isBuffering = false;
            _resumePlaybackIfPossible();
            return null;
        }
    };


    /**
     * Queues api_seek_start followed by api_pause, and seeking then blocks api_play until
     * seek_complete.
     */
    private ICustomAction _onSeekStart = new ICustomAction() {
        @Override
        public Object call(Object data) {
            return null;
        }

        @Override
        public Object call(Object data, Object csb) {
            ICallback defaultAction = (ICallback) data;

            defaultAction.call(null);
            _enqueueEvent(new ApiEvent("api_pause"));
            _isSeeking = true;
            return null;
        }
    };

    /**
     * Queues api_seek_complete, clears seeking, and may then queue api_play.
     */
    private ICustomAction _onSeekComplete = new ICustomAction() {
        @Override
        public Object call(Object data) {
            return null;
        }

        @Override
        public Object call(Object data, Object csb) {
            ICallback defaultAction = (ICallback) data;

            defaultAction.call(null);
            _isSeeking = false;
            _resumePlaybackIfPossible();
            return null;
        }
    };

    /**
     * The only action that passes the payload on, so api_track_error carries the player's error
     * map. The payload must be a map, read here for its source and error_id keys.
     */
    private ICustomAction _onTrackError = new ICustomAction() {
        @Override
        public Object call(Object data) {
            return null;
        }

        @Override
        public Object call(Object data, Object csb) {
            ICallback defaultAction = (ICallback) data;
            Map<String, String> errorData = (Map<String, String>) csb;

            Logger.debug(this, "#_onTrackError(source=" + errorData.get("source") + ", errorId=" + errorData.get("error_id") + ").");

            defaultAction.call(csb);
            return null;
        }
    };


    /**
     * Adds source and error_id to the event's own data map; for example, message "m" and details
     * "d" give error_id "m|d". It then reports the map as api_track_internal_error, disables clock
     * tracking with reset, drops all queued work and re-emits the error from this plugin.
     */
    private ICallback _onError = new ICallback() {
        @Override
        public Object call(Object o) {
            Event e = (Event) o;
            Map<String, Object> errorObject = (Map<String, Object>) e.getData();

            errorObject.put("source", ERROR_SOURCE_HEARTBEAT);
            errorObject.put("error_id", errorObject.get("message") + "|" + errorObject.get("details"));

            _channel.trigger(new ApiEvent("api_track_internal_error", errorObject));

            Map<String, Object> clockData = new HashMap<>();
            clockData.put("reset", true);
            _channel.trigger(new ClockEvent("CLOCK_TRACKING_DISABLE", clockData));

            // Drop all pending work but keep the queue's suspended state.
            Boolean wasSuspended = _workQueue.isSuspended();
            _workQueue.destroy();
            // Replacing the queue discards its commands, and the new queue gets the old suspended
            // state.
            _workQueue = new CommandQueue(wasSuspended);

            // Listeners receive the same map, which now also holds source and error_id.
            _trigger("error", e.getData());

            return null;
        }
    };

    /**
     * Re-emits the channel's VIDEO_UNLOADED as a plugin event with no data.
     */
    private ICallback _onVideoUnloaded = new ICallback() {
        @Override
        public Object call(Object o) {
            _trigger(VIDEO_UNLOADED, null);
            return null;
        }
    };

    /**
     * If the state plugin reports an error, all queued commands are cancelled, and the queue stays
     * suspended and the plugin uninitialized. Otherwise the queue resumes and listeners hear
     * initialized; _isInitialized is set only after that trigger returns.
     */
    private ICallback _completeInitialization = new ICallback() {
        @Override
        public Object call(Object o) {
            ErrorInfo hasError = (ErrorInfo) _pluginManager.request("state", "error_info");
            if (hasError != null) {
                Logger.warn(this, "#_onSCPluginInitialized() > Unable to track: in ERROR state.");
                _workQueue.cancelAllCommands();
            } else {
                _workQueue.resume();
                _trigger("initialized", null);
                _isInitialized = true;
            }
            return null;
        }
    };

    /**
     * All three are built on the same channel and are destroyed in _teardown.
     */
    private void _initSubmodules() {
        _context = new Context(_channel);
        _clock = new Clock(_channel);
        _network = new Network(_channel, new QueryStringSerializer());
    }

    /**
     * Logs a warning for each command refused while configure has not run.
     */
    private Boolean _canTrack() {
        if (!_isConfigured) Logger.warn(this, "_canTrack() > Unable to track! Is configured: " + _isConfigured);
        return _isConfigured;
    }

    /**
     * The check runs when the command executes, not when it is queued. An event queued before
     * configure is sent if configure runs before the queue gets to it, and is dropped otherwise.
     */
    private void _enqueueEvent(Event e) {
        Logger.debug(this, "#_enqueueEvent() : " + e.getType());

        _workQueue.addCommand(new Command(new ICallback() {
            @Override
            public Object call(Object data) {
                if (_canTrack()) {
                    _channel.trigger((Event) data);
                }
                return null;
            }
        }, e));
    }

    /**
     * Starting paused means only an explicit play can unblock api_play.
     */
    private void _resetInternalState() {
        _isTrackingSessionActive = false;
        _isPaused = true;
        _isSeeking = false;
        _isBuffering = false;
    }

    /**
     * Called after play, ad start, ad complete, buffer complete and seek complete. Paused, seeking
     * and buffering must all be false for api_play to be queued.
     */
    private void _resumePlaybackIfPossible() {
        if (!_isPaused && !_isSeeking && !_isBuffering) {
            _enqueueEvent(new ApiEvent("api_play"));
        }
    }
}
