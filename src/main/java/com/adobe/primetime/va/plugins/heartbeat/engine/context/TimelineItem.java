/*
 * Made when an event happens and placed on the Timeline, which reads only its eventType and ts.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.context;

import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.AssetDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.QoSDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.StreamDao;

import java.util.Date;

/**
 * An event at the moment it happened: its type, playhead and time, with copies of the asset,
 * stream and QoS data as they were then, so later changes to the context do not alter it.
 */
public class TimelineItem {

	public final String eventType;
	public final Double playhead;
	public final long ts;
	public final AssetDao assetData;
	public final StreamDao streamData;
	public final QoSDao qosData;

	/**
	 * The last earlier item of the same event type on the same asset, or null.
	 */
	public TimelineItem prevItemOfSameType;

	public TimelineItem(AssetDao assetData, StreamDao streamData, QoSDao qosData, String eventType, Double playhead) {
		this.eventType = eventType;
		this.playhead = playhead;
		// Wall-clock milliseconds at construction, the same scale as Timeline's quantum bounds.
		this.ts = new Date().getTime();
		// A null source gives a blank asset; the copy still shares the source's ad and chapter
		// objects, so later changes to those do show here.
		this.assetData = new AssetDao(assetData);
		this.streamData = new StreamDao(streamData);
		this.qosData = new QoSDao(qosData);
	}

	/**
	 * The asset the item belongs to, as "type:id": the ad while in an ad, else the video.
	 */
	String getAssetKey() {
		// Example: type "ad" with ad id "A1" gives "ad:A1"; with no ad data, type "vod" and video
		// id "V" give "vod:V".
		String id = assetData.getAdData() != null ? assetData.getAdData().getAdId() : assetData.getVideoId();
		return assetData.getType() + ":" + id;
	}
}
