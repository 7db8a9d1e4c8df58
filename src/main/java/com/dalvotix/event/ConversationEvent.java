package com.dalvotix.event;

/**
 * Posted on the bus when a chat conversation gets a new message.
 */
public class ConversationEvent {

    private String conversationId;

    private String message;

    private long timestamp;

    public ConversationEvent(String conversationId, String message, long timestamp) {
        this.conversationId = conversationId;
        this.message = message;
        this.timestamp = timestamp;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
