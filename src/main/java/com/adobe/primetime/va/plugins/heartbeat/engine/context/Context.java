/*
 * Turns player lifecycle notifications arriving on a shared Channel into timeline items and
 * analytics reports for one video tracking session at a time. Each registered callback checks the
 * session state and pulls fresh data from the channel by request key (video, ad, chapter and QoS
 * info). It then updates the shared asset, stream, QoS and session records, and either places an
 * item on the Timeline and History or builds a Report through ReporterHelper and broadcasts it as
 * "context_data_available". A video load must come first: it rebuilds all per-session state and
 * sets the active-session flag that most handlers need, while video complete closes the session to
 * further gated calls. Clock events switch the tracking timer on and off, and each tracking tick
 * turns the accumulated timeline into a report.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.context;

import com.adobe.primetime.core.InputDataSanitizer;
import com.adobe.primetime.core.Logger;
import com.adobe.primetime.core.radio.Channel;
import com.adobe.primetime.core.radio.Event;
import com.adobe.primetime.core.radio.ICallback;
import com.adobe.primetime.utils.MD5;
import com.adobe.primetime.va.AdBreakInfo;
import com.adobe.primetime.va.AdInfo;
import com.adobe.primetime.va.ChapterInfo;
import com.adobe.primetime.va.QoSInfo;
import com.adobe.primetime.va.Version;
import com.adobe.primetime.va.VideoInfo;
import com.adobe.primetime.va.plugins.heartbeat.engine.event.ClockEvent;
import com.adobe.primetime.va.plugins.heartbeat.engine.event.ContextEvent;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.AdDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.AdobeAnalyticsDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.AssetDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.ChapterDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.QoSDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.ServiceProviderDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.SessionDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.StreamDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.UserDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.report.Report;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.report.ReportEntry;

import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class Context {

	/**
	 * Event name used when the input sanitizer reports bad data through _onInvalidInputData.
	 */
	private static final String ERROR                 = "error";
	/**
	 * Error source value that is still tracked by _onApiTrackError when external error tracking
	 * has been switched off by a status check.
	 */
	private static final String ERROR_SOURCE_PLAYER   = "sourceErrorSDK";

	/**
	 * These three records are created once per Context and are not rebuilt in _resetInternalState,
	 * so values set by the config and load handlers carry over from one video load to the next.
	 */
	final  AdobeAnalyticsDao    _adobeAnalyticsData   = new AdobeAnalyticsDao();
	final  ServiceProviderDao   _serviceProviderData  = new ServiceProviderDao();
	final  UserDao              _userData             = new UserDao();

	/**
	 * Rebuilt on every video load, which also stores the freshly generated session id in it.
	 */
	SessionDao _sessionData;

	/**
	 * Replaced on every load and reset per asset: with the video id and stream type on load, and
	 * with the ad id and "ad" on ad start.
	 */
	Counters _counters = new Counters();

	/**
	 * Null until the first video load creates it; handlers that use it are gated by _checkCall,
	 * which only passes after a load has set the session flag.
	 */
	Timeline _timeline;

	/**
	 * Guards destroy so that repeated calls unregister only once.
	 */
	private Boolean _isDestroyed = false;

	/**
	 * Needed to validate external calls to make sure we don't talk to a dead Context.
	 */
	private Boolean _isTrackingSessionActive = false;
	/**
	 * Set by the video complete handler; _checkCall rejects gated handlers while it is true, and
	 * the next load clears it.
	 */
	private Boolean _isVideoComplete = false;

	/**
	 * Stream type captured at load, so the asset type can be put back to it after an ad ends or a
	 * seek leaves an ad.
	 */
	private String _videoAssetType;
	/**
	 * Id of what is playing now: the video id for main content, or the ad id while an ad is active
	 * or restored by a seek.
	 */
	private String _activeAssetId;

	private final ReporterHelper _reporterHelper;

	/**
	 * Per-session records, all rebuilt by _resetInternalState on each video load.
	 */
	private       History        _history;
	private       StreamDao      _streamData;
	private       AssetDao       _assetData;
	private       QoSDao         _qosData;

	/**
	 * Ad and chapter captured at seek start, so seek complete can restore them when the viewer
	 * lands back in the same pod position or chapter; cleared once a seek completes with valid
	 * input.
	 */
	private AdDao      _stashedAdData;
	private ChapterDao _stashedChapterData;


	/**
	 * Used three ways: to listen for events, to request current data by key, and to trigger clock
	 * and report events.
	 */
	private final Channel _channel;
	private final InputDataSanitizer _inputDataSanitizer;

	/**
	 * Starts true in the constructor and is replaced by whatever the network status check reports.
	 */
	private Boolean _trackExternalErrors;


	// -----------------------------------------------------------------------
	//
	// Constructor / Destructor.


	/**
	 * Simple constructor that just initializes the Context with the
	 * channel that the Context will use for communication and opens
	 * the event listeners so that the Context will react to the video
	 * player.
	 * @param {Channel} channel
	 *   The channel that the Context will use for communication.
	 */
	public Context(final Channel channel) {
		this._channel = channel;
		// ReporterHelper receives this Context, so the reports it builds are based on this
		// instance's state.
		this._reporterHelper = new ReporterHelper(this);
		this._trackExternalErrors = true;

		// Field initializers have already run before the constructor body, so the callback passed
		// here is assigned; every sanitizer rejection becomes an "error" event on the channel.
		this._inputDataSanitizer = new InputDataSanitizer(this._onInvalidInputData);

		// Registered last, after the sanitizer exists, because handlers may fire as soon as they
		// are on the channel.
		this._installEventListeners();
		Logger.enableLogging(this);
	}

	/**
	 * Allows the usage of the Context to end. This will clear out traces
	 * of the usage of the Context by unregistering the Context from any
	 * Channel events.
	 * @public
	 */
	public void destroy() {
		// A second destroy finds the flag already set and does nothing.
		if (!this._isDestroyed) {
			this._isDestroyed = true;

			Logger.debug(this, "#destroy()");
			this._uninstallEventListeners();
		}
	}


	// -----------------------------------------------------------------------
	//
	// Private Methods - event listeners.


	/**
	 * @private
	 */
	private void _installEventListeners() {
		// Each callback is registered with this Context as its owner, the same owner that
		// _uninstallEventListeners passes to off().
		this._channel.on("api_config",                this._onApiConfig,                this);
		this._channel.on("api_video_load",            this._onApiVideoLoad,             this);
		this._channel.on("api_video_unload",          this._onApiVideoUnload,           this);
		this._channel.on("api_video_start",           this._onApiVideoStart,            this);
		this._channel.on("api_video_complete",        this._onApiVideoComplete,         this);
		this._channel.on("api_ad_start",              this._onApiAdStart,               this);
		this._channel.on("api_ad_complete",           this._onApiAdComplete,            this);
		this._channel.on("api_play",                  this._onApiPlay,                  this);
		this._channel.on("api_pause",                 this._onApiPause,                 this);
		this._channel.on("api_buffer_start",          this._onApiBufferStart,           this);
		this._channel.on("api_seek_start",            this._onApiSeekStart,             this);
		this._channel.on("api_seek_complete",         this._onApiSeekComplete,          this);
		this._channel.on("api_chapter_start",         this._onApiChapterStart,          this);
		this._channel.on("api_chapter_complete",      this._onApiChapterComplete,       this);
		this._channel.on("api_bitrate_change",        this._onApiBitrateChange,         this);
		this._channel.on("api_track_error",           this._onApiTrackError,            this);
		this._channel.on("api_track_internal_error",  this._onApiTrackInternalError,    this);

		// Ticks come from the tracking clock that the start, play, pause and complete handlers
		// enable and disable.
		this._channel.on("CLOCK_TRACKING_TICK",       this._onClockTrackingTick,        this);

		// Carries the track_external_errors flag that decides which errors _onApiTrackError
		// reports.
		this._channel.on("network_check_status_complete", this._onNetworkCheckStatusComplete, this);
	}

	/**
	 * @private
	 */
	private void _uninstallEventListeners() {
		// Only the owner is given, matching the owner used for every on() call above.
		this._channel.off(null, null, this);
	}


	// -----------------------------------------------------------------------
	//
	// Private Methods.


	/**
	 * Clears out any internal state in preparation to track a new
	 * video asset.
	 * @private
	 */
	private void _resetInternalState() {
		Logger.debug(this, "#_resetInternalState()");
		// Cleared here and set again only at the end of the load handler, so gated handlers refuse
		// calls while the new session is being built.
		this._isTrackingSessionActive = false;
		this._isVideoComplete = false;

		this._videoAssetType = null;

		// Fresh instances for every per-session record; the analytics, service provider and user
		// records are deliberately outside this reset.
		this._counters = new Counters();
		this._history = new History();
		// The timeline is built with this Context, like ReporterHelper.
		this._timeline = new Timeline(this);
		this._streamData = new StreamDao();
		this._qosData = new QoSDao();
		this._sessionData = new SessionDao();
		this._assetData = new AssetDao();

		// Clearing the stash keeps a seek in a new video from restoring an ad or chapter from the
		// previous one.
		this._stashedAdData = null;
		this._stashedChapterData = null;
	}

	/**
	 * Generates session-id based on the current time and a random value.
	 * @private
	 * @return {String}
	 *   The generated session-id.
	 */
	private static String _generateSessionId() {
		// SecureRandom supplies the random part of the id.
		Random r = new SecureRandom();

		// Concatenates epoch milliseconds with a random integer in 0 to 999,999,999, without
		// padding; for example a time of 1000 and a random value of 42 give "100042".
		return "" + new Date().getTime() + r.nextInt(1000 * 1000 * 1000);
	}

	/**
	 * @param {TimelineItem} timelineItem
	 * @private
	 */
	private void _placeItemOnTimeline(final TimelineItem timelineItem) {
		// Items placed here go on both the Timeline and the History and are reported later by a
		// quantum report; items reported at once through createReportForItem only update History.
		Logger.debug(this, "#_placeItemOnTimeline(type=" + timelineItem.eventType + ")");
		this._timeline.addItem(timelineItem);
		this._history.updateWith(timelineItem);
	}

	/**
	 * @return {Double}
	 * @private
	 */
	private Double _getPlayhead() {
		// NaN is the "no playhead" sentinel that every caller tests before doing any work.
		Double playhead = Double.NaN;

		final VideoInfo videoInfo = (VideoInfo) this._channel.request("video_info");

		// Only a VideoInfo accepted by the sanitizer supplies the playhead; a rejected one leaves
		// NaN and has already raised an "error" event through the sanitizer callback.
		if (this._inputDataSanitizer.sanitizeVideoInfo(videoInfo)) {
			playhead = videoInfo.playhead;
		}

		return playhead;
	}

	/**
	 * @private
	 */
	private void _updateQoSInfo() {
		final QoSInfo qosInfo = (QoSInfo) this._channel.request("qos_info");

		// A missing QoS object or field falls back to zero, and a NaN fps also becomes 0.0; for
		// example bitrate 1500000.0 with a null fps stores 1500000 and 0.0. longValue truncates
		// any fraction.
		this._qosData.setBitrate((qosInfo != null && qosInfo.bitrate != null) ? qosInfo.bitrate.longValue() : 0L);
		this._qosData.setFps((qosInfo != null && qosInfo.fps != null && !qosInfo.fps.isNaN()) ? qosInfo.fps.doubleValue() : 0.0);
		this._qosData.setDroppedFrames((qosInfo != null && qosInfo.droppedFrames != null) ? qosInfo.droppedFrames.longValue() : 0L);
	}

	/**
	 * Checks the current state of the Context.
	 * @private
	 * @param {String} methodName
	 * @return {Boolean}
	 */
	private Boolean _checkCall(final String methodName) {
		// The no-session check comes first, so before any load the warning names the missing
		// session rather than completion.
		Boolean b;
		if (!this._isTrackingSessionActive) {
			Logger.warn(this, "#" + methodName + "() > No active tracking session.");
			b = false;
		}
		else if (this._isVideoComplete) {
			Logger.warn(this, "#" + methodName + "() > The video content already completed.");
			b = false;
		}
		else {
			b = true;
		}
		return b;
	}


	// -----------------------------------------------------------------------
	//
	// Event Handlers.


	/**
	 * @private
	 */
	private final ICallback _onApiConfig = new ICallback() {
		@Override
		public Object call(final Object param) {
			// The event data is only used for the debug log below; the values stored afterwards
			// come from channel requests.
			final Event e = (Event) param;
			final Map<String, Object> info = (Map<String, Object>) e.getData();
			Logger.debug(this, "#_onApiConfig(" +
				", tracking_server="         + info.get("tracking_server") +
				", check_status_server="     + info.get("check_status_server") +
				", job_id="                  + info.get("job_id") +
				", quietMode="               + info.get("quiet_mode") +
				")"
			);

			// Report suite and tracking server are requested from the channel each time a config
			// event arrives, overwriting earlier values.
			Context.this._adobeAnalyticsData.setReportSuiteId((String) Context.this._channel.request("rsid"));
			Context.this._adobeAnalyticsData.setTrackingServer((String) Context.this._channel.request("tracking_server"));

			final Boolean response = (Boolean) Context.this._channel.request("use_ssl");
			// SSL is stored as 1 or 0; a null response counts as 0.
			Context.this._adobeAnalyticsData.setSsl(response != null && response ? 1L : 0L);

			Context.this._serviceProviderData.setOvp((String) Context.this._channel.request("ovp"));
			Context.this._serviceProviderData.setSdk((String) Context.this._channel.request("sdk"));
			Context.this._serviceProviderData.setChannel((String) Context.this._channel.request("channel"));
			// Library version and API level come from Version rather than from the channel.
			Context.this._serviceProviderData.setLibVersion(Version.getVersion());
			Context.this._serviceProviderData.setApiLevel(Version.getApiLevel());

			// start clock
			Context.this._channel.trigger(new ClockEvent("CLOCK_CHECK_STATUS_ENABLE"));
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiVideoLoad = new ICallback() {
		@Override
		public Object call(final Object param) {
			// Reset first so every per-session record exists before the lines below fill it.
			Context.this._resetInternalState();

			// Visitor ids are refreshed on every load, although the user record itself is kept
			// across loads.
			Context.this._userData.setVisitorId((String) Context.this._channel.request("visitor_id"));
			Context.this._userData.setAnalyticsVisitorId((String) Context.this._channel.request("analytics_visitor_id"));
			Context.this._userData.setMarketingCloudVisitorId((String) Context.this._channel.request("marketing_cloud_visitor_id"));

			final VideoInfo videoInfo = (VideoInfo) Context.this._channel.request("video_info");
			Logger.debug(this, "#_onApiVideoLoad(" +
							"id="         + videoInfo.id +
							", length="   + videoInfo.length +
							", type="     + videoInfo.streamType +
							", playerName=" + videoInfo.playerName +
							")");

			// Main content is the active asset until an ad start or a seek into an ad changes it.
			Context.this._activeAssetId = videoInfo.id;
			Context.this._serviceProviderData.setPlayerName(videoInfo.playerName);

			Context.this._assetData.setVideoId(Context.this._activeAssetId);
			Context.this._assetData.setDuration(videoInfo.length);
			Context.this._assetData.setType(videoInfo.streamType);
			Context.this._assetData.setPublisher((String) Context.this._channel.request("publisher"));

			// The type is read back from the asset record, so later restores use exactly what was
			// stored.
			Context.this._videoAssetType = Context.this._assetData.getType();

			// The stream name falls back to the video id when the player gives no name.
			Context.this._streamData.setName(videoInfo.name != null ? videoInfo.name : videoInfo.id) ;
			Context.this._sessionData.setSessionId(_generateSessionId());

			// Counters start over for the new video, keyed by its id and stream type.
			Context.this._counters.resetCounters(Context.this._activeAssetId, Context.this._videoAssetType);

			Context.this._updateQoSInfo();

			// The load item sits at playhead 0.0 and goes into History only, not onto the
			// Timeline, because it is reported immediately below.
			TimelineItem loadItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "load", 0.0);
			loadItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(loadItem);
			Context.this._history.updateWith(loadItem);

			// The tracking interval is requested from the channel and passed to ReporterHelper for
			// this one-off report.
			final Long trackingInterval = (Long) Context.this._channel.request("tracking_timer_interval");
			final Report report = Context.this._reporterHelper.createReportForItem(loadItem, trackingInterval);

			Map<String, Object> eventData = new HashMap<String, Object>();
			eventData.put("report", report);
			Context.this._channel.trigger(new ContextEvent("context_data_available", eventData));

			// Set only after the load report is triggered, so gated handlers reached while that
			// report is dispatched still see no active session.
			Context.this._isTrackingSessionActive = true;
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiVideoUnload = new ICallback() {
		@Override
		public Object call(final Object param) {
			// Checks only the session flag, not _checkCall, so an unload is still reported after
			// the video has completed.
			if (!Context.this._isTrackingSessionActive) {
				Logger.warn(this, "#_onApiVideoUnload() > No active tracking session.");
			}
			else {
				Logger.debug(this, "#_onApiVideoUnload()");

				final Long trackingInterval = (Long) Context.this._channel.request("tracking_timer_interval");
				// Like load, the unload item sits at 0.0, is recorded in History only and is
				// reported at once.
				TimelineItem unloadItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "unload", 0.0);
				unloadItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(unloadItem);
				Context.this._history.updateWith(unloadItem);

				final Report report = Context.this._reporterHelper.createReportForItem(unloadItem, trackingInterval);

				Map<String, Object> eventData = new HashMap<String, Object>();
				eventData.put("report", report);
				Context.this._channel.trigger(new ContextEvent("context_data_available", eventData));

				// Ends the session; every gated handler and later unloads are refused until the
				// next load.
				Context.this._isTrackingSessionActive = false;
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiVideoStart = new ICallback() {
		@Override
		public Object call(final Object param) {
			// Passes only between a load and a completion.
			if (Context.this._checkCall("_onApiVideoStart")) {
				Logger.debug(this, "#_onApiVideoStart()");

				final Double playhead = Context.this._getPlayhead();
				// Without a valid playhead the start is dropped entirely, including the clock
				// enable.
				if (playhead != null && !playhead.isNaN()) {
					Map<String, Object> eventData = new HashMap<String, Object>();
					// The reset flag goes with the clock enable request on start, unlike the plain
					// enable sent on play.
					eventData.put("reset", true);

					Context.this._channel.trigger(new ClockEvent("CLOCK_TRACKING_ENABLE", eventData));

					// QoS values are refreshed just before the item is built from them, a pattern
					// every item-producing handler repeats.
					Context.this._updateQoSInfo();

					TimelineItem startItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "start", playhead);
					startItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(startItem);

					// Goes on the Timeline, so it is reported by the next tick or completion
					// quantum rather than right away.
					Context.this._placeItemOnTimeline(startItem);
				}
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiVideoComplete = new ICallback() {
		@Override
		public Object call(final Object param) {
			if (Context.this._checkCall("_onApiVideoComplete")) {
				Logger.debug(this, "#_onApiVideoComplete()");

				// The complete item is positioned at the asset duration, not at the current
				// playhead.
				TimelineItem completeItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "complete", Context.this._assetData.getDuration());
				completeItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(completeItem);
				Context.this._placeItemOnTimeline(completeItem);

				// add pause item and report it
				final Long trackingInterval = (Long) Context.this._channel.request("tracking_timer_interval");

				// A pause at 0.0 follows completion so the Timeline ends in a paused state before
				// the final report.
				TimelineItem pauseItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "pause", 0.0);
				pauseItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(pauseItem);
				Context.this._placeItemOnTimeline(pauseItem);

				// report complete and pause
				Report report = Context.this._reporterHelper.createReportForQuantum(trackingInterval, true);

				Map<String, Object> eventData = new HashMap<String, Object>();
				eventData.put("report", report);
				Context.this._channel.trigger(new ContextEvent("context_data_available", eventData));

				Map<String, Object> timerEventData = new HashMap<String, Object>();
				timerEventData.put("reset", true);
				// The clock is stopped with its reset flag, matching the reset sent on video
				// start.
				Context.this._channel.trigger(new ClockEvent("CLOCK_TRACKING_DISABLE", timerEventData));

				// Set last; after this only unload and external error tracking still act, while
				// gated handlers log a warning.
				Context.this._isVideoComplete = true;
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiPlay = new ICallback() {
		@Override
		public Object call(final Object param) {
			if (Context.this._checkCall("_onApiPlay")) {
				Logger.debug(this, "#_onApiPlay()");

				final Double playhead = Context.this._getPlayhead();
				if (playhead != null && !playhead.isNaN()) {
					// Resumes the tracking clock without the reset flag used on video start.
					Context.this._channel.trigger(new ClockEvent("CLOCK_TRACKING_ENABLE"));

					Context.this._updateQoSInfo();

					// Uses whatever asset state is current, so a play during an ad is attributed
					// to the ad.
					TimelineItem playItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "play", playhead);
					playItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(playItem);

					Context.this._placeItemOnTimeline(playItem);
				}
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiPause = new ICallback() {
		@Override
		public Object call(final Object param) {
			if (Context.this._checkCall("_onApiPause")) {
				Logger.debug(this, "#_onApiPause()");

				final Double playhead = Context.this._getPlayhead();
				if (playhead != null && !playhead.isNaN()) {
					Context.this._updateQoSInfo();

					// The pause item is placed before the clock is stopped, so the next quantum
					// report covers the time up to this pause.
					TimelineItem pauseItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "pause", playhead);
					pauseItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(pauseItem);
					Context.this._placeItemOnTimeline(pauseItem);

					// Stops tracking ticks until a later play or start enables the clock again.
					Context.this._channel.trigger(new ClockEvent("CLOCK_TRACKING_DISABLE"));
				}
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiBufferStart = new ICallback() {
		@Override
		public Object call(final Object param) {
			if (Context.this._checkCall("_onApiBufferStart")) {
				Logger.debug(this, "#_onApiBufferStart()");

				final Double playhead = Context.this._getPlayhead();
				if (playhead != null && !playhead.isNaN()) {
					// Buffering changes no clock state; it only records a buffer item at the
					// current playhead.
					Context.this._updateQoSInfo();

					TimelineItem bufferStartItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "buffer", playhead);
					bufferStartItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(bufferStartItem);
					Context.this._placeItemOnTimeline(bufferStartItem);
				}
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiSeekStart = new ICallback() {
		@Override
		public Object call(final Object param) {
			if (Context.this._checkCall("_onApiSeekStart")) {
				Logger.debug(this, "#_onApiSeekStart()");

				// Make sure we capture any current ad or chapter information,
				// in case its the same content the viewer seeks back into.
				Context.this._stashedAdData = Context.this._assetData.getAdData();
				Context.this._stashedChapterData = Context.this._assetData.getChapterData();

				// While seeking, the asset is reset to main content: ad cleared, type restored,
				// active id back to the video id and chapter cleared; no timeline item is added.
				Context.this._assetData.setAdData(null);
				Context.this._assetData.setType(Context.this._videoAssetType);
				Context.this._activeAssetId = Context.this._assetData.getVideoId();
				Context.this._assetData.setChapterData(null);
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiSeekComplete = new ICallback() {
		@Override
		public Object call(final Object param) {
			if (Context.this._checkCall("_onApiSeekComplete")) {
				// Ad break, ad and chapter info are requested and sanitized in turn with the flag
				// set to true, unlike the ad and chapter start handlers; any rejection stops here
				// and leaves the stash untouched.
				final AdBreakInfo adBreakInfo = (AdBreakInfo) Context.this._channel.request("ad_break_info");

				if (Context.this._inputDataSanitizer.sanitizeAdBreakInfo(adBreakInfo, true)) {
					final AdInfo adInfo = (AdInfo) Context.this._channel.request("ad_info");

					if (Context.this._inputDataSanitizer.sanitizeAdInfo(adInfo, true)) {
						final ChapterInfo chapterInfo = (ChapterInfo) Context.this._channel.request("chapter_info");

						if (Context.this._inputDataSanitizer.sanitizeChapterInfo(chapterInfo, true)) {
							String podId;

							// Both ad break and ad info must be present to treat the landing point
							// as inside an ad; otherwise the else branch returns to main content.
							if (adBreakInfo != null && adInfo != null) {

								// Same pod id format as ad start, the hashed video id plus "_"
								// plus the break position, so a break at position 2 gives
								// "<hash>_2" and can match the stashed ad.
								podId = MD5.hash(Context.this._assetData.getVideoId()) + "_" + adBreakInfo.position;

								// The stashed ad is restored only when both the pod id and the
								// position within the pod match; the position was stored as a
								// string, so it is parsed back in base 10, and for example "1"
								// matches an ad position of 1.
								if (Context.this._stashedAdData != null &&
									Context.this._stashedAdData.getPodId().equals(podId) &&
									Long.parseLong(Context.this._stashedAdData.getPodPosition(), 10) == adInfo.position.longValue()) {

									// Restoring keeps the original ad id and ad session id instead
									// of generating new ones.
									Context.this._assetData.setAdData(Context.this._stashedAdData);
									Context.this._activeAssetId = Context.this._stashedAdData.getAdId();
								}
								else if (Context.this._assetData.getAdData() == null) {

									Context.this._activeAssetId = adInfo.id;

									final AdDao adData = new AdDao();
									adData.setAdId(Context.this._activeAssetId);
									adData.setLength(adInfo.length);
									adData.setResolver(adBreakInfo.playerName);
									adData.setCpm(adInfo.cpm);
									adData.setPodId(podId);
									adData.setPodSecond(adBreakInfo.startTime);
									adData.setPodPosition(adInfo.position + "");
									adData.setSid(_generateSessionId());

									Context.this._assetData.setAdData(adData);
								}
								// Both ad paths end with the asset typed as "ad".
								Context.this._assetData.setType("ad");
							}
							else {
								Context.this._assetData.setAdData(null);
								Context.this._assetData.setType(Context.this._videoAssetType);
								Context.this._activeAssetId = Context.this._assetData.getVideoId();
							}

							// A chapter present at the landing point is either restored from the
							// stash or built fresh; only the position is compared, not the chapter
							// id.
							if (chapterInfo != null) {
								if (Context.this._stashedChapterData != null &&
									chapterInfo.position.longValue() == Context.this._stashedChapterData.getPosition()) {

									Context.this._assetData.setChapterData(Context.this._stashedChapterData);
								}
								else if (Context.this._assetData.getChapterData() == null) {
									final ChapterDao chapterData = new ChapterDao();
									chapterData.setId(MD5.hash(Context.this._assetData.getVideoId()) + "_" + chapterInfo.position);
									chapterData.setName(chapterInfo.name);
									chapterData.setLength(chapterInfo.length);
									chapterData.setPosition(chapterInfo.position);
									chapterData.setOffset(chapterInfo.startTime);
									chapterData.setSid(_generateSessionId());

									Context.this._assetData.setChapterData(chapterData);
								}
							}
							else {
								// No chapter at the landing point means the asset leaves any
								// chapter.
								Context.this._assetData.setChapterData(null);
							}

							// The stash is consumed only after all three inputs passed the
							// sanitizer, so a seek complete with rejected input keeps it for a
							// later attempt.
							Context.this._stashedAdData = null;
							Context.this._stashedChapterData = null;
						}
					}
				}
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiAdStart = new ICallback() {
		@Override
		public Object call(final Object param) {
			if (Context.this._checkCall("_onApiAdStart")) {
				final AdBreakInfo adBreakInfo = (AdBreakInfo) Context.this._channel.request("ad_break_info");

				// Sanitized with the flag set to false, unlike the seek-complete path.
				if (Context.this._inputDataSanitizer.sanitizeAdBreakInfo(adBreakInfo, false)) {
					final VideoInfo videoInfo = (VideoInfo) Context.this._channel.request("video_info");

					if (Context.this._inputDataSanitizer.sanitizeVideoInfo(videoInfo)) {
						// A missing break start time is filled in from the current playhead and
						// written back into the AdBreakInfo object; for example NaN with a
						// playhead of 30.5 stores a pod second of 30.5.
						if (adBreakInfo.startTime.isNaN()) {
							adBreakInfo.startTime = videoInfo.playhead;
						}

						final AdInfo adInfo = (AdInfo) Context.this._channel.request("ad_info");

						if (Context.this._inputDataSanitizer.sanitizeAdInfo(adInfo, false)) {
							Logger.debug(this, "#_onApiAdStart(" +
												"id="          + adInfo.id +
												", length="     + adInfo.length +
												", player_name=" + adBreakInfo.playerName +
												", parent_name=" + Context.this._assetData.getVideoId() +
												", pod_pos="     + adInfo.position +
												", pod_offset="  + adBreakInfo.startTime +
												", cpm="         + adInfo.cpm +
												")"
							);

							// The ad becomes the active asset and replaces any ad data already on
							// the asset.
							Context.this._activeAssetId = adInfo.id;

							final AdDao adData = new AdDao();
							adData.setAdId(Context.this._activeAssetId);
							adData.setLength(adInfo.length);
							adData.setResolver(adBreakInfo.playerName);
							adData.setCpm(adInfo.cpm);
							// The pod id uses the same format as seek complete, so a later seek
							// back into this pod can restore the ad.
							adData.setPodId(MD5.hash(Context.this._assetData.getVideoId()) + "_" + adBreakInfo.position);
							adData.setPodSecond(adBreakInfo.startTime);
							// The position within the pod is stored as a string and parsed back
							// when seek complete compares it.
							adData.setPodPosition(adInfo.position + "");
							// Each ad gets its own session id, separate from the video session id.
							adData.setSid(_generateSessionId());

							Context.this._assetData.setAdData(adData);
							Context.this._assetData.setType("ad");

							// Counters restart for the ad, keyed by its id and the "ad" type.
							Context.this._counters.resetCounters(Context.this._activeAssetId, "ad");

							Context.this._updateQoSInfo();

							// The ad start item is placed at the content playhead; the clock state
							// is left as it was.
							TimelineItem startItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "start", videoInfo.playhead);
							startItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(startItem);
							Context.this._placeItemOnTimeline(startItem);
						}
					}
				}
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiAdComplete = new ICallback() {
		@Override
		public Object call(final Object param) {
			if (Context.this._checkCall("_onApiAdComplete")) {
				Logger.debug(this, "#_onApiAdComplete()");

				// Only acts while the asset is typed "ad"; otherwise a warning is logged and
				// nothing changes.
				if (Context.this._assetData.getType().equals("ad")) {
					final Double playhead = Context.this._getPlayhead();

					if (!playhead.isNaN()) {
						Context.this._updateQoSInfo();

						// Play and complete are placed at the same playhead while the asset still
						// carries the ad data.
						TimelineItem playItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "play", playhead);
						playItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(playItem);
						Context.this._placeItemOnTimeline(playItem);

						TimelineItem completeItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "complete", playhead);
						completeItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(completeItem);
						Context.this._placeItemOnTimeline(completeItem);

						// Only after both items are placed does the asset return to main content,
						// restoring the type and active id.
						Context.this._assetData.setAdData(null);
						Context.this._assetData.setType(Context.this._videoAssetType);
						Context.this._activeAssetId = Context.this._assetData.getVideoId();
					}
				}
				else {
					Logger.warn(this, "#_onApiAdComplete() > Ignoring the ad complete event, because we are no longer in an ad.");
				}
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiChapterStart = new ICallback() {
		@Override
		public Object call(final Object param) {
			if (Context.this._checkCall("_onApiChapterStart")) {

				final ChapterInfo chapterInfo = (ChapterInfo) Context.this._channel.request("chapter_info");

				// Rejected chapter info aborts the start, and the sanitizer raises an "error"
				// event.
				if (Context.this._inputDataSanitizer.sanitizeChapterInfo(chapterInfo, false)) {
					Logger.debug(this, "#_onApiChapterStart(name=" + chapterInfo.name + ", length=" + chapterInfo.length + ", position=" + chapterInfo.position + ", chapter_offset=" + chapterInfo.startTime + ")");

					final Double playhead = Context.this._getPlayhead();

					if (playhead != null && !playhead.isNaN()) {
						final ChapterDao chapterData = new ChapterDao();
						// The chapter id is the hashed video id plus "_" plus the position, so a
						// chapter at position 3 gives "<hash>_3".
						chapterData.setId(MD5.hash(Context.this._assetData.getVideoId()) + "_" + chapterInfo.position);
						chapterData.setName(chapterInfo.name);
						chapterData.setLength(chapterInfo.length);
						chapterData.setPosition(chapterInfo.position);
						chapterData.setOffset(chapterInfo.startTime);
						chapterData.setSid(_generateSessionId());

						// Set before the play item below is built, so that item is built with the
						// new chapter.
						Context.this._assetData.setChapterData(chapterData);

						Context.this._updateQoSInfo();

						// If we were not paused, report the play of the parent video
						if (Context.this._timeline.getLast().eventType.equals("play")) {
							// Reuses the last event type, which the check above has shown to be
							// "play".
							TimelineItem item = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, Context.this._timeline.getLast().eventType, playhead);
							item.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(item);
							Context.this._placeItemOnTimeline(item);
						}

						final Long trackingInterval = (Long) Context.this._channel.request("tracking_timer_interval");

						// A separate AssetDao built from the current one, with the ad removed and
						// the video type restored, so the chapter event is described as main
						// content even during an ad.
						final AssetDao noAdInfoAssetData = new AssetDao(Context.this._assetData);
						noAdInfoAssetData.setAdData(null);
						noAdInfoAssetData.setType(Context.this._videoAssetType);

						final TimelineItem startChapterItem = new TimelineItem(noAdInfoAssetData, Context.this._streamData, Context.this._qosData, "chapter_start", playhead);
						startChapterItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(startChapterItem);
						// History only; chapter start is reported immediately instead of waiting
						// for a quantum.
						Context.this._history.updateWith(startChapterItem);

						final Report report = Context.this._reporterHelper.createReportForItem(startChapterItem, trackingInterval);

						final Map<String, Object> eventData = new HashMap<String, Object>();
						eventData.put("report", report);
						Context.this._channel.trigger(new ContextEvent("context_data_available", eventData));
					}

				}
			}

			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiChapterComplete = new ICallback() {
		@Override
		public Object call(final Object param) {
			if (Context.this._checkCall("_onApiChapterComplete")) {
				Logger.debug(this, "#_onApiChapterComplete()");

				// A chapter complete without an active chapter is ignored with a warning.
				if (Context.this._assetData.getChapterData() == null) {
					Logger.warn(this, "#_onApiChapterComplete() > Ignoring the chapter complete event, because we are no longer in a chapter.");
				}
				else {
					final Double playhead = Context.this._getPlayhead();

					if (playhead != null && !playhead.isNaN()) {
						final Long trackingInterval = (Long) Context.this._channel.request("tracking_timer_interval");

						// Same ad-stripped asset as chapter start, so the chapter end is described
						// as main content.
						final AssetDao noAdInfoAssetData = new AssetDao(Context.this._assetData);
						noAdInfoAssetData.setAdData(null);
						noAdInfoAssetData.setType(Context.this._videoAssetType);

						Context.this._updateQoSInfo();

						final TimelineItem completeChapterItem = new TimelineItem(noAdInfoAssetData, Context.this._streamData, Context.this._qosData, "chapter_complete", playhead);
						completeChapterItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(completeChapterItem);
						// Recorded in History and reported at once, like chapter start.
						Context.this._history.updateWith(completeChapterItem);

						final Report report = Context.this._reporterHelper.createReportForItem(completeChapterItem, trackingInterval);

						final Map<String, Object> eventData = new HashMap<String, Object>();
						eventData.put("report", report);
						Context.this._channel.trigger(new ContextEvent("context_data_available", eventData));

						// The chapter is cleared only after the chapter_complete report is built,
						// so the play item placed next carries no chapter.
						Context.this._assetData.setChapterData(null);

						// If we were not paused, report the play of the parent video
						if (Context.this._timeline.getLast().eventType.equals("play")) {
							TimelineItem item = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, Context.this._timeline.getLast().eventType, playhead);
							item.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(item);
							Context.this._placeItemOnTimeline(item);
						}
					}
				}
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiBitrateChange = new ICallback() {
		@Override
		public Object call(final Object param) {
			if (Context.this._checkCall("_onApiBitrateChange")) {
				Logger.debug(this, "#_onApiBitrateChange()");

				final Double playhead = Context.this._getPlayhead();

				if (playhead != null && !playhead.isNaN()) {
					// A bitrate change is reported at once rather than on the Timeline, carrying
					// the freshly read QoS values.
					final Long trackingInterval = (Long) Context.this._channel.request("tracking_timer_interval");

					Context.this._updateQoSInfo();

					final TimelineItem bitrateChangeItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "bitrate_change", playhead);
					bitrateChangeItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(bitrateChangeItem);
					// History only, so the change does not enter the next quantum report.
					Context.this._history.updateWith(bitrateChangeItem);

					final Report report = Context.this._reporterHelper.createReportForItem(bitrateChangeItem, trackingInterval);

					final Map<String, Object> eventData = new HashMap<String, Object>();
					eventData.put("report", report);
					Context.this._channel.trigger(new ContextEvent("context_data_available", eventData));
				}
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiTrackError = new ICallback() {
		@Override
		public Object call(final Object param) {
			final Event e = (Event) param;
			final Map<String, Object> info = (Map<String, Object>) e.getData();

			// Checks only the session flag, so errors are still tracked after video completion,
			// but not before a load or after an unload.
			if (!Context.this._isTrackingSessionActive) {
				Logger.warn(this, "#_onApiTrackError() > No active tracking session.");
			}
			else {
				final Double playhead = Context.this._getPlayhead();

				if (playhead != null && !playhead.isNaN()) {
					Logger.debug(this, "#_onApiTrackError(" +
						"source="   + info.get("source") +
						", err_id=" + info.get("error_id") +
						")"
					);

					// External errors are reported only while external tracking is enabled; errors
					// from the player SDK source are reported either way.
					if (Context.this._trackExternalErrors || info.get("source").equals(ERROR_SOURCE_PLAYER)) {
						final Long trackingInterval = (Long) Context.this._channel.request("tracking_timer_interval");

						Context.this._updateQoSInfo();

						final TimelineItem errorItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "error", playhead);
						errorItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(errorItem);
						Context.this._history.updateWith(errorItem);

						final Report report = Context.this._reporterHelper.createReportForItem(errorItem, trackingInterval);

						// The first entry of the report is the error event, which receives the
						// error id and source from the event data.
						final ReportEntry reportEntry = (ReportEntry) report.getReportEntries().get(0);
						reportEntry.eventData.setId((String) info.get("error_id"));
						reportEntry.eventData.setSource((String) info.get("source"));

						final Map<String, Object> eventData = new HashMap<String, Object>();
						eventData.put("report", report);
						Context.this._channel.trigger(new ContextEvent("context_data_available", eventData));
					}
				}
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onApiTrackInternalError = new ICallback() {

		@Override
		public Object call(final Object param) {
			final Event e = (Event) param;
			final Map<String, Object> info = (Map<String, Object>) e.getData();

			Logger.debug(this, "#_onApiTrackInternalError(" +
				"source="   + info.get("source") +
				", err_id=" + info.get("error_id") +
				")"
			);

			// Unlike the external error handler, there is no session or playhead check: the item
			// sits at 0.0, is not linked to a previous item and is not recorded in History.
			final TimelineItem errorItem = new TimelineItem(Context.this._assetData, Context.this._streamData, Context.this._qosData, "error", 0.0);

			final Long trackingInterval = (Long) Context.this._channel.request("tracking_timer_interval");

			final Report report = Context.this._reporterHelper.createReportForItem(errorItem, trackingInterval);

			final ReportEntry reportEntry = (ReportEntry) report.getReportEntries().get(0);
			reportEntry.eventData.setId((String) info.get("error_id"));
			reportEntry.eventData.setSource((String) info.get("source"));

			final Map<String, Object> eventData = new HashMap<String, Object>();
			eventData.put("report", report);
			Context.this._channel.trigger(new ContextEvent("context_data_available", eventData));
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onClockTrackingTick = new ICallback() {
		@Override
		public Object call(final Object param) {
			final Event e = (Event) param;
			final Map<String, Object> info = (Map<String, Object>) e.getData();

			if (Context.this._checkCall("_onClockTrackingTick")) {
				// The interval comes from the tick event data, not from a channel request as in
				// the other handlers.
				final Long trackingInterval = (Long) info.get("timer_interval");

				Logger.debug(this, "#_onClockTrackingTick(interval=" + trackingInterval + ")");

				final Double playhead = Context.this._getPlayhead();

				if (playhead != null && !playhead.isNaN()) {
					// Active items are described as main content, with the ad removed and the
					// video type restored.
					final AssetDao noAdInfoAssetData = new AssetDao(Context.this._assetData);
					noAdInfoAssetData.setAdData(null);
					noAdInfoAssetData.setType(Context.this._videoAssetType);

					Context.this._updateQoSInfo();

					final TimelineItem activeItem = new TimelineItem(noAdInfoAssetData, Context.this._streamData, Context.this._qosData, "active", playhead);
					activeItem.prevItemOfSameType = Context.this._history.getPreviousItemOfSameTypeWith(activeItem);

					Logger.debug(this, "#_onClockTrackingTick() > Adding the ACTIVE event on the time-line.");
					// Added through addActiveItem instead of addItem, and without
					// _placeItemOnTimeline, so History is updated separately below.
					Context.this._timeline.addActiveItem(activeItem);

					Context.this._history.updateWith(activeItem);

					// Reports the timeline accumulated since the previous quantum, with false
					// where completion passes true.
					Report report = Context.this._reporterHelper.createReportForQuantum(trackingInterval, false);

					final Map<String, Object> eventData = new HashMap<String, Object>();
					eventData.put("report", report);
					Context.this._channel.trigger(new ContextEvent("context_data_available", eventData));
				}
			}
			return null;
		}
	};

	/**
	 * @private
	 */
	private final ICallback _onNetworkCheckStatusComplete = new ICallback() {
		@Override
		public Object call(final Object param) {
			final Event e = (Event) param;
			final Map<String, Object> info = (Map<String, Object>) e.getData();

			// Overwrites the default set in the constructor; _onApiTrackError reads it on each
			// error.
			Context.this._trackExternalErrors = (Boolean) info.get("track_external_errors");

			Logger.debug(this, "#_onNetworkCheckStatusComplete(track_ext_err=" + Context.this._trackExternalErrors + ")");
			return null;
		}
	};

	/**
	 * Proxies invalid input data reported by the sanitizer
	 * @private
	 */
	private final ICallback _onInvalidInputData = new ICallback() {

		@Override
		public Object call(final Object param) {
			// Forwards the sanitizer's payload unchanged as the data of an "error" event.
			Context.this._channel.trigger(new Event(ERROR, param));
			return null;
		}
	};
}
