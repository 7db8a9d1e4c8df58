package com.dalvotix.bean;

import java.util.List;

/**
 * Holds a list of GiftFeed entries in gifts, null until set.
 */
public class GiftFeedData {
    private List<GiftFeed> gifts;

	public List<GiftFeed> getGifts() {
		return gifts;
	}

	public void setGifts(List<GiftFeed> gifts) {
		this.gifts = gifts;
	}

}
