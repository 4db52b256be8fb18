/*
 * Holds station-wide settings read from JSON by Gson, with each field bound to its key by
 * @SerializedName and exposed through read-only getters.
 */
package com.cyrarex.linmedia.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cyrarex.linmedia.app.utils.NullValueHandler;

import java.util.ArrayList;

public class StationModel {

    @SerializedName("wsw_image")
    private String wswImage;

    @SerializedName("wsw_category_id")
    private String wswCategoryId;

    @Expose
    @SerializedName("breaking_category")
    private String breakingCategory;

    @Expose
    @SerializedName("brand")
    private String brand;

    @Expose
    @SerializedName("dart_site")
    private String dartSite;

    @Expose
    @SerializedName("radar_default_longitude")
    private String defaultLongitude;

    @Expose
    @SerializedName("radar_default_latitude")
    private String defaultLatitude;

    @Expose
    @SerializedName("copyright")
    private String copyright;

    @Expose
    @SerializedName("terms")
    private String terms;

    @Expose
    @SerializedName("privacy")
    private String privacy;

    @SerializedName("css_style")
    private ArrayList<String> cssStyle;

    @Expose
    @SerializedName("default_zip")
    private String defaultZip;

    /**
     * A primitive, so it reads 0 when the key is absent or the field is not deserialized.
     */
    @SerializedName("pmc_days")
    private int pmcDays;

    @SerializedName("domain")
    private String domain;

    public String getBreakingCategory() {
        return NullValueHandler.handle(breakingCategory);
    }

    public String getBrand() {
        return NullValueHandler.handle(brand);
    }

    public String getDartSite() {
        return NullValueHandler.handle(dartSite);
    }

    public String getDefaultLongitude() {
        return NullValueHandler.handle(defaultLongitude);
    }

    public String getDefaultLatitude() {
        return NullValueHandler.handle(defaultLatitude);
    }

    public String getCopyright() {
        return NullValueHandler.handle(copyright);
    }

    public String getTerms() {
        return NullValueHandler.handle(terms);
    }

    public String getPrivacy() {
        return NullValueHandler.handle(privacy);
    }

    /**
     * Returns the stored list itself, so changes made by callers show up in this model.
     */
    public ArrayList<String> getCssStyle() {
        return cssStyle;
    }

    public String getDefaultZip() {
        return NullValueHandler.handle(defaultZip);
    }

    public int getPmcDays() {
        return pmcDays;
    }

    /**
     * This getter and the two wsw getters below return the raw field without
     * NullValueHandler.handle, so they can return null when the key is missing.
     */
    public String getDomain() {
        return domain;
    }

    public String getWswCategoryId() {
        return wswCategoryId;
    }

    public String getWswImage() {
        return wswImage;
    }
}
