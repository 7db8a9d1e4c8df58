package com.telnovel.tudcsdk.midcore.param;

/**
 * A phone registration as RegisterModel fills it. The native core reads the fields by name, so
 * the names must stay.
 */
public class TUDCRegisterParam {
    public String phone;
    public String password;
    /**
     * The SMS code that GetSMSCode sent to the phone.
     */
    public String captcha;
    public String lt;
    public String ds;
    public String cc;
    public String channel;
    public String invite_code;
    /**
     * "facebook", "google" or "twitter" for an account made from a third-party sign-in.
     */
    public String regorigin;
}
