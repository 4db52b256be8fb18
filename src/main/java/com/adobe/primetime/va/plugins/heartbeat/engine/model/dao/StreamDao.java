/*
 * Stream record holding a CDN and a name, mirrored into the map under the "stream" realm. A null
 * source gives blank strings; a non-null source is copied through the setters into this object's
 * own map.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.dao;

public class StreamDao extends Dao {
	private static final String REALM = "stream";
	private String _cdn;
	private String _name;

	public StreamDao() {
		this(null);
	}

	public StreamDao(StreamDao other) {
		super(REALM);

		if (other != null) {
			// clone
			setCdn(other.getCdn());
			setName(other.getName());
		} else {
			// initialize with default/blank values
			setCdn("");
			setName("");
		}
	}

	public String getCdn() {
		return _cdn;
	}

	public void setCdn(String cdn) {
		_cdn = cdn;
		setField("cdn", _cdn, null);
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
		setField("name", _name, null);
	}
}
