/*
 * Holds one list of UserGift, which is null until setGifts stores it and is not copied.
 */
package com.dalvotix.bean;

import java.util.List;

public class UserGiftsData {
    private List<UserGift> gifts;

    public List<UserGift> getGifts() {
        return gifts;
    }

    public void setGifts(List<UserGift> gifts) {
        this.gifts = gifts;
    }
}
