package com.dalvotix.network;

/**
 * An event posted on the bus with a type and a message, e.g. "forceUpdate" and the server's text.
 */
public class SimpleEvent {

    private String type;

    private String message;

    public SimpleEvent(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
