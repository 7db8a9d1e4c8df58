package com.telnovel.deviceidlib.data.bean;

/**
 * The IMEI and SIM state of each of the two SIM slots, as PhoneUtil reads them.
 */
public class TelephoneImeiInfo {
    private String imeiSIM1;
    private String imeiSIM2;
    private boolean SIM1Ready;
    private boolean SIM2Ready;

    public String getImeiSIM1() {
        return imeiSIM1;
    }

    public void setImeiSIM1(String imeiSIM1) {
        this.imeiSIM1 = imeiSIM1;
    }

    public void setImeiSIM2(String imeiSIM2) {
        this.imeiSIM2 = imeiSIM2;
    }

    public void setSIM1Ready(boolean SIM1Ready) {
        this.SIM1Ready = SIM1Ready;
    }

    public void setSIM2Ready(boolean SIM2Ready) {
        this.SIM2Ready = SIM2Ready;
    }

    /**
     * Thrown when the telephony manager has no per-slot method of the given name, so the next one
     * is tried.
     */
    public static class GeminiMethodNotFoundException extends Exception {
        public GeminiMethodNotFoundException(String methodName) {
            super(methodName);
        }
    }
}
