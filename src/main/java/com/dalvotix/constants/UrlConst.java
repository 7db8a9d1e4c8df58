package com.dalvotix.constants;

/**
 * 一些链接地址
 */
public class UrlConst {

    /** 用户协议 */
    public static String termsOfServiceUrl = "https://www.karaoke.example/terms-of-service.html";

    /** 隐私政策 */
    public static String privacyPolicyUrl = "https://www.karaoke.example/privacy-policy.html";

}
