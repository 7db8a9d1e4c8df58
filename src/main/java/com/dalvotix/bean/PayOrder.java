/*
 * Holds a single developerPayload string, null until set, with a plain getter and setter.
 */
package com.dalvotix.bean;

public class PayOrder {
    private String developerPayload;

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
