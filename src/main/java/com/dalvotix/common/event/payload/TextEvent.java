/*
 * Holder for one text string; it does not extend BaseEvent, so it has no value field.
 */
package com.dalvotix.common.event.payload;

public class TextEvent {
    private String text;

    public TextEvent(String text) {
        super();
        setText(text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
