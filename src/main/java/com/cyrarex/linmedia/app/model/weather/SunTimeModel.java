/*
 * Gson target for the sunrise and sunset times of three days. It reads the JSON keys today,
 * tomorrow and next into nested SunTimeSingle objects, each holding a date and two times as
 * strings.
 */
package com.cyrarex.linmedia.app.model.weather;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

/**
 * Model of the sunrise and sunset times for today, tomorrow and the next day.
 *
 */
public class SunTimeModel {
/**
 * If a key is absent from the JSON, Gson leaves the matching field null, and the outer getters
 * return it without any handling.
 */
@Expose
@SerializedName("today")
SunTimeSingle todaysSun;

@Expose
@SerializedName("tomorrow")
SunTimeSingle tomorrowsSun;

@Expose
@SerializedName("next")
SunTimeSingle nextSun;

public SunTimeModel(){

}

public SunTimeSingle getTomorrowsSun(){return tomorrowsSun;}

public SunTimeSingle getTodaysSun(){return todaysSun;}

public SunTimeSingle getNextSun() { return nextSun; }

/**
 * One day's entry, mapped from the keys date, sunrise and sunset. Each getter passes its string
 * through NullValueHandler.handle.
 */
public static class SunTimeSingle {
    @Expose
    @SerializedName("date")
    private String date;

    @Expose
    @SerializedName("sunrise")
    private String sunriseTime;

    @Expose
    @SerializedName("sunset")
    private String sunsetTime;

    public SunTimeSingle() {

    }

    public String getDate() {
        return NullValueHandler.handle(date);
    }


    public String getSunriseTime(){

        return NullValueHandler.handle(sunriseTime);
    }

    public String getSunsetTime(){

        return NullValueHandler.handle(sunsetTime);
    }

}

}
