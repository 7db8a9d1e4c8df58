package com.telnovel.deviceidlib.data.bean;

/**
 * A row of the local deviceinfo table: the device's identifiers with its row id and the device id
 * the service gave them.
 */
public class DeviceSqInfo extends DeviceInfo {
    private String id;
    private String deviceid;

    public DeviceSqInfo() {
    }

    public DeviceSqInfo(DeviceInfo info) {
        setImei(info.getImei());
        setSn(info.getSn());
        setMac(info.getMac());
        setAndroid_id(info.getAndroid_id());
        setGaid(info.getGaid());
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}
