/*
 * An api_config event must come first to set the servers, job id and quiet flag; until a tracking
 * server is known every send is dropped. Each context_data_available report is serialized on the
 * caller's thread and its URLs are queued. A check-status tick queues a settings request whose
 * answer is parsed on the network thread, which then triggers NETWORK_CHECK_STATUS_COMPLETE on the
 * channel from that thread.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.network;

import com.adobe.primetime.core.Logger;
import com.adobe.primetime.core.radio.Channel;
import com.adobe.primetime.core.radio.Event;
import com.adobe.primetime.core.radio.ICallback;
import com.adobe.primetime.va.plugins.heartbeat.engine.event.ClockEvent;
import com.adobe.primetime.va.plugins.heartbeat.engine.event.NetworkEvent;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.report.Report;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.serialization.QueryStringSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends each report the context makes to the tracking server, one plain HTTP GET per report entry
 * ("http://<tracking server>/?__job_id=<job id>&<query string>"), and fetches the server settings
 * from the check-status server when the clock asks. Requests go out one at a time, in order, on the
 * network's own thread; in quiet mode nothing is sent. The settings answer is XML holding
 * tracking_interval and check_status_interval (seconds) and track_external_errors (1/0 or
 * true/false); an answer without all three leaves the settings as they are.
 */
public class Network {

	/**
	 * Applied to both connecting and reading, so a stalled server can hold the single network
	 * thread for up to ten seconds per stage before the next queued call goes.
	 */
	private static final int TIMEOUT_MS = 10000;

	private final Channel _channel;
	private final QueryStringSerializer _serializer;
	/**
	 * One thread keeps calls in the order they were queued; as a daemon it does not keep the
	 * process alive, so calls still queued at exit may never go.
	 */
	private final ExecutorService _executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HeartbeatNetwork");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Null until api_config arrives; while it is null, _send drops everything, check-status
	 * requests included.
	 */
	private String _trackingServer;
	private String _checkStatusServer;
	private String _jobId;
	private boolean _quietMode = false;

	public Network(Channel channel, QueryStringSerializer serializer) {
		_channel = channel;
		_serializer = serializer;
		Logger.enableLogging(this);

		_channel.on("api_config", _onApiConfig, this);
		_channel.on("context_data_available", _onContextDataAvailable, this);
		// Both check-status events fetch the settings in the same way.
		_channel.on(ClockEvent.CLOCK_CHECK_STATUS_TICK, _onCheckStatus, this);
		_channel.on(ClockEvent.CLOCK_CHECK_STATUS_GET_SETTINGS, _onCheckStatus, this);
	}

	/**
	 * Stops listening; calls already queued are still sent.
	 */
	public void destroy() {
		_channel.off(null, null, this);
		_executor.shutdown();
	}

	private final ICallback _onApiConfig = new ICallback() {
		@Override
		public Object call(Object o) {
			// The casts expect a map holding strings; quiet_mode counts only when it is the
			// Boolean true, so the string "true" leaves quiet mode off.
			Map<?, ?> info = (Map<?, ?>) ((Event) o).getData();
			_trackingServer = (String) info.get("tracking_server");
			_checkStatusServer = (String) info.get("check_status_server");
			_jobId = (String) info.get("job_id");
			_quietMode = Boolean.TRUE.equals(info.get("quiet_mode"));
			return null;
		}
	};

	private final ICallback _onContextDataAvailable = new ICallback() {
		@Override
		public Object call(Object o) {
			Report report = (Report) ((Map<?, ?>) ((Event) o).getData()).get("report");
			// Serialized now, while the context's data still is as the report saw it.
			for (String queryString : _serializer.serializeReport(report)) {
				final String url = _url(_trackingServer + "/", queryString);
				_send(url, null);
			}
			return null;
		}
	};

	private final ICallback _onCheckStatus = new ICallback() {
		@Override
		public Object call(Object o) {
			if (_checkStatusServer != null) {
				// The answer is handled on the network thread, so _onSettings and the event it
				// triggers run there, not on the caller's thread.
				_send(_url(_checkStatusServer, null), new ICallback() {
					@Override
					public Object call(Object response) {
						_onSettings((String) response);
						return null;
					}
				});
			}
			return null;
		}
	};

	private String _url(String server, String queryString) {
		StringBuilder url = new StringBuilder("http://").append(server);
		String separator = "?";
		if (_jobId != null) {
			url.append(separator).append("__job_id=").append(URLEncoder.encode(_jobId, StandardCharsets.UTF_8));
			separator = "&";
		}
		if (queryString != null) {
			url.append(separator).append(queryString);
		}
		return url.toString();
	}

	private void _send(final String url, final ICallback onResponse) {
		// This check covers check-status sends too: with no tracking server set, no settings are
		// fetched either.
		if (_quietMode || _trackingServer == null) {
			Logger.debug(this, "#_send() > Not sent (quiet mode or not configured): " + url);
			return;
		}
		try {
			_executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						String response = _get(url);
						if (onResponse != null) {
							onResponse.call(response);
						}
					} catch (IOException e) {
						Logger.warn(Network.this, "#_send() > Failed: " + url + " (" + e + ")");
					}
				}
			});
		} catch (RuntimeException e) {
			Logger.warn(this, "#_send() > Network destroyed, dropping " + url);
		}
	}

	private String _get(String url) throws IOException {
		Logger.debug(this, "#_get(" + url + ")");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int status = connection.getResponseCode();
			// Any status outside 200–299 counts as failure: 204 passes, while 301 or 404 throws.
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// Reads until the stream ends, collecting the whole body before decoding it as UTF-8.
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			connection.disconnect();
		}
	}

	private void _onSettings(String response) {
		String trackingInterval = _element(response, "tracking_interval");
		String checkStatusInterval = _element(response, "check_status_interval");
		String trackExternalErrors = _element(response, "track_external_errors");
		// All three elements must be present; with one missing the current settings stay and
		// nothing is triggered.
		if (trackingInterval == null || checkStatusInterval == null || trackExternalErrors == null) {
			Logger.warn(this, "#_onSettings() > Unusable settings; keeping the current ones.");
			return;
		}
		Map<String, Object> data = new HashMap<>();
		try {
			// Intervals must be whole numbers: "10" passes, while "10.5" keeps the current
			// settings.
			data.put("tracking_interval", Long.parseLong(trackingInterval));
			data.put("check_status_interval", Long.parseLong(checkStatusInterval));
		} catch (NumberFormatException e) {
			Logger.warn(this, "#_onSettings() > Unusable intervals; keeping the current ones.");
			return;
		}
		// Only "1" or "true" in any case turns it on; "yes" or "0" gives false.
		data.put("track_external_errors", trackExternalErrors.equals("1") || trackExternalErrors.equalsIgnoreCase("true"));
		_channel.trigger(new NetworkEvent(NetworkEvent.NETWORK_CHECK_STATUS_COMPLETE, data));
	}

	private static String _element(String xml, String name) {
		// Takes the first element of that name whose value has no whitespace or "<", allowing
		// whitespace around it: "<tracking_interval> 10 </tracking_interval>" gives "10", and an
		// empty element gives null.
		Matcher m = Pattern.compile("<" + name + ">\\s*([^<\\s]+)\\s*</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
