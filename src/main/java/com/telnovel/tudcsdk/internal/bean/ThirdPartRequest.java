/*
 * Bundles a ThirdPartParam with an app id and a request code; the constructor stores all three as
 * given, without checks.
 */
package com.telnovel.tudcsdk.internal.bean;

public class ThirdPartRequest {
    public ThirdPartParam params;
    public String appId;
    public int requestCode;

    public ThirdPartRequest(ThirdPartParam params, String appId, int requestCode) {
        this.params = params;
        this.appId = appId;
        this.requestCode = requestCode;
    }
}
