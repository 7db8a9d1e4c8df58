package com.telnovel.tudcsdk;

/**
 * SDK 未初始化异常.
 */
public class TudcsdkNotInitializedException extends TudcsdkException {
    /**
     * This extends the unchecked TudcsdkException, so code that catches that type also catches
     * this one.
     */
    static final long serialVersionUID = 1L;

    /**
     * 创建一个 TudcsdkNotInitializedException 异常.
     */
    public TudcsdkNotInitializedException() {
    }

    /**
     * 使用指定的“”消息创建一个异常。
     * @param   message 异常中使用的描述性消息
     */
    public TudcsdkNotInitializedException(String message) {
        super(message);
    }
}
