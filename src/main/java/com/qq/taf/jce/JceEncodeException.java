package com.qq.taf.jce;

/**
 * Thrown when a value can't be encoded: a tag over 255 or a type the stream does not know.
 */
public class JceEncodeException extends RuntimeException {

    public JceEncodeException(String message) {
        super(message);
    }

}
