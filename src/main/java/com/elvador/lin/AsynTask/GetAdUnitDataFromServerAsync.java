/*
 * Fetches ad unit data for a publisher code with an HTTP GET on a background thread and saves the
 * response body through LinOnePref. A static flag shared by all instances lets only the first
 * successful run in the process send the request, and later instances skip straight to logging.
 * The flag is reset on any failure so that the next instance tries again. onPostExecute only logs,
 * so callers get the result by reading the stored preference.
 */
package com.elvador.lin.AsynTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lin.pojo.Url;
import com.elvador.linonesdkandroid.LinOnePref;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GetAdUnitDataFromServerAsync extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "Inside GetAdUnitData";
    private static final String LOG_TAG = "GetAdUnitData";
    private int networkStatus;
    // Ensures the ad unit data is fetched only once per process
    private static boolean isCalled = false;
    private Context context;
    private String pubID;




    /**
     * Stores the context, used to open LinOnePref, and the publisher code that is appended to the
     * ad unit URL.
     */
    public GetAdUnitDataFromServerAsync(Context context,   String pubcode) {
        this.context=context;
        this.pubID=pubcode;
        Log.i(LOG_TAG, "Sequence GetAdUnitDataFromServerAsync Constructor called ");
    }


    @Override
    protected Void doInBackground(Void... params) {

        // The flag is set before the request and cleared again if the fetch fails or returns a
        // non-200 status, so a later instance in this process can retry.
        if(!isCalled) {
            isCalled = true;
            try {
                LinOnePref linOnePref = new LinOnePref(context);
                // The publisher code is appended directly to the base URL, with no separator or
                // encoding added.
                String dataurl= Url.prod_adunit_url + pubID;
                Log.i(TAG, "Called Url - "+dataurl);
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet(dataurl);
                HttpResponse response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                networkStatus = statusLine.getStatusCode();

                // Only status 200 stores data. Any other code, and any exception in the outer try
                // block, leaves the stored preference unchanged.
                if (networkStatus == 200) {

                    HttpEntity entity = response.getEntity();
                    InputStream lvStream = entity.getContent();
                    try {

                        BufferedReader reader = new BufferedReader(
                                new InputStreamReader(lvStream));
                        StringBuilder builder = new StringBuilder();
                        String line;
                        // readLine strips line endings, so each line gets a newline added back. A
                        // body with the two lines "a" and "b" is stored as "a\nb\n".
                        while ((line = reader.readLine()) != null) {
                            builder.append(line + "\n");
                         }

                        lvStream.close();
                        // Runs only after the whole body has been read, so a read error stores
                        // nothing.
                        linOnePref.setAdUnitPref(builder.toString());

                    } catch (Exception e) {

                        Log.e(TAG,
                                "Failed to send HTTP GET request due to: " + e);
                        isCalled = false;
                    }
                } else {
                    Log.e(TAG, "Server responded with status code: "
                            + statusLine.getStatusCode());
                    isCalled = false;
                }

            } catch (Exception e) {

                Log.e(TAG, "Failed to send HTTP GET request due to: " + e);
                isCalled = false;
            }
        }

        Log.i(LOG_TAG, "Sequence GetAdUnitDataFromServerAsync doInBackground called ");

        return null;
    }
    protected void onPostExecute  (Void result) {
        Log.i(LOG_TAG, "Sequence GetAdUnitDataFromServerAsync Getting Response onPostExecute called ");

    }

}
