/*
 * Subclasses report their onStart and onStop to LinMediaApplication, which keeps a shared count of
 * started activities and uses it to detect foreground and background transitions.
 */
package com.cyrarex.linmedia.app;

import android.support.v4.app.FragmentActivity;

/**
 * Base class that registers global activity lifecycle events for the application
 */
public class LinActivity extends FragmentActivity {

    @Override
    protected void onStop() {
        super.onStop();
        LinMediaApplication.notifyActivityStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LinMediaApplication.notifyActivityStart();
    }
}
