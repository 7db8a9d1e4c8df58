/*
 * A mutable location record whose fields are all boxed or string types, so any of them can be
 * null. The country and city fields are set apart from the coordinates; nothing here derives them
 * from the coordinates.
 */
package com.dalvotix.bean;

/**
 * A place: coordinates plus the country and city they resolve to.
 */
public class MideNixLocation {
    /**
     * Boxed Double, so "not set" (null) is different from 0.0; unboxing a null into a double
     * throws a NullPointerException.
     */
    private Double longitude;
    private Double latitude;
    /**
     * The country code, name and abbreviation are independent strings, so setting one leaves the
     * others unchanged.
     */
    private String countryCode;
    private String countryName;
    private String abbreviation;
    private String cityName;

    /**
     * Leaves every field null.
     */
    public MideNixLocation() {
    }

    /**
     * Longitude comes first and latitude second, so new MideNixLocation(x, y) stores x as the
     * longitude; swapping them gives no error.
     */
    public MideNixLocation(Double longitude, Double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
