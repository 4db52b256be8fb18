/*
 * Gson target that holds the raw "currents" JSON array without parsing it, for callers to read.
 */
package com.cyrarex.linmedia.app.model.weather;

import com.google.gson.JsonArray;
import com.google.gson.annotations.Expose;

public class CurrentWeatherModel {
    @Expose
    private JsonArray currents;

    public JsonArray getCurrents() { return currents; }
}
