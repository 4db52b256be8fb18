/*
 * Ad record whose typed fields are mirrored into the Dao field map under the "asset" realm. Each
 * setter stores the value in its own field and then writes it to the map under a key such as
 * "ad_id" or "pod_second". Getters and the map stay in step as long as state changes only through
 * the setters.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.dao;

public class AdDao extends Dao {
	private static final String REALM = "asset";
	private String _adId;
	private String _cpm;
	private double _length;
	private String _podId;
	private String _podPosition;
	private double _podSecond;
	private String _resolver;
	private String _sid;

	public AdDao() {
		this(null);
	}

	/**
	 * A null source gives blank strings and zero numbers, so every key is present in the map from
	 * the start. A non-null source is copied field by field through the setters into this object's
	 * own map, so later setter calls on either object do not change the other.
	 */
	public AdDao(AdDao other) {
		super(REALM);

		if (other != null) {
			// clone
			setCpm(other.getCpm());
			setAdId(other.getAdId());
			setSid(other.getSid());
			setResolver(other.getResolver());
			setPodId(other.getPodId());
			setPodPosition(other.getPodPosition());
			setPodSecond(other.getPodSecond());
			setLength(other.getLength());
		} else {
			// initialize with default/blank values
			setCpm("");
			setAdId("");
			setSid("");
			setResolver("");
			setPodId("");
			setPodPosition("");
			setPodSecond(0);
			setLength(0);
		}
	}

	public String getCpm() {
		return _cpm;
	}

	public void setCpm(String cpm) {
		_cpm = cpm;
		// Passing a null hint leaves the value without any formatting hint, unlike the SHORT date
		// parts.
		setField("cpm", _cpm, null);
	}

	public String getAdId() {
		return _adId;
	}

	public void setAdId(String adId) {
		_adId = adId;
		setField("ad_id", _adId, null);
	}

	public String getSid() {
		return _sid;
	}

	public void setSid(String sid) {
		_sid = sid;
		setField("ad_sid", _sid, null);
	}

	public String getResolver() {
		return _resolver;
	}

	public void setResolver(String resolver) {
		_resolver = resolver;
		setField("resolver", _resolver, null);
	}

	public String getPodId() {
		return _podId;
	}

	public void setPodId(String podId) {
		_podId = podId;
		setField("pod_id", _podId, null);
	}

	public String getPodPosition() {
		return _podPosition;
	}

	public void setPodPosition(String podPosition) {
		_podPosition = podPosition;
		setField("pod_position", _podPosition, null);
	}

	public double getPodSecond() {
		return _podSecond;
	}

	public void setPodSecond(double podSecond) {
		_podSecond = podSecond;
		setField("pod_second", _podSecond, null);
	}

	public double getLength() {
		return _length;
	}

	public void setLength(double length) {
		_length = length;
		setField("length", _length, null);
	}
}
