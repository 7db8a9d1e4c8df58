/*
 * A serializable country record with ids, a name, codes, a short name and a list of cities.
 * Setters cover all fields except cities, which keeps whatever list it was given from outside.
 */
package com.dalvotix.bean;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * A country: its name, short name ("short" in JSON), calling code and cities.
 */
public class Nationalitie implements Serializable {
    private String nationalityId;
    private String name;
    /**
     * Separate from displayCode; neither one is computed from the other.
     */
    private String countryCode;
    private String displayCode;
    /**
     * short is a Java keyword, so it cannot be a field name; this annotation makes Gson map the
     * JSON key "short" to shortX in both directions.
     */
    @SerializedName("short")
    private String shortX;
    /**
     * Only a getter is provided, so the list is shared with callers and stays null unless it is
     * filled from outside.
     */
    private List<City> cities;

    public String getNationalityId() {
        return nationalityId;
    }

    public void setNationalityId(String nationalityId) {
        this.nationalityId = nationalityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDisplayCode() {
        return displayCode;
    }

    public void setDisplayCode(String displayCode) {
        this.displayCode = displayCode;
    }

    public String getShortX() {
        return shortX;
    }

    public void setShortX(String shortX) {
        this.shortX = shortX;
    }

    public List<City> getCities() {
        return cities;
    }

    /**
     * Must be Serializable because Nationalitie is Serializable and holds a List of City; a
     * non-serializable element would make Java serialization fail with NotSerializableException.
     */
    public static class City implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }
}
