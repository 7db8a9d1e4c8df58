/*
 * Event payload carrying a string value plus one extra string, both assigned through setters in
 * the constructor and mutable afterward.
 */
package com.dalvotix.common.event.payload;

public class ContentEvent extends BaseEvent {
    public ContentEvent(String value, String extra) {
        super();
        setValue(value);
        setExtra(extra);
    }

    private String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
