package com.cyrarex.linmedia.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A single geolocation category.
 *
 * Such a tag simply has a name and an id.
 *
 */
public class GeolocationTag {

    /**
     * Fields are public and unwrapped, so either may be null after parsing.
     */
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("name")
    @Expose
    public String name;

}
