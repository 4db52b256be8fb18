/*
 * Gson-parsed list of location tags with a type string. The constructor starts locations as an
 * empty list, so a missing "locations" key leaves it empty, not null.
 */
package com.cyrarex.linmedia.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A typed list of geolocation tags.
 *
 */
public class GeolocationList {

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("locations")
    @Expose
    public List<GeolocationTag> locations;

    public GeolocationList() {
        locations = new ArrayList<>();
    }

}
