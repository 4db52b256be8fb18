/*
 * Runnable that calls a no-argument method by reflection on a JalvilixCCUI instance; any exception
 * the call throws is caught and discarded.
 */
package com.jalvilix.androidsdk.player;

import java.lang.reflect.Method;

class UiMethodRunnable implements Runnable {
    final JalvilixCCUI ccui;
    final Method method;

    UiMethodRunnable(JalvilixCCUI instance, Method method) {
        this.ccui = instance;
        this.method = method;
    }

    @Override
    public void run() {
        try {
            this.method.invoke(this.ccui);
        } catch (Exception e) {
        }
    }
}
