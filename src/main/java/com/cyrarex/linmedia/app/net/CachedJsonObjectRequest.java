/*
 * Volley request that parses the body into a Gson JsonObject and caches it with timing taken from
 * the server's Cache-Control max-age. parseNetworkResponse decodes the bytes using the charset
 * from the headers and rejects any top-level value that is not an object. It attaches the entry
 * built by enforceClientCaching, and HardCacheEntry makes that entry count as expired once its
 * soft TTL passes. addMarker records whether the latest Volley marker was a cache hit.
 */
package com.cyrarex.linmedia.app.net;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class CachedJsonObjectRequest extends JsonRequest<JsonObject> {
	
	/**
	 * Five minutes in milliseconds (300000), used as the soft TTL when no usable max-age is
	 * present.
	 */
	protected static final int DEFAULT_CLIENT_CACHE_EXPIRY = 5 * 60 * 1000;

	private static final String TAG = CachedJsonObjectRequest.class.getCanonicalName();

    private static final int MAX_NUM_RETRIES = 3;
	
	private final JsonParser jsonParser = new JsonParser();
	
	protected boolean cacheHit;

	public CachedJsonObjectRequest(int method, String url, RequestSource tagSource, 
			JsonObject jsonRequest, Response.Listener<JsonObject> listener, Response.ErrorListener errorListener) {
		// A null jsonRequest sends no body; otherwise the object is serialized with toString.
		super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
		// DefaultRetryPolicy adds timeout times multiplier after each failure. With 1f the
		// attempts time out at 5000, 10000, 20000 and 40000 ms, which is the first try plus three
		// retries.
		setRetryPolicy(new DefaultRetryPolicy(5000, MAX_NUM_RETRIES, 1f));
        // The source's Volley tag lets requests from one source be cancelled together; a null
        // source leaves the request untagged.
        if (tagSource != null) {
            setTag(tagSource.getVolleyTag());
        }
	}

	@Override
    protected Response<JsonObject> parseNetworkResponse(NetworkResponse response) {
		Response<JsonObject> result;
		try {
			String jsonString = 
					new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			JsonElement jelement = jsonParser.parse(jsonString);
			// A top-level array, primitive or JSON null parses without error but is reported as a
			// ParseError, so the listener only receives a JsonObject.
			if (jelement.isJsonObject()) {
				result = Response.success(jelement.getAsJsonObject(),
						enforceClientCaching(response));
			} else {
				result = Response.error(new ParseError());
			}
		} catch (UnsupportedEncodingException | JsonParseException e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}
	
	@Override
	public void addMarker(String tag){
		super.addMarker(tag);
		// Every marker overwrites the flag, so cacheHit is true only while the most recently added
		// marker is exactly "cache-hit".
		this.cacheHit = tag.equals("cache-hit");
	}
	
	public static Cache.Entry enforceClientCaching(NetworkResponse response){
		long now = System.currentTimeMillis();
		long serverDate = 0;

		Map<String, String> headers = response.headers;
		
		final String serverDateString = headers.get("Date");
		if (serverDateString != null) {
			serverDate = HttpHeaderParser.parseDateAsEpoch(serverDateString);
		}
		final String serverEtag = headers.get("ETag");
		String cacheControl = response.headers.get("Cache-Control");
		
		// Cache-Control is split on ",", so a standard "max-age=60, public" header yields its
		// max-age.
		String[] data = cacheControl == null ? new String[0] : cacheControl.split(",");
		HashMap<String,String> cacheControls = new HashMap<>();
		for(String pair : data){
			// Directives without exactly one "=", such as "public", are skipped; "max-age=60" maps
			// max-age to 60.
			String[] values = pair.trim().split("=");
			
			if(values.length != 2){ continue; }
			
			String key = values[0];
			String value = values[1];
			cacheControls.put(key, value);
		}
		String maxAge = cacheControls.get("max-age");
		long cacheAgeInMilliseconds = DEFAULT_CLIENT_CACHE_EXPIRY; 
		if(maxAge != null){
			// A non-numeric max-age keeps the five-minute default.
			try {
				cacheAgeInMilliseconds = 1000L * Long.parseLong(maxAge);
			} catch (NumberFormatException e) {
				cacheAgeInMilliseconds = DEFAULT_CLIENT_CACHE_EXPIRY;
			}
		}
		// For max-age=60, softTtl becomes now + 60000 and ttl becomes now + 172800000 (48 hours).
		// The header has no influence on the hard limit.
		long cacheHitButRefreshed = cacheAgeInMilliseconds; 
		long cacheExpired = 48 * 60 * 60 * 1000; //48 hours in milliseconds
		long softExpire = now + cacheHitButRefreshed;
		long ttl = now + cacheExpired;
		
		Cache.Entry entry = new HardCacheEntry();
		entry.data = response.data;
		entry.etag = serverEtag;
		entry.softTtl = softExpire;
		entry.ttl = ttl;
		entry.serverDate = serverDate;
		entry.responseHeaders = headers;
		
		return entry;
	}
	
	public static class HardCacheEntry extends Cache.Entry {

		/**
		 * Treats the entry as expired once its soft TTL has passed.
		 */
		@Override
		public boolean isExpired() {
			return this.softTtl < System.currentTimeMillis();
		}
		
		@Override
		public boolean refreshNeeded(){
			return false;
		}
	}
}
