/*
 * Event payload carrying a string value, a label and an integer count; the constructor sets all
 * three through setters, and each stays mutable afterward.
 */
package com.dalvotix.common.event.payload;

public class CountedEvent extends BaseEvent {
    public CountedEvent(String value, String label, int count) {
        super();
        setValue(value);
        setLabel(label);
        setCount(count);
    }

    private int count;

    private String label;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
