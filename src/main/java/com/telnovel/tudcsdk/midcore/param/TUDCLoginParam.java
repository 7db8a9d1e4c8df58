/*
 * Holds the values for one login request. The full ten-argument constructor copies only the fields
 * that the numeric type needs, and leaves the rest null. Each shorter argument constructor chains
 * into it and fills the absent arguments with null or empty strings. The no-argument constructor
 * leaves every field at its default, for callers that set the public fields directly.
 */
package com.telnovel.tudcsdk.midcore.param;

public class TUDCLoginParam {
    public static final int FACEBOOK_TYPE = 1;
    public static final int GOOGLE_TYPE = 2;
    public static final int TWITTER_TYPE = 3;
    public int type;
    /**
     * ACCOUNT_EMAIL: the email value
     * third party logins: the value passed as user_name
     */
    public String email;
    public String password;

    /**
     * ACCOUNT_PHONE将这个变量用来接收手机号码，ACCOUNT_USERNAME将这个变量用来接收用户名
     */
    public String user_name;
    public String phone;
    public String cc;
    public String open_id;
    public String token;
    public String token_secret;
    public String api_key;
    public String api_secret;
    public String captcha;
    /**
     * ACCOUNT_THIRD_PARTY include  FACEBOOK_TYPE,GOOGLE_TYPE,TWITTER_TYPE
     */
    public int third_loginType;

    public boolean isChangeBind;

    public TUDCLoginParam(){

    }


    /**
     * Any type that matches none of the branches below stores only the type, and every other field
     * stays null.
     */
    public TUDCLoginParam(int type, String user_name, String email, String password, String token, String token_secret, String open_id, String api_key, String api_secret, String cc){

        this.type = type;
        // Type 3 keeps user_name and password as given.
        if (this.type == 3) {
            //ACCOUNT_USERNAME
            this.user_name = user_name;
            this.password = password;
        }else if (this.type == 2){
            //ACCOUNT_PHONE
            this.phone = user_name;
            this.password = password;
            this.cc = cc;
        }else if (this.type == 4){
            //ACCOUNT_EMAIL
            this.email = email;
            this.password = password;
        }else if (this.type == 5 ||this.type == 1001 ){
            this.phone = user_name;
            this.captcha = password;
            this.cc = cc;
        }else if (this.type == 7 ||this.type == 6 ||this.type == 8 ||this.type == 1003 ||this.type == 1002 ||this.type == 1004 ){
            this.open_id = open_id;
            this.token = token;
            this.token_secret = token_secret;
            this.api_key = api_key;
            this.api_secret = api_secret;
            this.email = user_name;
        }


    }

    public TUDCLoginParam(int type, String userName, String password, String tokenSecret, String openId, String apiKey, String apiSecret, String cc){
        // The password argument fills both the password and the token slots of the full
        // constructor.
        this(type, userName,null, password,password, tokenSecret,openId,apiKey,apiSecret,cc);
    }

    public TUDCLoginParam(int type, String userName, String email, String password, String tokenSecret, String openId, String apiKey, String apiSecret, String cc){
        this(type, userName, email,password,password, tokenSecret,openId,apiKey,apiSecret,cc);
    }

    public TUDCLoginParam(int type, String userName, String password, String tokenSecret, String openId, String cc) {
        this(type, userName, password, tokenSecret,openId,null,null,cc);
    }

    /**
     * Empty strings, not nulls, fill the email, token, token_secret, open_id, api_key and
     * api_secret slots.
     */
    public TUDCLoginParam(int type, String userName, String password, String cc) {
        this(type, userName,"", password,"", "","","","",cc);
    }

}
