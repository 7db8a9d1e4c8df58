/*
 * Extends BaseResponse with a nested DataBean that groups a list of Advertisement, a logged flag,
 * a UserBean, an UpdateBean and a PayPalBean. Each part is a plain field with a getter and setter,
 * and UserBean is declared inside DataBean.
 */
package com.dalvotix.bean;

import com.dalvotix.ormlite.model.Advertisement;

import java.util.List;

public class StartupResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested, so it can be created without a StartupResponse instance; its object fields
     * default to null.
     */
    public static class DataBean {

        private List<Advertisement> ads;
        /**
         * Primitive, so it reads false when never set rather than null.
         */
        private boolean logged;
        private UserBean user;
        private UpdateBean update;
        private PayPalBean payPal;

        public List<Advertisement> getAds() {
            return ads;
        }

        public void setAds(List<Advertisement> ads) {
            this.ads = ads;
        }

        public boolean isLogged() {
            return logged;
        }

        public void setLogged(boolean logged) {
            this.logged = logged;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public UpdateBean getUpdate() {
            return update;
        }

        public void setUpdate(UpdateBean update) {
            this.update = update;
        }

        public PayPalBean getPayPal() {
            return payPal;
        }

        public void setPayPal(PayPalBean payPal) {
            this.payPal = payPal;
        }

        public static class UserBean {

            /**
             * The getter keeps the field's is prefix, which gives isIsNewUser; the value defaults
             * to false when never set.
             */
            private boolean isNewUser;

            public boolean isIsNewUser() {
                return isNewUser;
            }

            public void setIsNewUser(boolean isNewUser) {
                this.isNewUser = isNewUser;
            }
        }
    }
}
