/*
 * Downloads a VMAP document from a URL with a two-second limit, parses it, and turns each ad in
 * each ad break into a Playable through Playable.createNewUsingVast. With startOnly set, only
 * breaks whose timeOffset is start, 00:00:00 or 00 are kept. Ads that yield no Playable are
 * skipped. Returns null when the download, parsing or JSON reading fails; otherwise it returns a
 * list, which may be empty.
 */
package com.jalvilix.androidsdk.player.playlist;

import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.vmap.VmapModels;
import com.jalvilix.androidsdk.util.vmap.VmapParser;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility loading VMAP ads
 */
public class VmapPlaylist {
    static final String TAG = "Playable Vast";

    public static ArrayList loadAds(String vmapString, boolean isVod) {
        // The short form uses startOnly false, so ads from all breaks are returned.
        return loadAds(vmapString, false, isVod);
    }

    public static ArrayList loadAds(String vmapString, boolean startOnly, boolean isVod) {

        ArrayList vList = null; // Playable array list
        String tmpURLResponse = JalvilixAsyncUtil.asyncWget(vmapString, 2000);
        if (tmpURLResponse == null) {
            AnvtLog.e(TAG, "Unable get wmap string from: " + vmapString);
        } else {
            VmapModels.Vmap vmap = null;
            JSONArray jsonAds = null;
            try {
                vmap = parseVmap(tmpURLResponse);
                if (vmap == null) {
                    AnvtLog.e(TAG, "Unable parse wmap string from: " + tmpURLResponse);
                } else {
                    jsonAds = vmap.toJson();
                    ArrayList adList = new ArrayList<>();

                    for (int i = 0; i < jsonAds.length(); i++) {
                        JSONObject jsonObj = jsonAds.getJSONObject(i);
                        // Matching ignores case: "START" is kept and "00:00:05" is skipped. A
                        // break without timeOffset makes getString throw, which ends the whole
                        // load with null.
                        if(startOnly &&
                                (!jsonObj.getString("timeOffset").equalsIgnoreCase("start") &&
                                !jsonObj.getString("timeOffset").equalsIgnoreCase("00:00:00") &&
                                !jsonObj.getString("timeOffset").equalsIgnoreCase("00")))
                                continue;

                        JSONArray jsonAdArray = jsonObj.getJSONArray("ads");
                        for(int j = 0; j < jsonAdArray.length(); j++) {
                            // The break object is no longer needed, so the variable is reused for
                            // each ad inside it.
                            jsonObj = jsonAdArray.getJSONObject(j);
                            AnvtLog.d(TAG, "JSON " + j + "\n" + jsonObj.toString());

                            Playable adPlayable = Playable.createNewUsingVast(jsonObj, isVod);
                            if (adPlayable != null) {
                                adList.add(adPlayable);
                            }
                        }

                    }

                    AnvtLog.d(TAG, "There are " + adList.size() + " ads in the array");
                    // The list is assigned only after every break is read, so a JSONException in
                    // any break discards the ads already built.
                    vList = adList;
                }
            } catch (UnsupportedEncodingException uex) {
                AnvtLog.e(TAG, "Unable get wmap stream: " + uex.getMessage());
            } catch (JSONException jsonE) {
                jsonE.printStackTrace();
            }
        }
        return vList;
    }

    private static VmapModels.Vmap parseVmap(String vastContent) throws UnsupportedEncodingException {
        // The content is encoded as UTF-8 bytes because the parser reads from a stream.
        return VmapParser.getVmap(new ByteArrayInputStream(vastContent.getBytes("UTF-8")));
    }
}
