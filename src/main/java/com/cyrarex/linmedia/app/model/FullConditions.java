/*
 * Holds one city's current weather conditions, all as strings. The constructor sets them once, and
 * there are no setters. The getters return the values as stored, without NullValueHandler.handle,
 * so any of them may be null.
 */
package com.cyrarex.linmedia.app.model;

public class FullConditions {
    
    private String cityName;
    private String stateAbbr;
    private String temp;
    private String feels;
    private String iconCode;
    private String condition;
    private String skyText;
    private String sunrise;
    private String sunset;
    private String dailyHigh;
    private String dailyLow;
    private String pressure;
    private String visibility;
    private String dewPoint;
    private String windDirection;
    private String windSpeed;
    private String humidity;

    /**
     * The parameter order differs from the field declaration order: skyText comes before
     * condition, and windSpeed before windDirection. A caller passing ("Clear", "Sunny") in those
     * two slots gets getSkyText() == "Clear" and getCondition() == "Sunny"; following field order
     * instead would swap those values.
     */
    public FullConditions(String cityName, String stateAbbr, String temp,
            String feels, String iconCode, String skyText,
            String condition, String sunrise, String sunset,
            String dailyHigh, String dailyLow, String pressure,
            String visibility, String dewPoint, String windSpeed,
            String windDirection,  String humidity) {

        // Each field is assigned by name, so the order of these statements does not matter; only
        // the parameter positions do.
        this.cityName=cityName;
        this.stateAbbr=stateAbbr;
        this.temp=temp;
        this.feels=feels;
        this.iconCode=iconCode;
        this.condition=condition;
        this.skyText = skyText;
        this.sunrise=sunrise;
        this.sunset=sunset;
        this.pressure=pressure;
        this.visibility = visibility;
        this.dewPoint=dewPoint;
        this.dailyHigh=dailyHigh;
        this.dailyLow=dailyLow;
        this.windSpeed=windSpeed;
        this.windDirection=windDirection;
        this.humidity=humidity;

    }
    
    /**
     * These getters return the stored reference unchanged, including null if the caller passed
     * null.
     */
    public String getCityName() {
        return cityName;
    }
    
    public String getFeels() {
        return feels;
    }

    public String getIconCode() {
        return iconCode;
    }
    
    public String getStateAbbr() {
        return stateAbbr;
    }
    
    public String getSunrise() {
        return sunrise;
    }
    
    public String getSunset() {
        return sunset;
    }
    
    public String getCondition() {
        return condition;
    }
    
    public String getTemp() {
        return temp;
    }
    
    public String getDewPoint() {
        return dewPoint;
    }
    
    public String getPressure() {
        return pressure;
    }
    
    public String getVisibility() {
        return visibility;
    }
    
    public String getDailyHigh() {
        return dailyHigh;
    }
    
    public String getDailyLow() {
        return dailyLow;
    }

    public String getSkyText() {
        return skyText;
    }
    
    public String getWindDirection() {
        return windDirection;
    }

    public String getWindSpeed() {
        return windSpeed;
    }
    
    public String getHumidity() {
        return humidity;
    }
}
