/*
 * Holds one place's current conditions (city, state abbreviation, temperature and icon code) as
 * strings that the constructor sets and the getters return unchanged.
 */
package com.cyrarex.linmedia.app.model.weather;

public class CurrentConditionsModel {
    String city;
    String stateAbbreviation;
    String temp;
    String iconCode;

    /**
     * The arguments are stored as given, with no check or conversion, so a null argument comes
     * back as null from its getter.
     */
    public CurrentConditionsModel( String city, String stateAbbreviation, String temp, String iconCode )
    {
        this.city = city;
        this.iconCode = iconCode;
        this.stateAbbreviation = stateAbbreviation;
        this.temp = temp;
    }

    public String getCity() { return city; }

    public String getIconCode() { return iconCode; }

    public String getStateAbbreviation() { return stateAbbreviation; }

    public String getTemp() { return temp; }
}
