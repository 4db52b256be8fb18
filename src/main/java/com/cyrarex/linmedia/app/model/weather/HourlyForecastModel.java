/*
 * Represents one row of the hourly forecast table, with public fields that callers can assign
 * directly or fill through the eight-argument constructor. Some fields carry an @Remote annotation
 * naming a remote key or path. The getters for the six display fields pass their values through
 * NullValueHandler.handle, while getUvDesc and getUvIndex return the raw field.
 */
package com.cyrarex.linmedia.app.model.weather;

import com.cyrarex.linmedia.app.net.Remote;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

/**
 * <p>
 * Model of one line of the hourly weather forecast table.
 */
public class HourlyForecastModel {
    @Remote(remote = "@time")
    public String time;
    @Remote(remote = "Icon")
    public String icon;
    @Remote(remote = "Temperature")
    public String temperature;
    public String precipitationPercentage;
    @Remote(remote = "WindDirection_10m/@summary")
    public String windDirection;
    @Remote(remote = "WindSpeed_10m")
    public String windSpeed;
    /**
     * Combined display text, separate from windDirection and windSpeed; no code here builds it
     * from those two.
     */
    public String windDirectionAndSpeed;
    @Remote(remote = "RelativeHumidity")
    public String humidity;
    public String uvIndex;
    public String uvDesc;
    @Remote(remote = "Temperature/@unit")
    public String tempUnit;

    /**
     * Leaves every field null.
     */
    public HourlyForecastModel() {
    }

    /**
     * Sets only the eight display fields, so windDirection, windSpeed and tempUnit stay null. The
     * humidityPercent argument is stored in humidity.
     */
    public HourlyForecastModel(String time, String icon, String temperature, String precipitationPercentage,
                               String windDirectionAndSpeed, String humidityPercent, String uvIndex, String uvDesc) {
        this.time = time;
        this.icon = icon;
        this.temperature = temperature;
        this.precipitationPercentage = precipitationPercentage;
        this.windDirectionAndSpeed = windDirectionAndSpeed;
        this.humidity = humidityPercent;
        this.uvIndex = uvIndex;
        this.uvDesc = uvDesc;
    }

    public String getTime() {
        return NullValueHandler.handle(time);
    }

    public String getIcon() {
        return NullValueHandler.handle(icon);
    }

    public String getTemperature() {
        return NullValueHandler.handle(temperature);
    }

    public String getPrecipitationPercentage() {
        return NullValueHandler.handle(precipitationPercentage);
    }

    public String getWindDirectionAndSpeed() {
        return NullValueHandler.handle(windDirectionAndSpeed);
    }

    public String getHumidity() {
        return NullValueHandler.handle(humidity);
    }

    /**
     * Unlike the other getters, these two return the field without NullValueHandler.handle, so a
     * null field comes back as null.
     */
    public String getUvDesc() { return uvDesc; }

    public String getUvIndex() { return uvIndex; }
}
