/*
 * Routes SDK log messages to Android's Log with an "[ANVT] " prefix. d and e split long text into
 * 2000-character chunks, while w logs it whole. After setPlayer stores a VideoSession, i also
 * sends each message to that session's printDebug.
 */
package com.jalvilix.androidsdk.util;

import android.util.Log;

import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.player.VideoSession;

// Centralized Logging Mechanism 
public class AnvtLog {
	private static VideoSession player = null;
	private static int maxChunkLength = 2000;
	
	public static void setPlayer(VideoSession thePlayerUI){
		player = thePlayerUI;
		// Runs after the assignment, so the session that was just set also receives the version
		// line.
		AnvtLog.i("Jalvilix SDK", JalvilixSDK.getSDKVersionLong());
	}
	
	public static void i(String TAG, String tmst) {
		if (player!=null) {
			player.printDebug(tmst);
		}		
		d(TAG,tmst);
	}

	public static void d(String TAG, String tmst) {
		// A 4500-character message gives 2 here, so the loop logs [0,2000), [2000,4000) and
		// [4000,4500); 4000 characters ends with an empty chunk.
		int chunkNumbers=tmst.length()/maxChunkLength;
		for (int i=0;i<=chunkNumbers;i++){
			int max = maxChunkLength*(i+1);
			if(max>=tmst.length()){
				Log.d(TAG, "[ANVT] " + tmst.substring(maxChunkLength*i, tmst.length()));
			} else {
				Log.d(TAG,"[ANVT] " + tmst.substring(maxChunkLength*i, max));
			}
		}
	}

	public static void e(String TAG, String tmst) {
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		// Takes the class, file and line from stack frame index 3.
		String prefix = "[ANVT] DEBUG at "+elements[3].getClassName()+"("+elements[3].getFileName()+":"+elements[3].getLineNumber()+") \n";		
		Log.e(TAG, prefix);
		int chunkNumbers=tmst.length()/maxChunkLength;
		for (int i=0;i<=chunkNumbers;i++){
			int max = maxChunkLength*(i+1);
			if(max>=tmst.length()){	
				Log.e(TAG, "[ANVT] " + tmst.substring(maxChunkLength*i, tmst.length()));
			} else {
				Log.e(TAG, "[ANVT] " + tmst.substring(maxChunkLength*i, max));
			}			
		}
	}
	
	public static void w(String TAG, String tmst) {
		Log.w(TAG, "[ANVT] " + tmst);
	}
}
