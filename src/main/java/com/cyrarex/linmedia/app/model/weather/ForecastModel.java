/*
 * Mutable bean for one day of a forecast, filled through setters and read through getters. Every
 * String getter passes its field through NullValueHandler.handle before returning it. The three
 * int getters return the stored number directly, so an unset temperature or rain chance reads as
 * 0.
 */
package com.cyrarex.linmedia.app.model.weather;

import com.cyrarex.linmedia.app.utils.NullValueHandler;

public class ForecastModel {
    private String shortDay;
    private String skyText;
    /**
     * Unit label for minTemp and maxTemp; the numbers themselves carry no unit and are never
     * converted here.
     */
    private String tempUnit;
    /**
     * Whole-degree values. An int field is 0 until its setter runs, which looks the same as a real
     * reading of zero.
     */
    private int minTemp;
    private int maxTemp;
    /**
     * Kept as text; nothing here parses them or checks them against each other.
     */
    private String minTime;
    private String maxTime;
    private String basicWeatherIcon;
    private String windDirection;
    /**
     * Wind speeds are strings, so no range check or min/max comparison happens here; windUnit
     * labels both.
     */
    private String maxWindSpeed;
    private String minWindSpeed;
    private String windUnit;
    /**
     * Stored exactly as given; nothing limits it to 0–100.
     */
    private int chanceOfRain;

    /**
     * Leaves every String null and every int 0 until the setters run.
     */
    public ForecastModel() {
    }

    public String getSkyText() {
        return NullValueHandler.handle(skyText);
    }

    public void setSkyText(String skyText) {
        this.skyText = skyText;
    }

    public int getChanceOfRain() {
        return chanceOfRain;
    }

    public void setChanceOfRain(int chanceOfRain) {
        this.chanceOfRain = chanceOfRain;
    }

    public String getShortDay() {
        return NullValueHandler.handle(shortDay);
    }

    public void setShortDay(String shortDay) {
        this.shortDay = shortDay;
    }

    public String getTempUnit() {
        return NullValueHandler.handle(tempUnit);
    }

    public void setTempUnit(String tempUnit) {
        this.tempUnit = tempUnit;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    public String getMinTime() {
        return NullValueHandler.handle(minTime);
    }

    public void setMinTime(String minTime) {
        this.minTime = minTime;
    }

    public String getMaxTime() {
        return NullValueHandler.handle(maxTime);
    }

    public void setMaxTime(String maxTime) {
        this.maxTime = maxTime;
    }

    public String getBasicWeatherIcon() {
        return NullValueHandler.handle(basicWeatherIcon);
    }

    public void setBasicWeatherIcon(String basicWeatherIcon) {
        this.basicWeatherIcon = basicWeatherIcon;
    }

    public String getWindDirection() {
        return NullValueHandler.handle(windDirection);
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public String getMaxWindSpeed() {
        return NullValueHandler.handle(maxWindSpeed);
    }

    public void setMaxWindSpeed(String maxWindSpeed) {
        this.maxWindSpeed = maxWindSpeed;
    }

    public String getMinWindSpeed() {
        return NullValueHandler.handle(minWindSpeed);
    }

    public void setMinWindSpeed(String minWindSpeed) {
        this.minWindSpeed = minWindSpeed;
    }

    public String getWindUnit() {
        return NullValueHandler.handle(windUnit);
    }

    public void setWindUnit(String windUnit) {
        this.windUnit = windUnit;
    }

}
