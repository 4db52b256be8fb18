/*
 * Gson target for weather alert counts by kind (warnings, watches and advisories), plus a total
 * and a text line.
 */
package com.cyrarex.linmedia.app.model.weather;

import com.google.gson.annotations.Expose;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

public class WeatherAlertCountModel {
    /**
     * The field initializers give defaults of 0 and "". Because Gson calls the no-arg constructor,
     * keys missing from the JSON keep these defaults.
     */
    @Expose
    int warnings = 0;

    @Expose
    String text = "";

    /**
     * Read as sent, not summed from the three counts.
     */
    @Expose
    int total = 0;

    @Expose
    int watches = 0;

    @Expose
    int advisories = 0;

    public WeatherAlertCountModel() {
    }

    public int getWarningCount() {
        return warnings;
    }

    public String getText() {
        return NullValueHandler.handle(text);
    }

    public int getTotal() {
        return total;
    }

    public int getWatches() {
        return watches;
    }

    public int getAdvisories() {
        return advisories;
    }
}
