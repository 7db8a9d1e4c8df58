/*
 * Holder for third-party login replies; the outer class has no fields of its own. Its nested
 * ThirdLoginData carries the user id, nickname, avatar, the tudcOpenid field and whether the
 * account is new.
 */
package com.dalvotix.bean;

public class ThirdLoginResponse {


    public static class ThirdLoginData {
        private String userId;
        private String nickname;
        private String avatar;
        private String tudcOpenid;
        /**
         * Read through isIsNewUser, after the field's own name.
         */
        private boolean isNewUser;

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getTudcOpenid() {
            return tudcOpenid;
        }

        public boolean isIsNewUser() {
            return isNewUser;
        }
    }
}
