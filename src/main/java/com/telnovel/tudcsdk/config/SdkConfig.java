package com.telnovel.tudcsdk.config;

/**
 * 配置信息
 */

public class SdkConfig {

    /**
     * Copied into TUDCCenter only inside initTudc, so later changes reach it only at the next
     * init.
     */
    private static boolean debugOpen = true;

    /**
     * There is no setter, so this stays true and MidCoreWrapper always sends isdebug as false.
     */
    private static boolean releaseMode = true;//区分测试和发布模式 true-release mode false-test mode

    //服务器类型
    private static int serverUrlType = 2;

    /**
     * 是否开启debug
     * @return true-开启 false-不开启
     */
    public static boolean isDebugOpen() {
        return debugOpen;
    }

    public static void setDebugOpen(boolean flag) {
        debugOpen = flag;
    }

    /**
     * 获取当前是否是发布模式
     *
     * @return true-release模式 false-test模式
     */
    public static boolean isReleaseMode() {
        return releaseMode;
    }

    /**
     * 服务类型
     * @return 服务器类型
     */
    public static int getServerUrlType() {
        return serverUrlType;
    }

    /**
     * 服务类型
     * @param type 服务器类型
     */
    public static void setServerUrlType(int type) {
        serverUrlType = type;
    }
}
