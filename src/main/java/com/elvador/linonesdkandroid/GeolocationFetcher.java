/*
 * Gathers the device's serving cell and, when Wi-Fi is connected, its access point. It builds a
 * JSON description of them and passes it, with the Google geolocation URL, to an async task that
 * reports to the listener. fetchGeoLocation sets the order: network check, radio type, operator
 * codes, cell identity, then createData and callWebService. Collected values and JSON objects live
 * in instance fields, so each step reads what earlier ones wrote. If no network is connected,
 * nothing is reported at all.
 */
package com.elvador.linonesdkandroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.lin.pojo.GeolocationBean;
import com.elvador.lin.AsynTask.GetGeolocationAsync;
import com.elvador.lin.interfaces.TaskCompleteListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeolocationFetcher {

    private Context mContext;
    private GeolocationBean locationBeanList;
    private TaskCompleteListener getResultFromServerInterface;
    private int homeMobileCountryCode = 0, homeMobileNetworkCode = 0, cellId = 0, cellLac = 0;
    private String carrier = "", radioType = "";
    /**
     * Created once per instance and reused, so calling createData again adds to these same arrays
     * rather than starting fresh.
     */
    private JSONObject parent = new JSONObject(), cellTower = new JSONObject(), wifiAccesPoint = new JSONObject();
    private JSONArray cellTowerArray = new JSONArray(), wifiAccessPointsArray = new JSONArray();
    private GetGeolocationAsync connectionLT;
    /**
     * Static, so the last Wi-Fi reading is shared by every GeolocationFetcher.
     */
    private static String ssid, wifiBSSID;
    private static int wifiSignalStrength;

    public GeolocationFetcher(Context context, TaskCompleteListener getResultFromServerInterface) {
        mContext = context;
        this.getResultFromServerInterface = getResultFromServerInterface;
    }

    public void fetchGeoLocation() {
        if (isNetworkAvailable(mContext)) {
            TelephonyManager telephonyManager = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE));
            radioType = getPhoneType(telephonyManager);
            System.out.println("radioType " + radioType);
            // Only GSM and CDMA phones are located; "none" or an unrecognised type goes to the
            // listener as null results with the message "Error in Network".
            if (radioType.equalsIgnoreCase("gsm")) {
                getCellInfo(telephonyManager);
                getCarrierInfoGSM(telephonyManager);
                createData();
                callWebService();
            } else if (radioType.equalsIgnoreCase("cdma")) {
                getCellInfo(telephonyManager);
                getCarrierInfoCDMA(telephonyManager);
                createData();
                callWebService();
            } else {
                System.out.println("No Network");
                getResultFromServerInterface.onTaskCompleted(null, "Error in Network", null);
            }
        }
    }

    public void callWebService() {
        // The key is concatenated as it stands, so Constants.geoLocationApikey has to be assigned
        // before this runs.
        String googleAppKey = "https://www.googleapis.com/geolocation/v1/geolocate?key=" + Constants.geoLocationApikey;
        connectionLT = new GetGeolocationAsync(mContext, googleAppKey, locationBeanList, GeolocationBean.class, getResultFromServerInterface, parent);
        connectionLT.execute();

    }

    /**
     * Must follow getCellInfo and one of the getCarrierInfo methods, since it copies their fields;
     * without them every code and id is sent as 0.
     */
    public void createData() {
        try {
            parent.put("homeMobileCountryCode", homeMobileCountryCode);
            parent.put("homeMobileNetworkCode", homeMobileNetworkCode);
            parent.put("carrier", carrier);
            cellTower.put("cellId", cellId);
            cellTower.put("locationAreaCode", cellLac);
            cellTower.put("mobileCountryCode", homeMobileCountryCode);
            cellTower.put("mobileNetworkCode", homeMobileNetworkCode);
            cellTowerArray.put(cellTower);
            // Adds wifiAccessPoints to parent only when Wi-Fi data is found; failures inside it
            // are caught there and do not stop cellTowers from being added.
            getConnectedWifiInfo(mContext);
            parent.put("cellTowers", cellTowerArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the telephony constant to the lower-case name that fetchGeoLocation compares; any other
     * phone type, such as SIP, yields an empty string.
     */
    String getPhoneType(TelephonyManager telephonyManager) {
        int phoneType = telephonyManager.getPhoneType();
        String phoneName = "";

        switch (phoneType) {
            case (TelephonyManager.PHONE_TYPE_CDMA):
                phoneName = "cdma";
                break;
            case (TelephonyManager.PHONE_TYPE_GSM):
                phoneName = "gsm";
                break;
            case (TelephonyManager.PHONE_TYPE_NONE):
                phoneName = "none";
                break;
            default:
                break;
        }
        return phoneName;
    }

    /**
     * The operator string is the MCC followed by the MNC, so "310260" gives country code 310 and
     * network code 260, and substring(3) takes a two- or three-digit MNC alike; an empty string
     * leaves the previous values in place.
     */
    public void getCellInfo(TelephonyManager telephonyManager) {

        String networkOperator = telephonyManager.getNetworkOperator();

        if (!networkOperator.isEmpty()) {
            homeMobileCountryCode = Integer.parseInt(networkOperator.substring(0, 3));
            homeMobileNetworkCode = Integer.parseInt(networkOperator.substring(3));
            carrier = telephonyManager.getNetworkOperatorName();
        }
    }

    /**
     * The cast relies on fetchGeoLocation having seen a GSM phone; a null location leaves cellId
     * and cellLac as they were.
     */
    public void getCarrierInfoGSM(TelephonyManager telephonyManager) {
        final GsmCellLocation location = (GsmCellLocation) telephonyManager.getCellLocation();
        if (location != null) {
            cellId = location.getCid();
            cellLac = location.getLac();
        }
    }

    /**
     * For CDMA the base station id fills cellId and the network id fills the locationAreaCode
     * slot.
     */
    public void getCarrierInfoCDMA(TelephonyManager telephonyManager) {
        final CdmaCellLocation location = (CdmaCellLocation) telephonyManager.getCellLocation();
        if (location != null) {
            cellId = location.getBaseStationId();
            cellLac = location.getNetworkId();
        }
    }

    /**
     * Returns true as soon as any network of any type reports CONNECTED; a missing service or
     * network list gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fills one access point entry from the current connection: BSSID upper-cased as macAddress,
     * RSSI in dBm as signalStrength, and age 0. A disconnected Wi-Fi or empty SSID adds nothing,
     * and any exception, including a null network info, is printed and swallowed.
     */
    public void getConnectedWifiInfo(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWifi.isConnected()) {
                WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                WifiInfo myWifiInfo = myWifiManager.getConnectionInfo();
                if (myWifiInfo != null && !TextUtils.isEmpty(myWifiInfo.getSSID())) {
                    ssid = myWifiInfo.getSSID();
                    wifiBSSID = myWifiInfo.getBSSID();
                    wifiSignalStrength = myWifiInfo.getRssi();

                    wifiAccesPoint.put("macAddress", wifiBSSID.toUpperCase());
                    wifiAccesPoint.put("signalStrength", wifiSignalStrength);
                    wifiAccesPoint.put("age", 0);


                    wifiAccessPointsArray.put(wifiAccesPoint);
                    parent.put("wifiAccessPoints", wifiAccessPointsArray);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


}
