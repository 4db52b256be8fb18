/*
 * Setters keep the value and register it under the wire name; the copy constructor reads the
 * source's primitive fields through the setters, so a copy keeps its values when the source
 * changes later.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.dao;

/**
 * Bitrate, frame rate and dropped frames in the "qos" realm.
 */
public class QoSDao extends Dao {
	private static final String REALM = "qos";
	private long _bitrate;
	private double _fps;
	private long _droppedFrames;

	public QoSDao() {
		this(null);
	}

	public QoSDao(QoSDao other) {
		super(REALM);

		if (other != null) {
			// clone
			setBitrate(other._bitrate);
			setFps(other._fps);
			setDroppedFrames(other._droppedFrames);
		} else {
			// Primitives, so nothing is left out: a blank QoS is written as bitrate 0, fps 0.0 and
			// dropped frames 0.
			setBitrate(0);
			setFps(0);
			setDroppedFrames(0);
		}
	}

	public void setBitrate(long bitrate) {
		_bitrate = bitrate;
		setField("bitrate", _bitrate, null);
	}

	public void setFps(double fps) {
		_fps = fps;
		setField("fps", _fps, null);
	}

	public void setDroppedFrames(long droppedFrames) {
		_droppedFrames = droppedFrames;
		setField("dropped_frames", _droppedFrames, null);
	}
}
