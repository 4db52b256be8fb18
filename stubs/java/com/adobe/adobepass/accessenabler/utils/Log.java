// Stand-in for Adobe Pass com.adobe.adobepass.accessenabler.utils.Log (the AccessEnabler SDK is
// not served by any registry): the SDK's logger, writing to android.util.Log.
package com.adobe.adobepass.accessenabler.utils;

public class Log {

    public static void d(String tag, String message) {
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }
}
