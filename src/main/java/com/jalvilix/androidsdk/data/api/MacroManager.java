/*
 * Keeps a table of {{NAME}} placeholders with their current values and substitutes them into
 * strings and maps. The values start with player, device and OS details. Data and video events
 * keep them current with video length, stream type, MVPD, ad id and type, and derived metadata. A
 * background lookup adds the advertising ID, and the date and time entries are refreshed at most
 * every 30 seconds when expansion runs. The last constructed manager is kept in a static field,
 * and the map helpers expand through that instance rather than through this. Placeholders with no
 * entry yet stay in the text unchanged.
 */
package com.jalvilix.androidsdk.data.api;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.jalvilix.androidsdk.data.analytics.JalvilixEventHandler;
import com.jalvilix.androidsdk.integration.JalvilixConfig;
import com.jalvilix.androidsdk.integration.JalvilixGlobals;
import com.jalvilix.androidsdk.integration.JalvilixSDK;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MacroManager extends JalvilixEventHandler {

    private final static String LOG_TAG = "MacroManager: ";
    /**
     * Set by every constructor call, so the newest manager serves getInstance and the expand
     * helpers.
     */
    static MacroManager instance;
    /**
     * Raw map keyed by placeholder text, such as {{MVPD}}, with string values.
     */
    private HashMap macros;
    /**
     * Latest derived_metadata from a loaded video or program. expandPayload uses it as a lookup
     * table for payload values.
     */
    public JSONObject derivedMetadata = new JSONObject();
    /**
     * -1 means the date and time macros have never been filled.
     */
    private long lastRefreshTime = -1;
    /**
     * Seeds the placeholders known at startup, with -1 for positions, ad length and ad id until
     * events supply them. AD_POD_TYPE, VIDEO_LENGTH and the date, time and advertising entries are
     * absent until their events, refresh or lookup add them.
     */
    public MacroManager(){
        macros = new HashMap();
        macros.put(MacroKey.PLAYER_NAME.getText(), JalvilixSDK.getPlayerName() );
        macros.put(MacroKey.PLAYER_VERSION.getText(), JalvilixSDK.getSDKVersion() );
        macros.put(MacroKey.CHAPTER_POSITION.getText(), "-1");
        macros.put(MacroKey.AD_POD_POSITION.getText(), "-1");
        macros.put(MacroKey.AD_LENGTH.getText(), "-1");
        macros.put(MacroKey.AD_ID.getText(), "-1");
        macros.put(MacroKey.MVPD_ID.getText(), "" );
        macros.put(MacroKey.VIDEO_PLAY_TYPE.getText(), "manual");
        // For example, manufacturer acme and model X1 give ACME X1.
        macros.put(MacroKey.DEVICE.getText(), Build.MANUFACTURER.toUpperCase() + " " + Build.MODEL);
        macros.put(MacroKey.OS.getText(), "Android " + android.os.Build.VERSION.RELEASE);
        macros.put(MacroKey.STREAMTYPE.getText(),"");

        instance = this;

        // kick off the task to get the advertisingId;
        new AdvertisingIdTask().execute();
    }

    /**
     * Builds today's date as MM/DD/YYYY with a zero-padded month and day. Month is Calendar's
     * zero-based value plus one, so month 3 and day 7 give 03/07/ followed by the four-digit year.
     */
    private static String formatDate(){
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTimeInMillis(date.getTime());
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int month = cal.get(Calendar.MONTH) + 1;
        int year = cal.get(Calendar.YEAR);

        String formated = Integer.toString(month) + "/" + Integer.toString(day) + "/" + Integer.toString(year);
        if (month < 10 && day < 10) {
            formated = "0" + Integer.toString(month) +
                    "/" + "0" + Integer.toString(day) + "/" + Integer.toString(year);
        } else if (month < 10) {
            formated = "0" + Integer.toString(month) + "/" + Integer.toString(day) + "/" + Integer.toString(year);
        } else if (day < 10) {
            formated = Integer.toString(month) + "/" + "0" + Integer.toString(day) + "/" + Integer.toString(year);
        }
        return formated;
    }

    /**
     * Refreshes the date macros, then replaces every occurrence of each known placeholder. Keys
     * are taken in map order, so a value that itself contains a placeholder may or may not be
     * expanded by a later key.
     */
    public synchronized String expandMacros(String input){

        refreshDateMacros();
        for(Object o : macros.keySet()){
            String key = (String)o;
            String value = (String) macros.get(key);
            input = input.replace(key, value);
        }

        return input;
    }
    static public MacroManager getInstance(){

        return instance;
    }

    /**
     * Expands the caller's map in place and returns a shallow copy, so the argument and the result
     * both hold the expanded values.
     */
    public HashMap expandAll(HashMap input){
        expandInPlace(input);
        return new HashMap(input);
    }

    /**
     * Values must be strings. Each one is expanded through the static instance and is left
     * unchanged when no manager exists. Replacing values of existing keys during the key loop is
     * not a structural change, so the iteration stays valid.
     */
    private void expandInPlace(HashMap input){
        if(input == null){
            return;
        }
        for(Object key : input.keySet()){
            String k = (String)key;

            String v = (String)input.get(k);
            if(instance != null){
                input.put(k, instance.expandMacros(v));
            }else{
                input.put(k,v);
            }
        }
    }

    /**
     * Turns a JSON payload into a string map. When a value names a key of derivedMetadata, it is
     * first swapped for that entry; empty results are dropped and the rest are macro-expanded. For
     * example, {"show":"title"} with derived {"title":"News {{TIME_HOUR}}"} at 9am gives show=News
     * 09. When no manager exists, the map comes back empty.
     */
    public HashMap expandPayload(JSONObject payload){
        HashMap<String, String> params = new HashMap<String, String>();
        Iterator<String> keys = payload.keys();
        if(instance == null){
            AnvtLog.e(LOG_TAG, "MacroManager is null");
        }else{
            while(keys.hasNext()){

                String key = keys.next();
                String value = payload.optString(key);
                if (derivedMetadata.optString(value, null) != null) {
                    value = derivedMetadata.optString(value, null);
                }
                if (value.length() != 0) {

                    params.put(key, instance.expandMacros(value));
                }

            }
        }
        return params;
    }

    @Override
    public boolean onDataEvent(JalvilixGlobals.DataEvent event, String orderId, Bundle bundle){
        // VIDEO_LENGTH comes from duration, or -1 when it is absent. STREAMTYPE becomes Live for
        // video_type 2 and VOD for anything else, including a missing type.
        if (event == JalvilixGlobals.DataEvent.VIDEO_LOAD_SUCCESS){
            try {
                JSONObject current = new JSONObject(bundle.getString("videoJson"));
                int length = current.optInt("duration", -1);
                String type = current.optString("video_type");
                JSONObject derivedData = null;
                synchronized (this){
                    macros.put(MacroKey.VIDEO_LENGTH.getText(), "" + length);
                    if(type.equalsIgnoreCase("2")){
                        macros.put(MacroKey.STREAMTYPE.getText(),"Live");
                    }else {
                        macros.put(MacroKey.STREAMTYPE.getText(),"VOD");
                    }
                }
                // derivedMetadata is replaced only when the video carries one, so an earlier
                // program's set survives otherwise.
                if (current.optJSONObject("derived_metadata") != null) {
                    derivedData = current.optJSONObject("derived_metadata");
                }

                if (derivedData != null) {
                    synchronized (this) {
                        derivedMetadata = derivedData;
                    }
                }

                // A non-empty configured MVPD id overrides whatever value the MVPD events stored.
                if(JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdId) != null && !JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdId).equals("")) {
                    macros.put(MacroKey.MVPD_ID.getText(), JalvilixConfig.getInstance().userInfo.getUserInfo(JalvilixConfig.UserInfo.mvpdId));
                }


            } catch (JSONException e) {
                //ignore here
            }
        }else if(event == JalvilixGlobals.DataEvent.ADOBEPASS_AUTHN_MVPDID){
            // bundle is read directly, so it must be non-null for this event.
            macros.put(MacroKey.MVPD_ID.getText(), bundle.getString("mvpdId"));
        }else if(event == JalvilixGlobals.DataEvent.ADOBEPASS_USER_NOT_AUTHENTICATED){
            macros.put(MacroKey.MVPD_ID.getText(), "");
        }else if (event == JalvilixGlobals.DataEvent.NEW_PROGRAM_METADATA) {
            try {

                JSONObject metadata = null;
                JSONObject derivedData = null;
                JSONObject current = new JSONObject(bundle.getString("metaDataString"));

                // The metadata may be wrapped in an "event" json or may sit directly in the root.
                if (current.optJSONObject("event") != null) {
                    metadata = current.optJSONObject("event");
                } else {
                    metadata = current;
                }

                // Values of a "derived_metadata" object are looked up and macro-expanded in expandPayload.
                if (metadata.optJSONObject("derived_metadata") != null) {
                    derivedData = metadata.optJSONObject("derived_metadata");
                }

                if (derivedData != null) {
                    synchronized (this) {
                        derivedMetadata = derivedData;
                    }
                }
        } catch (JSONException e) {
          e.printStackTrace();
        }
    }


        // Every branch reports the event as not handled.
        return false;
    }

  @Override
    public boolean onVideoEvent(JalvilixGlobals.VideoEvent event, Bundle bundle){
        // Ad id and pod type are set only when their bundle key is present. A missing key keeps
        // the previous ad's value.
        if (event == JalvilixGlobals.VideoEvent.STREAMINFO_AD_STARTED){
            if(bundle.containsKey("adid")){
                synchronized (this) {
                    macros.put(MacroKey.AD_ID.getText(), bundle.getString("adid"));
                }
            }
            if(bundle.containsKey("type")){
                synchronized (this) {
                    macros.put(MacroKey.AD_POD_TYPE.getText(), bundle.getString("type"));
                }
            }
        }
        return false;
    }

    /**
     * Called under the lock held by expandMacros. Within 30000 ms of the last fill nothing is
     * recomputed, so a minute rollover can show up to 30 seconds late. Hours use the 24-hour clock
     * and are zero-padded, so 9:05 gives 09 and 05. The weekday name is in US English, such as
     * Monday.
     */
    private void refreshDateMacros(){

        long now = System.currentTimeMillis();
        if(lastRefreshTime != -1 && now - lastRefreshTime <= 30000) {
            // let's not bother to refresh.
            return;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        int minutes = cal.get(Calendar.MINUTE);
        int hours = cal.get(Calendar.HOUR_OF_DAY);
        String hour = (hours < 10)?"0" + Integer.toString(hours):Integer.toString(hours);
        String minute =  (minutes < 10)?"0" + Integer.toString(minutes): Integer.toString(minutes);
        String day = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
        macros.put(MacroKey.DATE_DAY.getText(), day);
        macros.put(MacroKey.DATE.getText(), MacroManager.formatDate());
        macros.put(MacroKey.TIME_HOUR.getText(), hour);
        macros.put(MacroKey.TIME_MIN.getText(), minute);
        lastRefreshTime = now;
    }
    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * digits. Null input returns null.
     */
    private String md5(String s)
    {
        if(s == null){
            return null;
        }
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            s = new BigInteger(1, messageDigest).toString(16);
            // BigInteger drops leading zero digits, so this loop pads them back up to 32
            // characters.
            while (s.length() < 32) {
                s = "0" + s;
            }
            return s;
        }
        catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Constant names do not always match their placeholder text: MVPD_ID is {{MVPD}}, TIME_MIN is
     * {{TIME_MINUTE}}, and OS is {{SYSTEM_NAME}}.
     */
    private enum MacroKey{
        PLAYER_NAME("{{PLAYER_NAME}}"),
        PLAYER_VERSION("{{PLAYER_VERSION}}"),
        CHAPTER_POSITION("{{CHAPTER_POSITION}}"),
        AD_POD_POSITION("{{AD_POD_POSITION}}"),
        AD_POD_TYPE("{{AD_POD_TYPE}}"),
        AD_LENGTH("{{AD_LENGTH}}"),
        AD_ID("{{AD_ID}}"),
        MVPD_ID("{{MVPD}}"),
        VIDEO_PLAY_TYPE("{{VIDEO_PLAY_TYPE}}"),
        DATE("{{DATE}}"),
        DATE_DAY("{{DATE_DAY}}"),
        TIME_HOUR("{{TIME_HOUR}}"),
        TIME_MIN("{{TIME_MINUTE}}"),
        ADVERTISING_ID("{{ADVERTISING_ID}}"),
        UNIQUE_MD5("{{UNIQUE_MD5}}"),
        VIDEO_LENGTH("{{VIDEO_LENGTH}}"),
        DEVICE("{{DEVICE}}"),
        OS("{{SYSTEM_NAME}}"),
        STREAMTYPE("{{STREAMTYPE}}");



        private final String text;

        MacroKey(String text) {
            this.text = text;
        }

        private String getText() {
            return text;
        }
    }

    /**
     * Looks up the advertising ID off the main thread. Until it finishes, ADVERTISING_ID and
     * UNIQUE_MD5 stay unexpanded.
     */
    private class AdvertisingIdTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... unused) {
            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo((Context) JalvilixConfig.getInstance().context.get());
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Any of the three caught failures gives N/A, which is then stored and hashed just
            // like a real ID.
            return (adInfo == null) ? "N/A" : adInfo.getId();
        }

        @Override
        protected void onPostExecute(String id) {
            // Runs on the main thread once the lookup finishes, and stores the ID along with its
            // MD5 under UNIQUE_MD5.
            macros.put(MacroKey.ADVERTISING_ID.getText(), id);
            AnvtLog.d(LOG_TAG, "AdverID is " + macros.get(MacroKey.ADVERTISING_ID.getText()));
            String md5 = md5(id);
            macros.put(MacroKey.UNIQUE_MD5.getText(), md5);
            AnvtLog.d(LOG_TAG, "MD5 hash of AdverID is " + macros.get(MacroKey.UNIQUE_MD5.getText()));
        }
    }


}
