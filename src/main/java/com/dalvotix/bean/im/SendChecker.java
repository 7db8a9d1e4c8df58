package com.dalvotix.bean.im;

/**
 * Whether the current user may send a chat message to a peer, and the server's reason if not.
 */
public class SendChecker {
    private boolean sendAble;
    private int code;
    private String message;

    public SendChecker(boolean sendAble, int code, String message) {
        this.sendAble = sendAble;
        this.code = code;
        this.message = message;
    }

    public boolean isSendAble() {
        return sendAble;
    }

    public String getMessage() {
        return message;
    }
}
