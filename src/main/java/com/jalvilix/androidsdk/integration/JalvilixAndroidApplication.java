package com.jalvilix.androidsdk.integration;

import android.support.multidex.MultiDexApplication;

import com.jalvilix.androidsdk.R;
import com.google.android.libraries.cast.companionlibrary.cast.CastConfiguration;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;

/**
 * <p>
 * {@link MultiDexApplication} is used instead of {@link android.app.Application};
 * MultiDexApplication accommodates the Chromecast library that is using a large
 * number of methods (more than 65K), which exceeds the DEX limitations. For
 * more details, please refer to: <a href=
 * "http://developer.android.com/tools/support-library/index.html#msdk">
 * http://developer.android.com/tools/support-library/index.html#msdk</a>.
 * </p>
 * 
 */
public class JalvilixAndroidApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        // The superclass call must come first so MultiDex is installed before any class from a
        // secondary DEX file, such as the cast library, is loaded.
        super.onCreate();
        String appId = getString(R.string.app_id);
        // initialize VideoCastManager
        CastConfiguration.Builder builder = new CastConfiguration.Builder(appId);
        // Custom messages are exchanged on this namespace, so a cast receiver must listen on the
        // same string for CCastAPI.sendCustomMessage to reach it.
        builder.addNamespace("urn:x-cast:com.jalvilix.chromecast");
        VideoCastManager.initialize(this, builder.build());
    }

}
