/*
 * Each setter stores the value and registers it under the wire name with no hint; the constructor
 * fills every field, so a new chapter is written complete with blanks and zeros.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.dao;

/**
 * Chapter fields in the "chapter" realm.
 */
public class ChapterDao extends Dao {
	private static final String REALM = "chapter";
	private String _id;
	private String _name;
	private Double _length;
	private Long _position;
	private Double _offset;
	private String _sid;

	public ChapterDao() {
		super(REALM);

		setId("");
		setName("");
		setLength(0.0);
		// A Long, written "l:chapter:position=0", while length and offset are Doubles written with
		// "d".
		setPosition(0L);
		setOffset(0.0);
		setSid("");
	}

	public void setId(String id) {
		_id = id;
		setField("id", _id, null);
	}

	public void setName(String name) {
		_name = name;
		setField("name", _name, null);
	}

	public void setLength(Double length) {
		_length = length;
		setField("length", _length, null);
	}

	public Long getPosition() {
		return _position;
	}

	public void setPosition(Long position) {
		_position = position;
		setField("position", _position, null);
	}

	public void setOffset(Double offset) {
		_offset = offset;
		setField("offset", _offset, null);
	}

	public void setSid(String sid) {
		_sid = sid;
		setField("sid", _sid, null);
	}
}
