/*
 * Both timers share one fixed-rate java.util.Timer thread, which starts on the first enable and
 * runs until destroy. Channel events switch each timer on or off and may zero its count, and the
 * network's check-status result replaces the intervals. Each second the thread counts, and when a
 * count reaches its interval it triggers that timer's tick event on the channel. All of this state
 * is guarded by the Clock's lock.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.clock;

import com.adobe.primetime.core.Logger;
import com.adobe.primetime.core.radio.Channel;
import com.adobe.primetime.core.radio.Event;
import com.adobe.primetime.core.radio.ICallback;
import com.adobe.primetime.va.plugins.heartbeat.engine.event.ClockEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The engine's two timers: the tracking timer, whose ticks make the heartbeat calls while the
 * video plays, and the check-status timer, whose ticks fetch the server settings. Both count whole
 * seconds on one timer thread. Disabling a timer keeps the seconds it has counted unless the
 * event asks for a reset, so a pause and play keeps the tracking beat. The intervals come from the
 * settings the network fetched; until then the defaults hold.
 */
public class Clock {

	private static final long DEFAULT_TRACKING_INTERVAL = 10;
	private static final long DEFAULT_CHECK_STATUS_INTERVAL = 60;

	private static final class TimerState {
		final String tickEvent;
		long interval;
		/**
		 * Seconds counted since the last tick; the count survives a disable and re-enable unless
		 * it is reset.
		 */
		long elapsed = 0;
		boolean enabled = false;

		TimerState(String tickEvent, long interval) {
			this.tickEvent = tickEvent;
			this.interval = interval;
		}
	}

	private final Channel _channel;
	private final TimerState _tracking = new TimerState(ClockEvent.CLOCK_TRACKING_TICK, DEFAULT_TRACKING_INTERVAL);
	private final TimerState _checkStatus = new TimerState(ClockEvent.CLOCK_CHECK_STATUS_TICK, DEFAULT_CHECK_STATUS_INTERVAL);
	private Timer _timer;
	private boolean _isDestroyed = false;

	public Clock(Channel channel) {
		_channel = channel;
		Logger.enableLogging(this);

		_channel.on(ClockEvent.CLOCK_TRACKING_ENABLE, _enabler(_tracking, true), this);
		_channel.on(ClockEvent.CLOCK_TRACKING_DISABLE, _enabler(_tracking, false), this);
		_channel.on(ClockEvent.CLOCK_CHECK_STATUS_ENABLE, _enabler(_checkStatus, true), this);
		_channel.on(ClockEvent.CLOCK_CHECK_STATUS_DISABLE, _enabler(_checkStatus, false), this);
		_channel.on("network_check_status_complete", _onCheckStatusComplete, this);

		_channel.reply("tracking_timer_interval", new ICallback() {
			@Override
			public Object call(Object o) {
				synchronized (Clock.this) {
					// Answers requests with the tracking interval as it stands now, in seconds.
					return _tracking.interval;
				}
			}
		});
	}

	public void destroy() {
		synchronized (this) {
			_isDestroyed = true;
			// The lock is released before off is called, so the channel's lock is never taken
			// while the clock's lock is held.
			if (_timer != null) {
				_timer.cancel();
			}
		}
		_channel.off(null, null, this);
	}

	private ICallback _enabler(final TimerState state, final boolean enable) {
		return new ICallback() {
			@Override
			public Object call(Object o) {
				Map<?, ?> data = (Map<?, ?>) ((Event) o).getData();
				// Only a Boolean true under "reset" zeroes the count; missing data or any other
				// value keeps it.
				boolean reset = data != null && Boolean.TRUE.equals(data.get("reset"));
				synchronized (Clock.this) {
					Logger.debug(this, "#" + state.tickEvent + " " + (enable ? "enabled" : "disabled") + (reset ? " with reset" : ""));
					state.enabled = enable;
					if (reset) {
						state.elapsed = 0;
					}
					if (enable) {
						// Only the first enable creates the thread; later enables find it already
						// running.
						_startTimer();
					}
				}
				return null;
			}
		};
	}

	private final ICallback _onCheckStatusComplete = new ICallback() {
		@Override
		public Object call(Object o) {
			Map<?, ?> data = (Map<?, ?>) ((Event) o).getData();
			synchronized (Clock.this) {
				// For example, an interval changed from 10 to 5 while 8 seconds are counted fires
				// on the very next tick, since 9 >= 5.
				_tracking.interval = _positive(data.get("tracking_interval"), _tracking.interval);
				_checkStatus.interval = _positive(data.get("check_status_interval"), _checkStatus.interval);
			}
			return null;
		}
	};

	private static long _positive(Object value, long fallback) {
		// Only a positive Long is taken: 5L gives 5, while 0L, an Integer or a String keeps the
		// previous interval.
		return value instanceof Long && (Long) value > 0 ? (Long) value : fallback;
	}

	private void _startTimer() {
		// Callers hold the clock's lock.
		if (_timer != null || _isDestroyed) {
			return;
		}
		_timer = new Timer("HeartbeatClock", true);
		_timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				_tick(_tracking);
				_tick(_checkStatus);
			}
		}, 1000, 1000);
	}

	private void _tick(TimerState state) {
		Long interval = null;
		synchronized (this) {
			if (_isDestroyed || !state.enabled) {
				return;
			}
			// With an interval of 10, the tenth enabled second reaches 10, fires with
			// timer_interval 10 and restarts at zero. A timer disabled at 7 fires 3 seconds after
			// it is re-enabled.
			if (++state.elapsed >= state.interval) {
				state.elapsed = 0;
				interval = state.interval;
			}
		}
		if (interval != null) {
			Map<String, Object> data = new HashMap<>();
			data.put("timer_interval", interval);
			// Fired outside the clock's lock. The enable handlers run inside the channel's lock
			// and then take the clock's, so holding the clock's lock here could deadlock against
			// them.
			_channel.trigger(new ClockEvent(state.tickEvent, data));
		}
	}
}
