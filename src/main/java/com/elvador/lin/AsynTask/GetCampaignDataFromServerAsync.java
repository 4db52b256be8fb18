/*
 * doInBackground reads the body on AsyncTask's worker thread, and onPostExecute then delivers it
 * on the main thread, so the listener may touch views. Unless the task is cancelled, a given
 * listener gets exactly one getCampaignData call: the whole body, or an empty string after a
 * non-200 status or any exception.
 */
package com.elvador.lin.AsynTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elvador.lin.interfaces.NotifyListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fetches the geofence campaign list from the given URL and hands the raw response body to the
 * listener's getCampaignData; on a failure or a status other than 200 the listener gets "".
 */
public class GetCampaignDataFromServerAsync extends AsyncTask<Void, Void, String> {

    private static final String TAG = "Inside GetCampaignData";
    private static final String LOG_TAG = "GetCampaignData";
    private String url;
    private NotifyListener notifyListener;

    public GetCampaignDataFromServerAsync(Context context, String url, NotifyListener notifyListener) {
        this.url = url;
        this.notifyListener = notifyListener;
        Log.i(LOG_TAG, "Sequence GetCampaignDataFromServerAsync Constructor called ");
    }

    @Override
    protected String doInBackground(Void... params) {
        StringBuilder builder = new StringBuilder();
        try {
            Log.i(TAG, "Called Url - " + url);
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(new HttpGet(url));
            StatusLine statusLine = response.getStatusLine();

            if (statusLine.getStatusCode() == 200) {
                InputStream lvStream = response.getEntity().getContent();
                // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
                BufferedReader reader = new BufferedReader(new InputStreamReader(lvStream));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Each line gets a newline back, so CRLF endings become a plain newline and a
                    // non-empty body always ends with one.
                    builder.append(line + "\n");
                }
                lvStream.close();
            } else {
                Log.e(TAG, "Server responded with status code: " + statusLine.getStatusCode());
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to send HTTP GET request due to: " + e);
            // Clears whatever was read before the failure, so the listener never gets a truncated
            // body.
            builder.setLength(0);
        }
        return builder.toString();
    }

    @Override
    protected void onPostExecute(String campaignData) {
        // Without a listener the body is dropped.
        if (notifyListener != null) {
            notifyListener.getCampaignData(campaignData);
        }
        Log.i(LOG_TAG, "Sequence GetCampaignDataFromServerAsync onPostExecute called ");
    }
}
