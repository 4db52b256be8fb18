/*
 * Static builders for the two cast messages: a signed verification object as a JSON string, and
 * the custom data of a load, either as JSON or AES-encrypted and Base64-encoded with a key from
 * the receiver. When a put fails, the builder logs it and returns the object as far as it got.
 */
package com.jalvilix.androidsdk.util;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * Builds the messages the SDK sends to its Chromecast receiver.
 */
public class UtilitiyChromecastFunctions {
	private static final String TAG = "ChromecastFunctions";
	private static final String AES_ECB_TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * Proves to the receiver that the sender holds the app's keys without sending the secret key:
	 * anvstk = md5(anvack|nonce|ts|secKey), as the SDK signs its API requests.
	 */
	public static String getChromecastVerificationPayload(String anvack, String secKey) {
		String nonce = UtilityFunctions.getRandomString(30);
		// Unix time in seconds; the same value goes into the hash.
		long ts = System.currentTimeMillis() / 1000;
		JSONObject payload = new JSONObject();
		try {
			payload.put("type", "verification");
			payload.put("anvack", anvack);
			payload.put("anvrid", nonce);
			payload.put("anvts", ts);
			// Any change to the field order, the "|" separators or the letter case of the hex
			// digest gives a different token.
			payload.put("anvstk", UtilityFunctions.md5hash(anvack + "|" + nonce + "|" + ts + "|" + secKey).toLowerCase(Locale.US));
		} catch (JSONException e) {
			AnvtLog.e(TAG, "Unable to build the verification payload: " + e.getMessage());
		}
		return payload.toString();
	}

	/** The custom data of a cast load: which video to play, and its length in seconds. */
	public static JSONObject getChromecastCustomPayload(String anvack, String uploadId, int duration) {
		JSONObject payload = new JSONObject();
		try {
			payload.put("anvack", anvack);
			payload.put("upload_id", uploadId);
			payload.put("duration", duration);
		} catch (JSONException e) {
			AnvtLog.e(TAG, "Unable to build the custom payload: " + e.getMessage());
		}
		return payload;
	}

	/**
	 * The same custom data, encrypted with the session key the receiver gave (AES), as Base64;
	 * null when the key is not a valid AES key.
	 */
	public static String getChromecastCustomPayload(String anvack, String key, String uploadId, int duration) {
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		byte[] plain = getChromecastCustomPayload(anvack, uploadId, duration).toString().getBytes();
		byte[] encrypted = UtilityFunctions.encryptData(plain, key, AES_ECB_TRANSFORMATION);
		// NO_WRAP keeps the Base64 text on one line, without a newline every 76 characters.
		return encrypted == null ? null : Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
