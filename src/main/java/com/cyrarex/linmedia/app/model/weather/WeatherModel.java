/*
 * Gson target for one town's current weather: icon, temperature, feels-like value, condition text,
 * sunrise and sunset, all stored as strings. Each getter returns its field through
 * NullValueHandler.handle.
 */
package com.cyrarex.linmedia.app.model.weather;

import com.google.gson.annotations.Expose;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

public class WeatherModel {
    @Expose
    private String town;

    @Expose
    private String icon;

    @Expose
    private String temp;

    @Expose
    private String sunrise;

    @Expose
    private String feels;

    @Expose
    private String condition;

    @Expose
    private String sunset;

    @Expose
    private String dewpoint;

    /**
     * Sets nothing itself; Gson fills the fields on the instance that this constructor creates.
     */
    public WeatherModel() {
    }

    public String getTown() {
        return NullValueHandler.handle(town);
    }

    public String getTemp() {
        return NullValueHandler.handle(temp);
    }

    public String getIcon() {
        return NullValueHandler.handle(icon);
    }

    public String getFeels() {
        return NullValueHandler.handle(feels);
    }

    public String getCondition() {
        return NullValueHandler.handle(condition);
    }

    public String getSunrise() {
        return NullValueHandler.handle(sunrise);
    }

    public String getSunset() {
        return NullValueHandler.handle(sunset);
    }

}
