/*
 * Unchecked exception for SDK errors; readMetaData throws it when the app id is numeric.
 */
package com.telnovel.tudcsdk;

/**
 * SDK 异常.
 */
public class TudcsdkException extends RuntimeException {

    static final long serialVersionUID = 1L;

    /**
     * 创建一个TUDCSDK异常.
     */
    public TudcsdkException() {
    }

    /**
     * 使用指定的“”消息创建一个异常。
     * @param message   异常中使用的描述性消息
     */
    public TudcsdkException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        // Returns only the message, without the class name, and null when built with the
        // no-argument constructor.
        return getMessage();
    }
}
