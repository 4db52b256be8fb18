/*
 * Plain holder; the serializer appends its four DAOs to the report's common part in the order
 * event, asset, stream, QoS.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.report;

import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.AssetDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.EventDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.QoSDao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.StreamDao;

/**
 * One heartbeat call of a report: the event and the asset, stream and QoS state it happened in.
 */
public class ReportEntry {
	public final EventDao eventData;
	public final AssetDao assetData;
	public final StreamDao streamData;
	public final QoSDao qosData;

	/**
	 * The references are kept as given, so changes to these DAOs before serialization show in the
	 * sent call.
	 */
	public ReportEntry(EventDao eventData, AssetDao assetData, StreamDao streamData, QoSDao qosData) {
		this.eventData = eventData;
		this.assetData = assetData;
		this.streamData = streamData;
		this.qosData = qosData;
	}
}
