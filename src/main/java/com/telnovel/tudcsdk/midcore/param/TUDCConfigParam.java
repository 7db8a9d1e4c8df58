package com.telnovel.tudcsdk.midcore.param;

/**
 * Start-up values for the native core, filled by MidCoreWrapper.initTudc. The core reads the
 * fields by name, so the names must stay.
 */
public class TUDCConfigParam {
    public String imei;
    public String mcc;
    public String os_version;
    public String language;
    public String ua;
    public String app_id;
    public String channel;
    public String timezone;
    public String network;
    public String work_dir;
    public String work_external_dir;
    public String sdk_version;
    public String log_dir;
    public boolean isdebug;
    public boolean is_tudc;
    public boolean has_auth_ui;
}
