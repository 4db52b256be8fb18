package com.jalvilix.androidsdk.util;

import java.util.Locale;

/**
 * Formats play times.
 */
public class UtilityDateFunctions {

	/**
	 * @param millis a time in milliseconds
	 * @return "m:ss", or "h:mm:ss" from one hour on; e.g. 65000 gives "1:05"
	 */
	public static String getTimeString(long millis) {
		// A negative time counts as 0 and gives "0:00".
		long seconds = Math.max(0, millis) / 1000;
		long hours = seconds / 3600;
		long minutes = (seconds / 60) % 60;
		seconds = seconds % 60;
		// 3725000 ms is 3725 s, which is 1 hour, 2 minutes and 5 seconds, so the result is
		// "1:02:05".
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%d:%02d", minutes, seconds);
	}
}
