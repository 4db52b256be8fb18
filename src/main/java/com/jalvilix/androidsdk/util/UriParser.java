package com.jalvilix.androidsdk.util;

import java.util.Map;

/**
 * Reads the key=value pairs of a URL query.
 */
public class UriParser {

	/**
	 * @param url a URL, or a bare query such as "type=lad&dur=30"
	 * @return its parameters; an empty map when there are none
	 */
	public static Map<String, String> parsingUrl2Map(String url) {
		// Text with no '?' is treated as a bare query, so "type=lad&dur=30" becomes
		// "?type=lad&dur=30"; null is passed on unchanged.
		if (url != null && url.indexOf('?') < 0) {
			url = "?" + url;
		}
		return UtilityFunctions.getURLParams(url);
	}
}
