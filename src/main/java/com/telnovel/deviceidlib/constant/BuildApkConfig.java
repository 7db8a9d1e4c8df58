package com.telnovel.deviceidlib.constant;

public class BuildApkConfig {
    private static boolean isDebugModel = true;

    /**
     * set debug model
     */
    public static void setDebugModel(boolean debug) {
        isDebugModel = debug;
    }

    /**
     * get debug model, is Test or release
     */
    public static boolean isDebug() {
        return isDebugModel;
    }
    /**
     * The online url
     */
    private static final String PRO_URL = "http://deviceid.sdkservice.example:18181";

    /**
     * The test url
     */
    private static final String TEST_URL = " http://10.250.32.71:8082";

    /**
     * The current environment url: the "local.server" setting, by default the server
     * replacement on this machine (stubs/), in place of PRO_URL
     */
    public static final String RUNNING_URL = System.getProperty("local.server", "http://127.0.0.1:18181");

    private static String SDK_VERSION = "deviceid_0.1.0";

    public static String getSdkVersion(){
        return SDK_VERSION;
    }
}
