package com.cyrarex.linmedia.app.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.cyrarex.linmedia.app.LinMediaApplication;
import com.cyrarex.linmedia.app.net.RequestSource;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base fragment that cancels its pending Volley requests when it is stopped.
 */
public class LinFragment extends Fragment implements RequestSource {
    private static final String ARG_CATEGORY_ID = "category_code";
    private static final String ARG_CATEGORY_NAME = "category_name";
    String volleyTag = null;
    /**
     * Static and atomic, so tags stay unique across all instances of every subclass.
     */
    private static AtomicInteger fragmentIndex = new AtomicInteger(0);

    @Override
    public void clearRequests() {
        LinMediaApplication.getInstance().getVolleyQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> itvRequest) {
                Log.v("volleyCancel", itvRequest.getTag() + " " + getVolleyTag() + " " + (itvRequest.getTag() == getVolleyTag()));
                // Matching uses ==, so requests must be tagged with the string returned by
                // getVolleyTag itself; an equal copy does not match.
                return itvRequest.getTag() == getVolleyTag();
            }
        });
    }

    @Override
    public void onStop() {
        // Cancelling before super.onStop keeps late responses from reaching a stopped fragment.
        clearRequests();
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only unlocks the orientation; fragments that return false never reset a lock set
        // elsewhere.
        if (allowLandscape()) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Fragments that want to allow screen rotation should override this method.
     *
     * @return a boolean indicating if this fragment allows landscape views to be used.
     */
    public boolean allowLandscape() {

        return false;
    }

    @Override
    public String getVolleyTag() {
        if (volleyTag == null) {
            // Lazily assigned and then fixed for the fragment's lifetime, for example
            // "com.example.Foo_3".
            volleyTag = getClass().getCanonicalName() + "_" + fragmentIndex.getAndIncrement();
        }
        return volleyTag;
    }

    /**
     * Returns string with information for breadcrumbs
     *
     * @return the fragment description, with category id and name if present in the arguments
     */
    public String getBreadCrumbInfo() {

        // Category details are appended only for the arguments that are present.
        String breadCrumbTitle = toString();//Fallback for simple fragments without arguments.
        Bundle arguments = getArguments();

        if (arguments != null) {
            if (arguments.get(ARG_CATEGORY_ID) != null) {
                breadCrumbTitle += "\nCategoryId: " + arguments.get(ARG_CATEGORY_ID);
            }

            if (arguments.get(ARG_CATEGORY_NAME) != null) {
                breadCrumbTitle += "\nCategoryName: " + arguments.get(ARG_CATEGORY_NAME);
            }
        }

        return breadCrumbTitle;
    }
}
