package com.jalvilix.androidsdk.player.playlist;

import com.jalvilix.androidsdk.util.JalvilixAsyncUtil;
import com.jalvilix.androidsdk.util.AnvtLog;
import com.jalvilix.androidsdk.util.vast.VastModels;
import com.jalvilix.androidsdk.util.vast.VastParser;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility loading VAST ads from a url
 */
public class VastPlaylist {
    static final String TAG = "Playable Vast";

    public static ArrayList loadAds(String vastString, boolean isVod) {
        return loadAds(vastString, false, isVod);
    }

    /**
     * Returns null on fetch, parse or JSON failure. startOnly is accepted but not used for VAST.
     */
    public static ArrayList loadAds(String vastString, boolean startOnly, boolean isVod) {

        ArrayList vList = null; // Playable array list
        try {
            final String vastContent = downloadVast(vastString);
            final VastModels.Vast vast = parseVast(vastContent);
            if (vast == null) {
                // This log line downloads the VAST a second time.
                AnvtLog.e(TAG, "Unable parse vast string from: " + downloadVast(vastString));
            } else {
                vList = createPlayables(vast, isVod);
            }

        } catch (UnsupportedEncodingException | JSONException uex) {
            AnvtLog.e(TAG, "Unable get vast stream: " + uex.getMessage());
        }
        return vList;
    }

    /**
     * Create Playable array from vast objects
     *
     * @return ArrayList containing playable objects, null if vast is null
     */
    private static ArrayList createPlayables(final VastModels.Vast vast, boolean isVod) throws UnsupportedEncodingException, JSONException {
        if (vast == null) {
            AnvtLog.e(TAG, "Vast is null, unable to create VastAd playable list");
            return null;
        }

        final JSONArray jsonAds = vast.toJson();
        ArrayList vList = new ArrayList<>();

        for (int i = 0; i < jsonAds.length(); i++) {
            JSONObject jsonObj = jsonAds.getJSONObject(i);

            // Nested VAST in ad parameters is parsed; its playables are not added here
            if (!jsonObj.isNull("ad_parameters") && jsonObj.getString("ad_parameters").length() > 0) {
                createPlayables(parseVast(jsonObj.getString("ad_parameters")), isVod);
            }

            Playable adPlayable = Playable.createNewUsingVast(jsonObj, isVod);
            if (adPlayable != null) {
                vList.add(adPlayable);
                AnvtLog.d(TAG, "There are " + vList.size() + " ads in the array");
            }
        }
        return vList;
    }

    /**
     * retrieve Vast string from url
     *
     * @return raw vast string on success, null on failure
     */
    private static String downloadVast(final String vastString) {
        // 5000 ms timeout, longer than the 2000 ms used for VMAP.
        final String tmpURLResponse = JalvilixAsyncUtil.asyncWget(vastString, 5000);
        if (tmpURLResponse == null) {
            AnvtLog.e(TAG, "Unable get vast string from: " + vastString);
            return null;
        }
        return tmpURLResponse;
    }

    /**
     * Retrieve Parsed vast string
     *
     * @return Vast object upon successful parsing, null if vast could not be retrieved
     */
    private static VastModels.Vast parseVast(String vastContent) throws UnsupportedEncodingException {
        if (vastContent == null) {
            AnvtLog.e(TAG, "Vast String is null, can't parse content");
            return null;
        }
        // The content is decoded as UTF-8 bytes. The arguments 10 and true are passed to
        // VastParser as they stand.
        return VastParser.getVast(
                new ByteArrayInputStream(vastContent.getBytes("UTF-8")),
                10,
                true);
    }
}
