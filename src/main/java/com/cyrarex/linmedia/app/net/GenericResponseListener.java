package com.cyrarex.linmedia.app.net;

import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

/**
 * Volley listener that turns a JSON response into a model of type T with Gson and passes it to the
 * callback only when parsing gives a non-null result.
 */
class GenericResponseListener<T> implements Response.Listener<JsonObject> {

    private static final String TAG = GenericResponseListener.class.getCanonicalName();
    Callback<T> callback;
    Class<T> clazz;
    String objectName;

    /**
     * A parseable listener
     *
     * @param objectName the name of the object to parse
     * @param callback the callback to run
     * @param clazz the model to parse into
     */
    public GenericResponseListener(String objectName, Callback<T> callback, Class<T> clazz) {
        // When objectName is set, only the child object under that key is parsed instead of the
        // whole response.
        this.callback = callback;
        this.clazz = clazz;
        this.objectName = objectName;
    }

    /**
     * A parseable listener
     *
     * @param callback the callback to run
     * @param clazz the model to parse into
     */
    GenericResponseListener(Callback<T> callback, Class<T> clazz) {
        // objectName stays null here, so onResponse parses the whole response body.
        this.clazz = clazz;
        this.callback = callback;
    }

    @Override
    public void onResponse(JsonObject response) {
        T object = null;
        // A new Gson is built for each response; the listener keeps no parser state between calls.
        Gson parser = new Gson();
        try {
            if (objectName == null) {
                object = parser.fromJson(response, this.clazz);
            } else {
                // If the key is absent this yields null, and Gson then returns null, so the
                // callback does not run.
                JsonObject jsonString = response.getAsJsonObject(objectName);
                object = parser.fromJson(jsonString, this.clazz);
            }
        } catch (JsonSyntaxException | ClassCastException e) {
            // parse errors are logged and the callback is skipped
            Log.e(TAG, "Error parsing Json in GenericResponseListener", e);
        }
        // A missing key, JSON null or a parse failure all leave object null, so the callback never
        // receives null.
        if (object != null) {
            callback.run(object);
        }

    }
};
