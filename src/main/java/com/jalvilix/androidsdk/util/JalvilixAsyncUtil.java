/*
 * Fetches text from a URL by running a one-shot AsyncTask and blocking on its result, so callers
 * get a plain String back. An interrupted or failed task has its stack trace printed and yields
 * null.
 */
package com.jalvilix.androidsdk.util;

import android.os.AsyncTask;

import java.util.concurrent.ExecutionException;

public class JalvilixAsyncUtil {
	
    public static String asyncWget(String url, int networkTimeout) {
    	JalvilixAsyncUtilNetwork getter = null;
    	String result = null;
		try {
			getter = new JalvilixAsyncUtilNetwork(networkTimeout);
			// get() waits for doInBackground to finish, and the single-element params make
			// fetchText use the wget call without a user agent.
			result = getter.execute(url).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}    	
    	return result;
    }
    
    public static String asyncWget(String url, int networkTimeout, String userAgent) {
    	JalvilixAsyncUtilNetwork getter = null;
    	String result = null;
		try {
			getter = new JalvilixAsyncUtilNetwork(networkTimeout);
			String[] urlUserAgent = null;
			// A null agent becomes an empty string so params always has two elements and fetchText
			// takes the user-agent branch.
			if (userAgent == null) {
				urlUserAgent = new String[]{url, ""};
			} else {
				urlUserAgent = new String[]{url, userAgent};
			}
			result = getter.execute(urlUserAgent).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}    	
    	return result;
    }
	
	private static class JalvilixAsyncUtilNetwork extends AsyncTask<String, Integer, String> {
    	
    	private int timeout;
    	
    	protected JalvilixAsyncUtilNetwork(int networkTimeout) {
    		timeout = networkTimeout;
    	}
    	
		@Override
	    protected String doInBackground(String... params) {
			return fetchText(params);
	    }
		
		protected String fetchText(String... urls) {
			// Any length other than one reads urls[1] as the user agent.
			if(urls.length == 1){
				// Retrieves the text from the referenced url, using the given 'timeout'
				// for both connection and read timeouts.
				return JalvilixNetwork.wgetText(urls[0], 3, timeout, timeout);
			}else {
				// Second element is the user agent.
				return JalvilixNetwork.wgetText(urls[0], 3, timeout, timeout, urls[1]); 
			}
	    }
		
	    @Override
	    protected void onPostExecute(String result) {
	        // onResult does nothing here, so the value reaches callers only through get().
	        onResult(result);
	    }
	    
	    protected void onResult(String result) {
	    }
	}
}
