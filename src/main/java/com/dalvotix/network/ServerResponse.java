package com.dalvotix.network;

/**
 * The envelope of every API reply: a code (0 means success), a message and the data.
 */
public class ServerResponse<T> {

    private int code;

    private String message;

    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
