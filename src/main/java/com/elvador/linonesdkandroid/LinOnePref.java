/*
 * Persists SDK and user state in the private SharedPreferences file "Sparks", mostly as one getter
 * and setter pair per key. Every method reopens the file and commits synchronously through the
 * shared static fields. Besides plain values, it keeps two JSON-encoded lists, each stored with a
 * companion size key. jsonBQ is a queue of ParentJson records that setDataBQ appends to one at a
 * time. jsonBigQuery is a list of AdSdkDTO records.
 */
package com.elvador.linonesdkandroid;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.gson.Gson;
import com.lin.pojo.AdSdkDTO;
import com.lin.pojo.ParentJson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class LinOnePref {
    public Context mContext;
    public static final String Shared_Pref = "Sparks";
    /**
     * Static and shared by all instances; every method reassigns them before use, so neither
     * carries meaning from one call to the next.
     */
    public static SharedPreferences settings;
    public static SharedPreferences.Editor editor;

    public LinOnePref(Context context) {
        mContext = context;
    }

    public void setUserEmail(String mail) {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("email", mail);
        editor.commit();
    }

    public String getUserEmail() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);

        String mail = settings.getString("email", "");

        return mail;

    }

    public void setUserName(String userName) {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("userName", userName);
        editor.commit();
    }

    public String getUserName() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);

        String name = settings.getString("userName", "");

        return name;

    }

    public void setUserPhotoUrl(String url) {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("photoUrl", url);
        editor.commit();
    }

    public String getUserPhotoUrl() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);

        String mail = settings.getString("photoUrl", "");

        return mail;

    }

    public void setSignInStatus(boolean signin) {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("status", signin);
        editor.commit();
    }

    /**
     * Defaults to true when no status was ever saved.
     */
    public boolean getSignInStatus() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);

        boolean status = settings.getBoolean("status", true);

        return status;

    }

    /**
     * Records the save time alongside the code as epoch milliseconds, which getLastUpdate reads
     * back.
     */
    public void setPublisherID(String pubCode) {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("pubcode", pubCode);
        editor.putLong("pubcode_timestamp", new Date().getTime());
        editor.commit();
    }

    public String getPublisherID() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);

        String pubCode = settings.getString("pubcode", "");

        return pubCode;
    }

    /**
     * Returns 0 if no publisher code has been saved.
     */
    public long getLastUpdate() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);

        long timeStamp = settings.getLong("pubcode_timestamp", 0);

        return timeStamp;
    }

    public void setAdUnitPref(String adunitPref) {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("adunitpref", adunitPref);
        editor.commit();
    }

    public String getAdUnitPref() {

        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);

        String adunitpref = settings.getString("adunitpref", "");

        return adunitpref;
    }

    /**
     * Stores whatever time the caller passes; getLastTime returns 0 until it is set.
     */
    public void setLastTime(Long time) {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putLong("lastTime", time);
        editor.commit();
    }

    public long getLastTime() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);

        long lastTime = settings.getLong("lastTime", 0);

        return lastTime;
    }

    public void saveCampaignDataPref(String campaignData) {

        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("campaignData", campaignData).commit();
    }

    public String getCampaignDataPref() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        return settings.getString("campaignData", "");
    }

    /**
     * Reads the whole queue, appends one record and writes the whole queue back, so each call
     * re-serializes every queued record. Records whose call source is "system" are not queued, and
     * any exception, such as a null call source, is swallowed and the record is lost.
     */
    public void setDataBQ(ParentJson jsonBQ) {


        try {
            List<ParentJson> listParentJsonList = getDataBQ();
            // getDataBQ returns null when the key has never been written.
            if (listParentJsonList == null) {
                listParentJsonList = new ArrayList<>();
            }
            if (!jsonBQ.getCallAdSource().equalsIgnoreCase(Constants.CALLADSOURCESYSTEM)) {
                listParentJsonList.add(jsonBQ);
                saveDataBq(listParentJsonList);

            }
        } catch (Exception e) {
        }

    }

    /**
     * Returns null only when the key was never written. After removeDataBigQuery the key holds an
     * empty string, which Gson parses to null, so the result is an empty list instead.
     */
    public ArrayList<AdSdkDTO> getDataBigQuery() {

        List<AdSdkDTO> listParentJsonList = new ArrayList<>();
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);

        if (settings.contains("jsonBigQuery")) {
            Gson gson = new Gson();
            AdSdkDTO[] parentJson = gson.fromJson(
                    settings.getString("jsonBigQuery", ""),
                    AdSdkDTO[].class);
            if (parentJson != null) {
                // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList that
                // callers can grow; that copy is also what makes the cast below hold.
                listParentJsonList = Arrays.asList(parentJson);
                listParentJsonList = new ArrayList<>(
                        listParentJsonList);
            }
            return (ArrayList<AdSdkDTO>) listParentJsonList;
        } else {
            return null;
        }
    }

    /**
     * Writes the list and its size together, so the count can be read without parsing the JSON.
     */
    private void saveDataBiqQuery(List<AdSdkDTO> jsonDataBQ) {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(jsonDataBQ);
        System.out.println("save BQ insert data " + jsonFavorites);

        editor.putString("jsonBigQuery", jsonFavorites);
        editor.putInt("jsonBigQuerySize", jsonDataBQ.size());
        editor.commit();
    }

    /**
     * Same contract as getDataBigQuery for the jsonBQ key: null if never written, an empty list
     * after removeDataBQ, otherwise a mutable copy.
     */
    public List<ParentJson> getDataBQ() {


        List<ParentJson> listParentJsonList = new ArrayList<>();
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);

        if (settings.contains("jsonBQ")) {
            Gson gson = new Gson();
            ParentJson[] parentJson = gson.fromJson(
                    settings.getString("jsonBQ", ""),
                    ParentJson[].class);
            if (parentJson != null) {
                listParentJsonList = Arrays.asList(parentJson);
                listParentJsonList = new ArrayList<>(
                        listParentJsonList);
            }
            return (ArrayList<ParentJson>) listParentJsonList;
        } else {
            return null;
        }
    }

    /**
     * Reads the count that saveDataBq stores beside the JSON, avoiding a parse; returns 0 when it
     * was never written.
     */
    public int getDataBQSize() {

        int sizeBQData = 0;

        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        if (settings.contains("jsonBQSize")) {
            sizeBQData = settings.getInt("jsonBQSize", 0);
        }

        return sizeBQData;

    }

    private void saveDataBq(List<ParentJson> jsonDataBQ) {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        Gson gson = new Gson();
        String jsonFavorites = gson.toJson(jsonDataBQ);

        editor.putString("jsonBQ", jsonFavorites);
        editor.putInt("jsonBQSize", jsonDataBQ.size());
        editor.commit();
    }

    /**
     * Blanks the list rather than removing the key, so contains stays true and the getter yields
     * an empty list, not null.
     */
    public void removeDataBigQuery() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("jsonBigQuery", "");
        editor.putInt("jsonBigQuerySize", 0);
        editor.commit();
    }

    /**
     * Same blanking as removeDataBigQuery, applied to the jsonBQ queue.
     */
    public void removeDataBQ() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("jsonBQ", "");
        editor.putInt("jsonBQSize", 0);
        editor.commit();
    }

    /**
     * Stamps the current wall-clock time; getBQLastTime returns 0 before the first stamp.
     */
    public void setBQLastTime() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putLong("updateBQLastTime", System.currentTimeMillis());
        editor.commit();
    }

    public long getBQLastTime() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);

        long lastTime = settings.getLong("updateBQLastTime", 0);

        return lastTime;

    }

    /**
     * Key under which LinSdkReciever stores the time of its next scheduled alarm, not the time it
     * last ran.
     */
    private String linRecieverLT = "linRecieverLastTimeExecute";

    public void setLinRecieverLastTime(Long time) {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putLong(linRecieverLT, time);
        editor.commit();
    }

    public long getLinRecieverLastTime() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);

        long lastTime = settings.getLong(linRecieverLT, 0);

        return lastTime;
    }

    /**
     * Stored as strings since SharedPreferences offers no double setter, and a float would lose
     * precision.
     */
    public void setUserLocationGps(Location location) {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("user_latitude", Double.toString(location.getLatitude()));
        editor.putString("user_longitude", Double.toString(location.getLongitude()));
        editor.commit();
    }

    /**
     * Clearing writes "0.0" for both, so a cleared location reads back the same as one never
     * saved.
     */
    public void clearUserLocationGps() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("user_latitude", "0.0");
        editor.putString("user_longitude", "0.0");
        editor.commit();
    }

    /**
     * Always returns a new Location under the provider name "lastLocation"; unset or cleared
     * values give latitude 0 and longitude 0.
     */
    public Location getUserLocationGps() {
        Location lastLocation = new Location("lastLocation");
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        lastLocation.setLatitude(Double.parseDouble(settings.getString("user_latitude", "0.0")));
        lastLocation.setLongitude(Double.parseDouble(settings.getString("user_longitude", "0.0")));

        return lastLocation;
    }

    /**
     * Stores the builder's current text; the getter wraps the saved text in a new builder, so
     * later edits change nothing until saved again.
     */
    public void setUserRecentCities(StringBuilder cityValue) {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        editor = settings.edit();
        editor.putString("userCities", cityValue.toString());
        editor.commit();
    }

    public StringBuilder getUserRecentCities() {
        settings = mContext.getSharedPreferences(Shared_Pref, Context.MODE_PRIVATE);
        StringBuilder userCitiesStringBuilder = new StringBuilder(settings.getString("userCities", ""));
        return userCitiesStringBuilder;
    }

}
