package com.baidu.location;

/** Stand-in for Baidu's location result (the Baidu SDK is not served): latitude and longitude, 0 when unknown. */
public class BDLocation {
    private double latitude;
    private double longitude;

    public BDLocation() {
    }

    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
