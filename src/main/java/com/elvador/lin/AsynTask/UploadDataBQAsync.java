/*
 * Background task whose result string decides, in onPostExecute, whether LinOnePref's stored
 * BigQuery data is cleared and the upload time recorded. doInBackground returns an empty string.
 */
package com.elvador.lin.AsynTask;

import android.content.Context;
import android.os.AsyncTask;

import com.lin.pojo.AdSdkDTO;
import com.elvador.linonesdkandroid.LinOnePref;

import java.util.List;

public class UploadDataBQAsync extends
        AsyncTask<Void, Void, String> {

    private Context mContext;
    private List<AdSdkDTO> list;
    private String LOG_TAG="UploadDataBQAsync";

    public UploadDataBQAsync(Context context,List<AdSdkDTO> list) {
        this.mContext = context;
        this.list = list;
    }
    @Override
    protected void onPreExecute() {

        super.onPreExecute();


    }

    @Override
    protected String doInBackground(Void... voids) {
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // The comparison ignores case. Only "success" clears the stored data and records the time,
        // and s must not be null.
        if(s.equalsIgnoreCase("success")){
            LinOnePref linOnePref = new LinOnePref(mContext);
            linOnePref.removeDataBigQuery();
            linOnePref.setBQLastTime();
        }
        System.out.println("Status responseCode " + s);
    }

}
