/*
 * Sends a JSON object to an HTTPS endpoint with POST and maps the JSON response onto a
 * GeolocationBean, then reports the outcome to a TaskCompleteListener. doInBackground writes the
 * body, reads a 200 response into one string, parses it and returns the bean. onPostExecute calls
 * the listener with a success or a failure result, depending on whether that bean is null. The
 * bean passed to the constructor is returned when no response is parsed.
 */
package com.elvador.lin.AsynTask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lin.pojo.GeolocationBean;
import com.elvador.lin.interfaces.TaskCompleteListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGeolocationAsync extends AsyncTask<Void, Void, GeolocationBean> {
    private String URL;
    /**
     * Holds the server's response message after a non-200 reply. It stays null if an exception
     * ends the request first.
     */
    String status;
    private Context mContext;
    GeolocationBean reqBean ;
    public JSONObject jsonFromServer;
    private Object intervention;
    private Class<GeolocationBean> generalClass;
    private GsonBuilder gsonBuilder;
    private Gson gson;
    private TaskCompleteListener completed;
    public JSONObject json;

    /**
     * json is the request body, generalClass is the type Gson maps the response onto, and
     * voiceOfCustomer receives the result and must not be null.
     */
    public GetGeolocationAsync(Context context ,String URL, GeolocationBean reqBean,   Class<GeolocationBean> generalClass,TaskCompleteListener voiceOfCustomer,JSONObject json){
        this.URL = URL;
        this.reqBean = reqBean;
        this.mContext = context;
        this.generalClass = generalClass;
        this.completed = voiceOfCustomer;
        this.json = json;
    }

    @Override
    protected GeolocationBean doInBackground(Void... couponId) {
        StringBuilder sb = new StringBuilder();

        String output = null;
        try{

            URL url = new URL(URL);
            if (url != null) {
                // The cast requires an https URL. Any other scheme makes the cast throw, and the
                // exception is caught and only printed.
                HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type",  "application/json");
                con.setDoOutput(true);
                OutputStream wr = con.getOutputStream();
                // getBytes with no argument encodes the body in the platform default charset.
                wr.write(json.toString().getBytes());
                wr.flush();


                if (con.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));

                    // Lines are joined with no separator. This does not change the JSON, because
                    // JSON strings cannot contain raw line breaks.
                    while ((output = br.readLine()) != null) {
                        sb.append(output);
                    }

                    jsonFromServer = new JSONObject(sb.toString());

                    try {
                        gsonBuilder = new GsonBuilder();
                        gson = gsonBuilder.create();


                        if(jsonFromServer instanceof JSONObject) {

                            // Replaces reqBean. If parsing throws, the earlier bean is kept and
                            // returned.
                            reqBean = gson.fromJson(jsonFromServer.toString(), generalClass);


                        } else if (intervention instanceof JSONArray) {

                            JSONArray jsonArray = json.getJSONArray("data");
                            int i;
                            for(i=0; i<jsonArray.length();i++){
                                JSONObject currentObj = jsonArray.getJSONObject(i);
                                reqBean = gson.fromJson(currentObj.toString(), generalClass);

                            }
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    status = con.getResponseMessage();
                    System.out.println("ERROR FOR GEOLCOATION .... \n" + status);
                }

                con.disconnect();
            }

        }catch (MalformedURLException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Returns the parsed bean, or the constructor's bean when the request, the status check or
        // the parsing failed.
        return reqBean;
    }

    @Override
    protected void onPostExecute(GeolocationBean reqBean) {
        // A non-null bean is reported as "success", with its toString as the result. A null bean
        // reports status, which holds the response message or null.
        if(reqBean != null){
            completed.onTaskCompleted(reqBean, "success", reqBean.toString());
        }else{
            System.out.println("Location Update : Something went wrong!");
            completed.onTaskCompleted(null, status, null);}


    }

}
