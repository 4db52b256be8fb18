/*
 * Static helpers used across the SDK: hex and byte conversions, AES wrappers over javax.crypto,
 * network and device queries through Android system services, URL templating and parsing, version
 * comparison and a persisted per-install device UUID. The methods do not call each other much and
 * share no state except cachedUUID, which getUUID fills once under the class lock and then returns
 * on every later call. Most helpers catch their checked exceptions, log or print them, and return
 * null, "" or a default, so callers must check results. decrypt and the key-bytes encryptData
 * overload with a transformation argument let their exceptions propagate instead.
 */
package com.jalvilix.androidsdk.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.jalvilix.androidsdk.data.SdkConstants;
import com.jalvilix.androidsdk.integration.JalvilixSDK;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.util.InetAddressUtils;

public class UtilityFunctions {
	/**
	 * Transformation used by decrypt and by the CBC encryptData overloads, so ciphertext from one
	 * can be fed to the other when the same key and IV are used.
	 */
	private static final String AES_CBC_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final String AES_ALGORITHM = "AES";
	
	/**
	 * SharedPreferences file and key that hold the device UUID string; getUUID reads them first
	 * and writes them after generating a value.
	 */
	private static final String DEVICE_ID_PREFS_FILE = "jalvilix_aiom_device_id.xml";
	private static final String DEVICE_ID_KEY = "device_id";
	
	/**
	 * Runnable that, when run, passes the captured event and Bundle unchanged to
	 * JalvilixSDK.publishInternalEvent. The Bundle is held by reference, so changes made to it
	 * before run are seen by the receiver.
	 */
	public final static class InternalEventRunnable implements Runnable
	{
		private final SdkConstants.InternalEvent event;
		private final Bundle extra;
		
		public InternalEventRunnable(SdkConstants.InternalEvent event, Bundle extra)
		{
			this.event = event;
			this.extra = extra;
		}
		
		@Override
		public void run() {
			JalvilixSDK.publishInternalEvent(event, extra);
		}
		
	}

	public UtilityFunctions ()
	{
		
	}
	
