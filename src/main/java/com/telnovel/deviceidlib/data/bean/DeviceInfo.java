/*
 * Holds five identifiers of a device as plain get and set fields, each null until set.
 * DeviceSqInfo's copy constructor carries all five over through these accessors, so a new field
 * here needs a line there as well.
 */
package com.telnovel.deviceidlib.data.bean;

/**
 * The identifiers of this device that the device-id service gets.
 */
public class DeviceInfo {
    private String imei;
    private String sn;
    private String mac;
    private String android_id;
    private String gaid;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAndroid_id() {
        return android_id;
    }

    public void setAndroid_id(String android_id) {
        this.android_id = android_id;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }
}
