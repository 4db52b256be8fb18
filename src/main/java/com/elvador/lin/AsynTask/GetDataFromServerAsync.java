/*
 * Posts a JSON string as a form field to a caller-given URL in the background and turns a 200
 * response into an AuthParamServer tagged with the app name. doInBackground builds the form, sends
 * it, reads the body and parses it into a field. onPostExecute then hands that field to the
 * NotifyListener's getAuthParam on the UI thread. Failures are only logged, so the listener
 * receives null in that case. Parsing is skipped when no listener is set.
 */
package com.elvador.lin.AsynTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lin.pojo.AuthParamServer;
import com.elvador.lin.interfaces.NotifyListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GetDataFromServerAsync extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "PostFetcher";
    private static final String LOG_TAG = "GetDataFromServerAsync";
    public String status="";
    String  url="";
    String  postParam="";
    String parameter="";
    public int count=0;
    public int networkStatus;
    JSONObject jsonObject;
    Context mContext;
    public String SERVER_URL;
    private NotifyListener notifyListener;
    private AuthParamServer authParamServer;
    private String appName;




    /**
     * url is the POST target, postString becomes the jsonData form field, camDataParam receives
     * the result and appName is copied onto the parsed object.
     */
    public GetDataFromServerAsync(Context context, String url, String postString, NotifyListener camDataParam,String appName) {

        mContext=context;
        SERVER_URL=url;
        postParam=postString;
        notifyListener=camDataParam;
        this.appName=appName;


        Log.i(LOG_TAG, "Sequence  Get Data From ServerAsync Constructor called ");

    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost request = new HttpPost(SERVER_URL);
            request.setHeader("Accept", "application/json");
            request.setHeader("Content-type", "application/x-www-form-urlencoded");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // Three form fields are sent URL-encoded: the caller's JSON under jsonData, plus fixed
            // authKey and devmode values.
            nameValuePairs.add(new BasicNameValuePair("jsonData", postParam));
            nameValuePairs.add(new BasicNameValuePair("authKey", "YOUR_AUTH_KEY"));
                nameValuePairs.add(new BasicNameValuePair("devmode", "true"));
              request.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse response = httpclient.execute(request);
            StatusLine statusLine = response.getStatusLine();
            networkStatus = statusLine.getStatusCode();

            // For any status other than 200, authParamServer stays null and onPostExecute passes
            // null to the listener.
            if (networkStatus == 200) {
                System.out.println("Status success");
                InputStream lvStream = response.getEntity().getContent();

                try {

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(lvStream));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        builder.append(line + "\n");
                    }

                    lvStream.close();
                    Log.i(LOG_TAG, "Sequence GetDataFromServerAsync doInBackground called ");
                    // An empty body or a missing listener leaves authParamServer null.
                    if(notifyListener!=null && !TextUtils.isEmpty(builder.toString())){
                        // Building a JSONObject first means a body that is not a JSON object
                        // throws here and is logged by the catch below, before Gson maps the text
                        // onto AuthParamServer.
                        JSONObject jsonObject = new JSONObject(builder.toString());
                        authParamServer = new AuthParamServer();
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        Gson gson = gsonBuilder.create();
                        // Gson returns a new object, which replaces the instance created two lines
                        // above.
                        authParamServer = gson.fromJson(jsonObject.toString(), AuthParamServer.class);
                        authParamServer.setAppName(appName);
                    }

                } catch (Exception e) {
                    Log.e("Buffer Error", "Error converting result "
                            + e.toString());
                }
            } else {
                Log.e(TAG, "Server responded with status code: "
                        + statusLine.getStatusCode());
            }

        } catch (Exception ex) {

            Log.e(TAG, "Failed to send HTTP POST request due to: " + ex);
        }


        return null;
    }

    /**
     * Runs on the UI thread after doInBackground. The listener gets whatever authParamServer
     * holds, which is null after any failure.
     */
    protected void onPostExecute(Void result) {
        if (notifyListener!=null){
            notifyListener.getAuthParam(authParamServer);
        }

        Log.i(LOG_TAG, "Sequence  GetDataFromServerAsync onPostExecute called ");
    }

}
