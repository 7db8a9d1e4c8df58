package com.telnovel.deviceidlib.data.bean;

/**
 * The device-id service's answer to a generate request: {"code": ..., "deviceid": ...}.
 */
public class DeviceIdReponseInfo {
    private int code;
    private String deviceid;

    public void setCode(int code) {
        this.code = code;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }
}
