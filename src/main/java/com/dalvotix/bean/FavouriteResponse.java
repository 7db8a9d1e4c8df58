/*
 * An empty outer class that only scopes DataBean, which holds one int, actionNumber.
 */
package com.dalvotix.bean;

public class FavouriteResponse {


    public static class DataBean {
        private int actionNumber;

        public int getActionNumber() {
            return actionNumber;
        }
    }
}
