/*
 * A user with ids, names, an int count, an icon string and that user's list of gifts. All fields
 * are read-only.
 */
package com.dalvotix.bean;

import java.util.ArrayList;

public class GiftUser {
    private String userId;
    private String nickname;
    private String avatar;
    /**
     * Primitive int, so it reads 0 when it is not filled.
     */
    private int goldNumber;
    private String wealthHierarchyIcon;
    private ArrayList<UserGift> gifts;

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGoldNumber() {
        return goldNumber;
    }

    public String getWealthHierarchyIcon() {
        return wealthHierarchyIcon;
    }

    public ArrayList<UserGift> getGifts() {
        return gifts;
    }
}
