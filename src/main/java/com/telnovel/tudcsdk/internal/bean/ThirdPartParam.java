/*
 * Serializable holder of public fields for third-party login input, such as account identifiers,
 * tokens, codes and API keys; nothing here checks them.
 */
package com.telnovel.tudcsdk.internal.bean;

import java.io.Serializable;

public class ThirdPartParam implements Serializable {
    public int type;
    public String user_name;
    public String token;
    public String password;
    public String open_id;
    public String phone;
    public String captcha;
    public String gmail;
    public String api_key;
    public String api_secret;
    public String token_secret;
}
