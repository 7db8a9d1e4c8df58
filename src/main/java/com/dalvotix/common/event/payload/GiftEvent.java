/*
 * Event payload pairing a string value and a label with a GiftBarData object, all three assigned
 * through setters when constructed and mutable afterward.
 */
package com.dalvotix.common.event.payload;

import com.dalvotix.view.gift.GiftBarData;

public class GiftEvent extends BaseEvent {
	private GiftBarData gift;
	private String label;
	

	public GiftEvent(String value,GiftBarData gift,String label) {
		super();
		setValue(value);
		setGift(gift);
		setLabel(label);
	}

	public void setGift(GiftBarData gift) {
		this.gift = gift;
	}

	public GiftBarData getGift() {
		return gift;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}
	
}
