/*
 * Base dialog fragment that gives each instance its own request tag and cancels the matching
 * queued Volley requests when the fragment stops.
 */
package com.cyrarex.linmedia.app.fragment;

import android.support.v4.app.DialogFragment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.net.RequestSource;

import java.util.concurrent.atomic.AtomicInteger;

public class LinDialogFragment extends DialogFragment implements RequestSource {
	private static AtomicInteger fragment_index = new AtomicInteger(0);
	String volleyTag = null;

	@Override
	public void clearRequests() {
		LinMediaApplication.getInstance().getVolleyQueue()
				.cancelAll(new RequestQueue.RequestFilter() {
					@Override
					public boolean apply(Request<?> itvRequest) {
						Log.v("volleyCancel", itvRequest.getTag() + " "
								+ getVolleyTag() + " "
								+ (itvRequest.getTag() == getVolleyTag()));
						// Compares by reference, so only requests tagged with this very String
						// object are cancelled, not ones with an equal but separate string.
						return itvRequest.getTag() == getVolleyTag();
					}

				});
	}

	@Override
	public void onStop() {
		clearRequests();
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public String getVolleyTag() {
		if (volleyTag == null) {
			// Built lazily once; the shared counter makes the tags of two instances of one class
			// differ, e.g. suffix _0 then _1.
			volleyTag = getClass().getCanonicalName() + "_"
					+ fragment_index.getAndIncrement();
		}
		return volleyTag;
	}

}