	/**
	 * Reads two hex digits per output byte, high nibble first, e.g. "1aff" becomes {0x1A,
	 * (byte)0xFF}. An odd-length string throws StringIndexOutOfBoundsException when the loop reads
	 * the missing final digit.
	 */
	public static byte [] toByteArray(String hexString) {
		int len = hexString.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
					+ Character.digit(hexString.charAt(i+1), 16));
		}
		return data;
	}

	/**
	 * Key must be 16, 24 or 32 bytes and IV 16 bytes or init throws. A wrong key or damaged
	 * ciphertext usually shows up as BadPaddingException from doFinal. Every error reaches the
	 * caller.
	 */
	public static byte[] decrypt(final byte[] cipherText, byte[] key, byte[] IV)
	        throws InvalidAlgorithmParameterException, InvalidKeyException,
	        NoSuchAlgorithmException, BadPaddingException,
	        IllegalBlockSizeException, NoSuchPaddingException{
	    Cipher cipher = Cipher.getInstance(AES_CBC_TRANSFORMATION);
	    cipher.init(Cipher.DECRYPT_MODE,
	            new SecretKeySpec(key, AES_ALGORITHM),
	            new IvParameterSpec(IV));
	    byte[] plainText = cipher.doFinal(cipherText);
	    return plainText;
	}

	public static void sleep(int durMs)
	{
		// Thread.sleep clears the interrupt flag when it throws, and the catch does not restore
		// it, so the call can return early with no sign to the caller.
		try {Thread.sleep(durMs);} catch (InterruptedException e) {e.printStackTrace();}
	}
	
	/**
	 * Matches known names case-insensitively and returns a fixed hex string for each. Any other
	 * non-empty name, and null or empty input, is returned unchanged, so an unknown ID goes into
	 * the URL as given.
	 */
	private static String getMvpdHashKey(String mvpd)
	{
		if (null != mvpd &&
				mvpd.length() > 0)
		{
			if (mvpd.equalsIgnoreCase("ATT"))
				mvpd = "65db43f237832cbf0f299bd8f2bcf2ac";
			else if (mvpd.equalsIgnoreCase("Cableone"))
				mvpd = "5db43f237832cbf0f299bd8f2bcf2ac";
			else if (mvpd.equalsIgnoreCase("Charter"))
				mvpd = "4776c3504c43638698130796a1fce1cc";
			else if (mvpd.equalsIgnoreCase("Comcast_SSO"))
				mvpd = "d8b58f7bfce28eefcc1cdd5b95c3b663";
			else if (mvpd.equalsIgnoreCase("Dish"))
				mvpd = "d51f95cd19fecba66558f490554838ee";
			else if (mvpd.equalsIgnoreCase("Cox"))
				mvpd = "45641e46f614125065559617b3efc5a2";
			else if (mvpd.equalsIgnoreCase("Mediacom"))
				mvpd = "6815c25b7ee92e5e9ec107418df14eed";
			else if (mvpd.equalsIgnoreCase("Cablevision"))
				mvpd = "725bd42fc9c9394e790b9a73610da431";
			else if (mvpd.equalsIgnoreCase("RCN"))
				mvpd = "d449c38c8d558224de10ff15dc764568";
			else if (mvpd.equalsIgnoreCase("Suddenlink"))
				mvpd = "7823d91ca9b240df4ef611416c32bd84";
			else if (mvpd.equalsIgnoreCase("Verizon"))
				mvpd = "5525ff59adcaac313923ab89d0a618c5";
			else if (mvpd.equalsIgnoreCase("WOW"))
				mvpd = "fe2066988e1f50e0bbe6ea672084d574";
			else if (mvpd.equalsIgnoreCase("Cablevision"))
				mvpd = "725bd42fc9c9394e790b9a73610da431";
		}
		
		return mvpd;
	}
	
	/**
	 * Builds the URL by plain string replacement on a template. It returns null when videoID or
	 * fwParams is null. Placeholders with no matching key stay in the result literally, e.g.
	 * "[server_url]" when fwParams has no "server_url" entry.
	 */
	public static String constructVastURL(boolean isVOD, String mvpdID, String videoID, Map fwParams)
	{
		String url = null;
		
		if (null == videoID) AnvtLog.e("util.constructVastURL", "Unable to construct VAST URL, videoID.");
		else if (null == fwParams) AnvtLog.e("util.constructVastURL", "Unable to construct VAST URL, no FW params.");
		else {
			// The extra "_fw_ae=[fw_mvpd];" segment is added only for a non-empty mvpdID. Both
			// templates are otherwise identical.
			if (null != mvpdID &&
					mvpdID.length() > 0)
			{
				url = "[server_url]?nw=[network_id]&mode=[mode]&prof=[profile_id]&caid=[videoID]&csid=[site_section_id]&resp=vmap1&flag=+amcb+exvt+slcb+sltp&vdur=60000;_fw_ae=[fw_mvpd];"
			    		+ "ptgt=a&slid=pre&tpcl=PREROLL&cpsq=5&mind=120&maxd=120";
				String mvpdHash = getMvpdHashKey(mvpdID);
				url = url.replace("[fw_mvpd]", mvpdHash);
			}
			else
			{
				url = "[server_url]?nw=[network_id]&mode=[mode]&prof=[profile_id]&caid=[videoID]&csid=[site_section_id]&resp=vmap1&flag=+amcb+exvt+slcb+sltp&vdur=60000;"
		    		+ "ptgt=a&slid=pre&tpcl=PREROLL&cpsq=5&mind=120&maxd=120";
			}
			
			// [mode] and [videoID] are filled before the fwParams loop, so fwParams entries named
			// "mode" or "videoID" find nothing left to replace.
			if (isVOD)
				url = url.replace("[mode]", "vod");
			else
				url = url.replace("[mode]", "live");
			url = url.replace("[videoID]", videoID);
			
			// Each key is wrapped in brackets and its value's toString is substituted without URL
			// encoding. A null value throws NullPointerException.
			for (Object key: fwParams.keySet()) {
				url = url.replace("[" + key.toString() + "]", fwParams.get(key).toString());
			}
		}
		
		return url;
	}

	public static boolean isTablet(Context context) {
	    // The size bits are compared with the literal 4 as xlarge and with
	    // SCREENLAYOUT_SIZE_LARGE; either one counts as a tablet.
	    boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
	    boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
	    return (xlarge || large);
	}
	
	public static String getURLParent(String url)
	{
		String urlParent = null;
		URI uri;
		try {
			uri = new URI(url);
			urlParent = uri.getPath().endsWith( "/" ) ? uri.resolve("..").toString(): uri.resolve(".").toString();
		} catch (URISyntaxException e) {}
		return urlParent;
	}
	
	/**
	 * Logs a label for four radio types and returns the TelephonyManager constant unchanged. Other
	 * types are returned without logging. Each comparison queries getNetworkType again.
	 */
	public static int getNetworkType(Context context) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (mTelephonyManager.getNetworkType() ==  TelephonyManager.NETWORK_TYPE_HSDPA) {
			AnvtLog.d("Util.GetNetworkType","3g");
		} else if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_HSPAP) {
			AnvtLog.d("Util.GetNetworkType","4g");
		} else if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
			AnvtLog.d("Util.GetNetworkType","GPRS");
		} else if (mTelephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE) {
			AnvtLog.d("Util.GetNetworkType","EDGE 2g");
		}
		
		return mTelephonyManager.getNetworkType();
	}

	/**
	 * True when an active network exists and is connected or connecting. No service or no active
	 * network gives false.
	 */
	public static boolean checkNetworkStatus(Context context) {
		boolean dataEnabled = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (null != connectivity) {
			NetworkInfo ni = connectivity.getActiveNetworkInfo();
			dataEnabled = (ni != null && ni.isConnectedOrConnecting());
		}
		return dataEnabled;
	}
	
	/**
	 * 1253376 is the fallback when connectivity cannot be read, when Wi-Fi is up on a
	 * non-television device, and when neither Wi-Fi nor mobile is connected. Wi-Fi in television
	 * UI mode raises it to 5013504, and mobile alone lowers it to 409600. Wi-Fi is tested first,
	 * so with both connected the Wi-Fi value wins.
	 */
	public static int getInitialBitrate(Context ctx)
	{
		int ret = 1253376;
		
		ConnectivityManager conn = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == conn) return ret;
        
		NetworkInfo wifi = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        boolean wifiIsConnected = false;
        boolean mobileIsConnected = false;
        if(wifi != null){
            wifiIsConnected = wifi.isConnected();
        }
        if(mobile != null){
            mobileIsConnected = mobile.isConnected();
        }

        if (wifiIsConnected) {
            ret = isTelevision(ctx) ? 5013504 : ret;
        } else if(mobileIsConnected){
            ret = 409600;
        }else {
			AnvtLog.e("setInitialBitrate", "Not on wifi and mobile network???");
		}
		
		return ret;
			
	}
	
	/**
	 * Keeps the digits before the first non-digit, e.g. "3-beta" gives 3. A missing component
	 * counts as 0, so "5.1" compares like "5.1.0". A component that starts with a non-digit
	 * becomes "", and Integer.valueOf throws NumberFormatException.
	 */
	private static int versionPart(String[] parts, int idx)
	{
		if (idx >= parts.length) return 0;
		return Integer.valueOf(parts[idx].replaceFirst("\\D.*$", ""));
	}
	
	public static boolean versionGreaterOrEqual(String release, String mark)
	{
		boolean ret = true;
		
		String [] releaseV = release.split("\\.");
		String[] markV = mark.split("\\.");
		try
		{
			if(versionPart(releaseV, 0) > versionPart(markV, 0)) ret = true;
			else if (versionPart(releaseV, 0) < versionPart(markV, 0)) ret = false;
			else if (versionPart(releaseV, 1) > versionPart(markV, 1)) ret = true;
			else if (versionPart(releaseV, 1) < versionPart(markV, 1)) ret = false;
			else if (versionPart(releaseV, 2) >= versionPart(markV, 2)) ret = true;
			else ret = false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AnvtLog.e("versionGreaterOrEqual", "Unable to comapare due to malformed version number: " + release);
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Indexed by rating code; code 0 maps to the empty string.
	 */
	public static String [] ratingMapping = new String [] {
		"",
		"TV-Y",
		"TV-Y7",
		"TV-Y7FV",
		"TV-G",
		"TV-PG",
		"TV-14",
		"TV-MA",
	};
	
	/**
	 * Codes at or past the array length return null. A negative code throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getRatingString(int rating)
	{
		if (rating >= ratingMapping.length) return null;
		return ratingMapping[rating];
	}
	
	public static int[] convertArray(byte[] array) {
		  int b[] = new int[array.length];
		  for (int i = 0, len = array.length; i<len;++i) {
		    // The mask turns the signed byte into 0..255, e.g. (byte)0xF0, which is -16, becomes
		    // 240.
		    b[i] = (int)array[i] & 0xFF ;
		  }
		  return b;
	}
	
	/**
	 * Returns the postal code of the first geocoded address for the last known fix, or null when
	 * any step fails. Without fine-location permission no provider is queried, so the result is
	 * always null. The GPS fix is tried before the network provider's.
	 */
	public static String getGeoZip(Context context)
	{
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (null == locationManager) {AnvtLog.e("getGeoZip", "Unable to get location manager. Location service is turned off???"); return null;}

		Location location = null;
		if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) ==
				PackageManager.PERMISSION_GRANTED)
		{
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (null == location) {
				AnvtLog.e("getGeoZip", "Unable to find location using GPS. Trying to use network provider!");
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
		}
		
		if (null == location)
		{
			AnvtLog.e("getGeoZip", "Unable to determine location. !");
			return null;
		}
		
		double longitude = location.getLongitude();
		double latitude = location.getLatitude();
		
		Geocoder gcd = new Geocoder(context, Locale.getDefault());

		List<Address> addresses;
		
		try {
			// Geocoder.getFromLocation is synchronous and may wait on a network lookup. The
			// returned Address can itself have a null postal code, which is passed through.
			addresses = gcd.getFromLocation(latitude, longitude, 1);
			if(addresses.size() > 0) 
			{
				return addresses.get(0).getPostalCode();
			}
			else {
				AnvtLog.e("getGeoZip", "Unable to set geo zip no addresses!");
			}
		}  catch (IOException e) {
			AnvtLog.e("getGeoZip", "Unable to set geo zip! " + e.getMessage());
		}
		
		return null;
	}
	
	/**
	 * Requires exactly one "?", then keeps only "&" pieces with exactly one "=", e.g.
	 * "x?a=1&b&c=2=3&d=4" gives {a=1, d=4}. An empty value such as "e=" is dropped because split
	 * removes the trailing empty piece. Values are not decoded, and a repeated name keeps its last
	 * value.
	 */
	public static Map getURLParams(String url)
	{
		Map params = new HashMap();
		if (null == url) return params;
		
		String[] urlParts = url.split("\\?");
	    if (urlParts == null || !(urlParts.length == 2)) return params;
	    
	    String[] paramValueSets = urlParts[1].split("&");
	    if (paramValueSets != null)
	    {
	    	for (String tmp : paramValueSets)
	    	{
	    		String[] param = tmp.split("=");
	    		if (param.length == 2) params.put(param[0], param[1]);
	    	}
	    }
	    
	    return params;
	}
	
	/**
	 * Both arguments are Base64: the first decodes to the raw AES key and the second to
	 * ciphertext. With NoPadding the ciphertext length must be a multiple of 16. The decrypted
	 * bytes are Base64-decoded again and turned into a String with the default charset. Bad Base64
	 * throws IllegalArgumentException, which is logged. Every failure returns null.
	 */
	public static String sychronizeSystem(String encryptedSystem,String encryptedCursor)
	{
		try
		{
			byte[] raw = Base64.decode(encryptedSystem.getBytes(),Base64.DEFAULT);
			byte[] encrypted = Base64.decode(encryptedCursor.getBytes(),Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			SecretKeySpec secretKey = new SecretKeySpec(raw, "AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);
			byte[] plainData = cipher.doFinal(encrypted);
			String decrypted =new String(Base64.decode(plainData,Base64.DEFAULT));
			return decrypted;
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		} 
		catch (NoSuchPaddingException e) 
		{
			e.printStackTrace();
		} 
		catch (InvalidKeyException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalBlockSizeException e) 
		{
			e.printStackTrace();
		} 
		catch (BadPaddingException e)
		{
			e.printStackTrace();
		} 
		catch (IllegalArgumentException e) 
		{
			AnvtLog.e("UF::sychronizeSystem", "Illegal argument exception: " +e.getLocalizedMessage());
		}
		return null;
	}
	
	/**
	 * Draws each of the len characters from the 36 digits and uppercase letters with
	 * java.util.Random. A len of 0 yields "", and a negative len throws from the StringBuilder
	 * constructor.
	 */
	public static String getRandomString(int len)
	{
		String s = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
		Random rnd = new Random();
		
		StringBuilder sb = new StringBuilder(len);
		for (int idx = 0; idx < len; idx++)
			sb.append(s.charAt(rnd.nextInt(s.length())));
		
		return sb.toString();
	}
	
	/**
	 * The key is the string's bytes in the default charset, so their count must be a valid AES key
	 * length, e.g. a 16-character ASCII string gives a 128-bit key. The caller picks the
	 * transformation. Every listed failure returns null.
	 */
	public static byte[] encryptData(byte[] plainData, String encryptedCursor,String transformation)
	{
		try 
		{
			Cipher cipher = Cipher.getInstance(transformation);
			SecretKeySpec secretKey = new SecretKeySpec(encryptedCursor.getBytes(), "AES");
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] encryptedData = cipher.doFinal(plainData);
		
			return encryptedData;
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		} 
		catch (NoSuchPaddingException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalBlockSizeException e) 
		{
			e.printStackTrace();
		} 
		catch (BadPaddingException e)
		{
			e.printStackTrace();
		} 
		catch (InvalidKeyException e) 
		{
				e.printStackTrace();
		} 
		
		catch (IllegalArgumentException e) 
		{
			AnvtLog.e("UF::sychronizeSystem","Illegal argument exception: " +e.getLocalizedMessage());
		}
		return null;
		
	}
	/**
	 * Same key handling as the overload above, with the transformation fixed to
	 * AES_CBC_TRANSFORMATION and no IV argument.
	 */
	public static byte[] encryptData(byte[] plainData, String encryptedCursor)
	{
		try 
		{
			Cipher cipher = Cipher.getInstance(AES_CBC_TRANSFORMATION);
			SecretKeySpec secretKey = new SecretKeySpec(encryptedCursor.getBytes(), AES_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			byte[] encryptedData = cipher.doFinal(plainData);
		
			return encryptedData;
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		} 
		catch (NoSuchPaddingException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalBlockSizeException e) 
		{
			e.printStackTrace();
		} 
		catch (BadPaddingException e)
		{
			e.printStackTrace();
		} 
		catch (InvalidKeyException e) 
		{
				e.printStackTrace();
		} 
		
		catch (IllegalArgumentException e) 
		{
			AnvtLog.e("UF::sychronizeSystem","Illegal argument exception: " +e.getLocalizedMessage());
		}
		return null;
		
	}
	
	
	/**
	 * Takes the key bytes directly and lets every crypto exception reach the caller, unlike the
	 * String-key overloads.
	 */
	public static byte[] encryptData(byte[] plaintext, byte[] keyBytes, String transformation)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
	    Cipher cipher = Cipher.getInstance(transformation);
	    cipher.init(Cipher.ENCRYPT_MODE,
	            new SecretKeySpec(keyBytes, AES_ALGORITHM));
	    byte[] ciphertext = cipher.doFinal(plaintext);
	    return ciphertext;
	}

	/**
	 * Counterpart of decrypt: the same key and IV let decrypt recover plainText. Checked crypto
	 * failures are printed and the result stays null.
	 */
	public static byte[] encryptData(byte[] plainText, byte[] keyBytes, byte[] ivBytes) {
		byte[] cipherText = null;
		try {
			Cipher cipher = Cipher.getInstance(AES_CBC_TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE,
		            new SecretKeySpec(keyBytes, AES_ALGORITHM),
		            new IvParameterSpec(ivBytes));
		cipherText = cipher.doFinal(plainText);
		} catch (NoSuchAlgorithmException | NoSuchPaddingException
				| IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | InvalidKeyException e) {
				e.printStackTrace();
		}
		
		return cipherText;
	}

	/**
	 * Process-wide cache; it is assigned only inside the synchronized block in getUUID.
	 */
	private static UUID cachedUUID = null;

	// Singleton UUID
	public static UUID getUUID(Context ctx){
		// Order of sources: the UUID already stored in preferences; otherwise a name-based UUID
		// from ANDROID_ID unless it equals the one excluded value; then one from the telephony
		// device ID; and finally a random UUID. The inner null check stops two threads that both
		// saw null from generating different values.
		if (null == cachedUUID) {
			synchronized (UtilityFunctions.class) {
				if (null == cachedUUID) {
					SharedPreferences deviceIdPrefs = ctx.getSharedPreferences(DEVICE_ID_PREFS_FILE, Context.MODE_PRIVATE);
					String deviceIdStr = deviceIdPrefs.getString(DEVICE_ID_KEY, null);
					if (null != deviceIdStr) {
						cachedUUID = UUID.fromString(deviceIdStr);
					} else {
						String deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
						try {
							if (!("9774d56d682e549c".equals(deviceId))) {
								cachedUUID = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
							} else {
								final String deviceId2 = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
								cachedUUID = deviceId2 != null ? UUID.nameUUIDFromBytes(deviceId2.getBytes("utf8")) : UUID.randomUUID();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// commit writes synchronously, so later launches read back the same UUID
						// and skip generation.
						deviceIdPrefs.edit().putString(DEVICE_ID_KEY, cachedUUID.toString()).commit();
					}
				}
				
			}
		}
		return cachedUUID;
	}
	
	/**
	 * Sizes the buffer from file.length() and accepts the result only if one read call fills it.
	 * It returns null when opening fails, reading fails or fewer bytes arrive. An empty file reads
	 * 0 bytes, matches its length and returns an empty array. The stream is closed in finally on
	 * every path.
	 */
	public static byte[] readFile(File file) {
	    byte[] b = new byte[(int)file.length()];
	    
	    DataInputStream dis = null;
	    boolean success = true;
	    try {
			dis = new DataInputStream(new FileInputStream(file));
			int readBytes = dis.read(b);
			success = (readBytes == file.length());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			success = false;
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		} finally {
			if (null != dis) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	    return success ? b : null;
	}
	
	/**
	 * Walks interfaces and their addresses in enumeration order, skips loopback, and returns the
	 * first address of the requested family. IPv6 text is upper-cased before the zone index is
	 * cut, so "fe80::1%wlan0" becomes "FE80::1". No match, or any exception, gives "".
	 */
	public static String getIPAddress(boolean useIPv4) {
    try {
        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        for (NetworkInterface intf : interfaces) {
            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
            for (InetAddress addr : addrs) {
                if (!addr.isLoopbackAddress()) {
                    String sAddr = addr.getHostAddress().toUpperCase(Locale.ENGLISH);
                    boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr); 
                    if (useIPv4) {
                        if (isIPv4) 
                            return sAddr;
                    } else {
                        if (!isIPv4) {
                            int delim = sAddr.indexOf('%'); // drop IPv6 zone index
                            return delim<0 ? sAddr : sAddr.substring(0, delim);
                        }
                    }
                }
            }
        }
    } catch (Exception ex) { } // ignore exceptions
    return "";
	}
	
	/**
	 * Only the television UI mode type returns true; getInitialBitrate uses this to pick its
	 * higher Wi-Fi value.
	 */
	protected static boolean isTelevision(Context context){
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
    }
	
	/**
	 * Hashes the string's default-charset bytes and returns 32 uppercase hex characters. If MD5 is
	 * unavailable, the input comes back unchanged.
	 */
	public static String md5hash(String string)
	{
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
		    digest.update(string.getBytes());
		    string = toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return string;
	}
	/**
	 * Signum 1 makes BigInteger read the bytes as unsigned. The width of two characters per byte
	 * restores leading zeros that BigInteger drops, e.g. {0x00, 0x0F} gives "000F" rather than
	 * "F".
	 */
	public static String toHex(byte[] bytes) {
	    BigInteger bi = new BigInteger(1, bytes);
	    return String.format("%0" + (bytes.length << 1) + "X", bi);
	}
	
	
}
