package com.telnovel.tudcsdk.login;

/**
 * How TudcSdkActivity was asked to authorize, read from its "login_behavior" extra. Both values
 * keep the theme given to the activity; without the extra it keeps its default,
 * TUDCPLAMFORM_OR_SDKSLIENT_AUTHORIZE.
 */
public enum LoginBehavior {
    TUDC_PLATFORM_AUTHORIZE,
    TUDCPLAMFORM_OR_SDKSLIENT_AUTHORIZE
}
