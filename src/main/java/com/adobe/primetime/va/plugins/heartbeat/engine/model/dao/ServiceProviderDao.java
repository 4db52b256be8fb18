/*
 * Each setter keeps the value and registers it under a wire name with no hint; the constructor
 * fills every field with blanks or zero, so each one is written.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.dao;

/**
 * Who sends the calls, in the "sp" realm: video platform, SDK, channel, player name and this
 * library's version and API level.
 */
public class ServiceProviderDao extends Dao {
	private static final String REALM = "sp";
	private String _ovp;
	private String _sdk;
	private String _channel;
	private String _playerName;
	private String _libVersion;
	private Long _apiLevel;

	public ServiceProviderDao() {
		super(REALM);

		setOvp("");
		setSdk("");
		setChannel("");
		setPlayerName("");
		setLibVersion("");
		setApiLevel(0L);
	}

	public void setOvp(String ovp) {
		_ovp = ovp;
		setField("ovp", _ovp, null);
	}

	public void setSdk(String sdk) {
		_sdk = sdk;
		setField("sdk", _sdk, null);
	}

	public void setChannel(String channel) {
		_channel = channel;
		setField("channel", _channel, null);
	}

	public void setPlayerName(String playerName) {
		_playerName = playerName;
		setField("player_name", _playerName, null);
	}

	public void setLibVersion(String libVersion) {
		_libVersion = libVersion;
		// The wire names differ from the setters here: the library version goes out as
		// "hb_version" and the API level as "hb_api_lvl".
		setField("hb_version", _libVersion, null);
	}

	public void setApiLevel(Long apiLevel) {
		_apiLevel = apiLevel;
		// A Long, written "l:sp:hb_api_lvl=0" by default; a null level is left out of the query
		// string.
		setField("hb_api_lvl", _apiLevel, null);
	}
}
