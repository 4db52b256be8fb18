/*
 * serializeReport builds the session-wide part once, then for each entry copies it and appends the
 * entry's fields; serializeDao walks one DAO, recursing into nested DAOs. A report with no entries
 * gives an empty list.
 */
package com.adobe.primetime.va.plugins.heartbeat.engine.model.serialization;

import com.adobe.primetime.va.plugins.heartbeat.engine.model.dao.Dao;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.report.Report;
import com.adobe.primetime.va.plugins.heartbeat.engine.model.report.ReportEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Writes reports as query strings, one per report entry. Each DAO field becomes
 * "type:realm:field=value", the type being s (text), l (whole number), d (decimal number), b (flag)
 * or h (a field hinted SHORT); a field holding a DAO is written as that DAO's own fields, and null
 * fields are left out. Fields are sorted by name and values are percent-encoded.
 * Example: a video id "v 1" gives "s:asset:video_id=v%201".
 */
public class QueryStringSerializer {

	public List<String> serializeReport(Report report) {
		StringBuilder common = new StringBuilder();
		_append(common, serializeDao(report.adobeAnalyticsData));
		_append(common, serializeDao(report.serviceProviderData));
		_append(common, serializeDao(report.userData));
		_append(common, serializeDao(report.sessionData));

		List<String> queryStrings = new ArrayList<>();
		for (ReportEntry entry : report.getReportEntries()) {
			// A fresh copy per entry keeps one entry's fields out of the next.
			StringBuilder queryString = new StringBuilder(common);
			_append(queryString, serializeDao(entry.eventData));
			_append(queryString, serializeDao(entry.assetData));
			_append(queryString, serializeDao(entry.streamData));
			_append(queryString, serializeDao(entry.qosData));
			queryStrings.add(queryString.toString());
		}
		return queryStrings;
	}

	public String serializeDao(Dao dao) {
		StringBuilder out = new StringBuilder();
		// The TreeMap copy sorts by field name; a nested DAO's fields go in at the place of its
		// key, under that DAO's own realm and in its own sorted order.
		for (Map.Entry<String, Dao.DaoField> field : new TreeMap<>(dao.getData()).entrySet()) {
			Object value = field.getValue().value;
			if (value instanceof Dao) {
				_append(out, serializeDao((Dao) value));
			} else if (value != null) {
				_append(out, _type(value, field.getValue().hint) + ":" + dao.getRealm() + ":" + field.getKey() + "=" + _encode(String.valueOf(value)));
			}
		}
		return out.toString();
	}

	private static String _type(Object value, Object hint) {
		// The hint is checked first, so a SHORT field is typed "h" whatever its class; other
		// numeric classes such as Short fall through to "s".
		if (hint == Dao.Hint.SHORT) {
			return "h";
		}
		if (value instanceof Long || value instanceof Integer) {
			return "l";
		}
		if (value instanceof Double || value instanceof Float) {
			return "d";
		}
		if (value instanceof Boolean) {
			return "b";
		}
		return "s";
	}

	private static void _append(StringBuilder out, String part) {
		// Empty parts are skipped, so a DAO with no set fields adds no stray "&".
		if (part.length() > 0) {
			if (out.length() > 0) {
				out.append('&');
			}
			out.append(part);
		}
	}

	private static String _encode(String value) {
		try {
			// URLEncoder writes a space as "+" and a literal plus as "%2B", so the replace only
			// turns spaces into "%20": "a+b c" becomes "a%2Bb%20c".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
