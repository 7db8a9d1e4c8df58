/*
 * Minimal event payload whose only content is the inherited string value.
 */
package com.dalvotix.common.event.payload;

public class SimpleEvent extends BaseEvent {
    public SimpleEvent(String value) {
        super();
        setValue(value);
    }
}
