/*
 * Abstract event payload base holding one string value that subclasses and callers can read and
 * replace.
 */
package com.dalvotix.common.event.payload;

public abstract class BaseEvent {
	private String value ;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
}
