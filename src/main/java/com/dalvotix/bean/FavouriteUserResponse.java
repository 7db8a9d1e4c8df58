/*
 * Wraps a list of users, each with two ids (id and userId), a nickname, an avatar and a signature,
 * all read-only.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class FavouriteUserResponse {
    private ArrayList<FavouritesBean> favourites;

    public ArrayList<FavouritesBean> getFavourites() {
        return favourites;
    }

    /**
     * Read-only entry whose strings are null unless they are filled from outside.
     */
    public static class FavouritesBean {
        /**
         * A separate field from userId; the two are not derived from each other here.
         */
        private String id;
        private String userId;
        private String nickname;
        private String avatar;
        private String signature;

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getSignature() {
            return signature;
        }
    }
}
