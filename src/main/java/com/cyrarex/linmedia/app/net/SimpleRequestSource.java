/*
 * Tags requests with the canonical name of a given class, so clearRequests can cancel every
 * request carrying getVolleyTag in the application's Volley queue at once.
 */
package com.cyrarex.linmedia.app.net;

import com.cyrarex.linmedia.app.LinMediaApplication;

public class SimpleRequestSource implements RequestSource{
    private Class clazz;

    public SimpleRequestSource(Class source) {
        clazz = source;
    }

    public class ClearListener {
        public void performClear() {
            clearRequests();
        }
    }

    public class ClearAdapter {
        public void onClear() {}
    }

    @Override
    public void clearRequests() {
        LinMediaApplication.getInstance().getVolleyQueue().cancelAll(getVolleyTag());
    }

    private String volleyTag;
    @Override
    public String getVolleyTag() {
        // Computed once and cached; sources built from the same class share a tag.
        if (volleyTag == null) {
            volleyTag = clazz.getCanonicalName();
        }
        return volleyTag;
    }
}
