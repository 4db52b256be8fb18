/*
 * Every setter keeps the value in its field and registers it with the base Dao under the wire
 * name, so the getters and the serialized form match. The copy constructor goes through the same
 * setters, so a copy registers its own fields.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.dao;

/**
 * The tracked asset in the "asset" realm: video id, duration, type ("vod", "live", "linear" or
 * "ad"), publisher, and the current ad and chapter, which are serialized as their own DAOs.
 */
public class AssetDao extends Dao {
	private static final String REALM = "asset";
	private String _videoId;
	private Double _duration;
	private String _type;
	private String _publisher;
	private AdDao _adData;
	private ChapterDao _chapterData;

	public AssetDao() {
		this(null);
	}

	/**
	 * A copy shares the source's ad and chapter objects; a null source gives blank values.
	 */
	public AssetDao(AssetDao other) {
		super(REALM);

		if (other != null) {
			// clone
			setVideoId(other.getVideoId());
			setDuration(other.getDuration());
			setType(other.getType());
			setPublisher(other.getPublisher());
			// Shared, not copied: the copy points at the same ad object as the source.
			setAdData(other.getAdData());
			setChapterData(other.getChapterData());
		} else {
			// initialize with default/blank values
			setVideoId("");
			// A Double, so it is written typed "d", as "d:asset:duration=0.0".
			setDuration(0.0);
			setType("");
			setPublisher("");
			// A null ad leaves the ad fields out; TimelineItem.getAssetKey then falls back to the
			// video id.
			setAdData(null);
			setChapterData(null);
		}
	}

	public String getVideoId() {
		return _videoId;
	}

	public void setVideoId(String videoId) {
		_videoId = videoId;
		setField("video_id", _videoId, null);
	}

	public Double getDuration() {
		return _duration;
	}

	public void setDuration(Double duration) {
		_duration = duration;
		setField("duration", _duration, null);
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
		setField("type", _type, null);
	}

	public String getPublisher() {
		return _publisher;
	}

	public void setPublisher(String publisher) {
		_publisher = publisher;
		setField("publisher", _publisher, null);
	}

	public AdDao getAdData() {
		return _adData;
	}

	public void setAdData(AdDao adData) {
		_adData = adData;
		// Registered as a nested DAO: the serializer writes the ad's own fields in the ad's realm
		// at the place "ad_data" sorts to, which is before every other asset field.
		setField("ad_data", _adData, null);
	}

	public ChapterDao getChapterData() {
		return _chapterData;
	}

	public void setChapterData(ChapterDao chapterData) {
		_chapterData = chapterData;
		setField("chapter_data", _chapterData, null);
	}
}
