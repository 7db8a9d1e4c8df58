/*
 * Wraps a list of gifts; the class never assigns the list.
 */
package com.dalvotix.bean;

import java.util.List;

public class GiftData {
    private List<Gift> gifts;

    public List<Gift> getGifts() {
        return gifts;
    }
}
