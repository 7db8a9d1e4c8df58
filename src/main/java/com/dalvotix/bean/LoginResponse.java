/*
 * An empty outer class that only scopes DataBean, which holds a user id, an openid string and a
 * new-user flag.
 */
package com.dalvotix.bean;

public class LoginResponse {


    public static class DataBean {
        private String userId;
        private String tudcOpenid;
        /**
         * The getter is isIsNewUser because the field already starts with "is".
         */
        private boolean isNewUser;

        public String getUserId() {
            return userId;
        }

        public String getTudcOpenid() {
            return tudcOpenid;
        }

        public boolean isIsNewUser() {
            return isNewUser;
        }
    }
}
