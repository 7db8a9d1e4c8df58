package com.tencent.imsdk;

/**
 * Stand-in for the IM SDK's configuration. The app id names the app's account on the IM service;
 * the stand-in's relay serves one app, so it is not kept.
 */
public class TIMSdkConfig {
    public TIMSdkConfig(int sdkAppId) {
    }
}
