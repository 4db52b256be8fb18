package com.elvador.linonesdkandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.TimeZone;

/**
 * Device, app and network values sent with every ad request, and the publisher values the
 * validation reply stores (in the "LinOne" preferences, beside LinOneBanner's action and encode).
 */
public class ParametersJson {

    private static final String LOG_TAG = "SDK Parameters";
    /**
     * The preferences file name; any other class that reads these keys must use the same name.
     */
    private static final String Shared_Pref = "LinOne";

    /**
     * The Google advertising id; null until the thread started by getIdThread has read it.
     */
    public static String adInfo;

    /**
     * Stays false, so doNotTrack answers 0, until the id thread succeeds.
     */
    private static boolean limitAdTracking = false;

    /**
     * Reads the advertising id on a new thread: AdvertisingIdClient must not run on the main
     * thread. Without Play services adInfo stays null.
     */
    public static void getIdThread(final Context context) {
        // Each call starts a new thread, and whichever thread finishes last sets both fields.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    adInfo = info.getId();
                    limitAdTracking = info.isLimitAdTrackingEnabled();
                } catch (Exception e) {
                    // On failure both fields keep their earlier values.
                    Log.i(LOG_TAG, "inside getIdThread " + e);
                }
            }
        }).start();
    }

    /**
     * "1" when the user limited ad tracking, else "0".
     */
    public static String doNotTrack() {
        return limitAdTracking ? "1" : "0";
    }

    /**
     * The Wi-Fi address in dotted form; "0.0.0.0" when Wi-Fi has none.
     */
    public static String getLocalIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // The int holds the address bytes in little-endian order.
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * The first address of a non-loopback interface, IPv4 or IPv6 as asked; "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // Skips loopback addresses and those of the other family; interfaces and their
                    // addresses are taken in the order the system lists them, and the first match
                    // wins.
                    if (address.isLoopbackAddress() || (address instanceof Inet4Address) != useIPv4) {
                        continue;
                    }
                    String host = address.getHostAddress();
                    int zone = host.indexOf('%');
                    // IPv6 link-local addresses carry a zone suffix, which is cut off:
                    // fe80::1%wlan0 becomes fe80::1.
                    return zone < 0 ? host : host.substring(0, zone);
                }
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "inside getIPAddress " + e.getMessage());
        }
        return "";
    }

    public static String getAppLable(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Falls back to Unknown when the package lookup fails.
        return ai != null ? pm.getApplicationLabel(ai).toString() : "Unknown";
    }

    public static String getBundleId(Context context) {
        return context.getPackageName();
    }

    public static String getAppStoreUrl(Context context) {
        // Builds the address of the Play Store details page for this package.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            // versionName is null when the manifest sets none, and a failed lookup gives an empty
            // string.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getTimeZone(Context context) {
        // The context is not used; the ID is the device's default zone, such as Europe/Berlin.
        return TimeZone.getDefault().getID();
    }

    /**
     * The active network's type name, such as "WIFI" or "MOBILE"; "" when offline.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info == null ? "" : info.getTypeName();
    }

    /**
     * The mobile country code: the first three digits of the network operator; "" without one.
     */
    public static String getMCC(Context context) {
        String operator = networkOperator(context);
        // The operator string is the country code followed by the network code: 12345 gives MCC
        // 123 and MNC 45, while three digits or fewer give empty strings for both.
        return operator.length() > 3 ? operator.substring(0, 3) : "";
    }

    /**
     * The mobile network code: the digits after the country code; "" without one.
     */
    public static String getMNC(Context context) {
        String operator = networkOperator(context);
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    private static String networkOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getNetworkOperator();
        // Null becomes an empty string, so the length checks in getMCC and getMNC never hit null.
        return operator == null ? "" : operator;
    }

    public static void setPubCode(Context context, String pubCode) {
        put(context, "pubCode", pubCode);
    }

    public static void setAppName(Context context, String appName) {
        put(context, "appName", appName);
    }

    public static void setPubName(Context context, String pubName) {
        put(context, "pubName", pubName);
    }

    public static void setServerVersion(Context context, String serverVersion) {
        put(context, "serverVersion", serverVersion);
    }

    private static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes to disk synchronously before returning, so each setter is a separate
        // blocking write.
        editor.commit();
    }
}
