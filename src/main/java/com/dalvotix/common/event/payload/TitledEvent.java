/*
 * Event payload with a string value and an extra string, built the same way as ContentEvent.
 */
package com.dalvotix.common.event.payload;

public class TitledEvent extends BaseEvent {
    public TitledEvent(String value, String extra) {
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
