package com.dalvotix.event;

/**
 * Posted on the bus when a chat conversation gets a new message.
 */
public class ConversationEvent {

    private String conversationId;

    private String message;

    private long unreadCount;

    public ConversationEvent(String conversationId, String message, long unreadCount) {
        this.conversationId = conversationId;
        this.message = message;
        this.unreadCount = unreadCount;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMessage() {
        return message;
    }

    public long getUnreadCount() {
        return unreadCount;
    }
}
