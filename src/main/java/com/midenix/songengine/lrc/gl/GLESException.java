/*
 * Checked exception for GL failures in this package, carrying only the message passed in.
 */
package com.midenix.songengine.lrc.gl;

public class GLESException extends Exception {

    private static final long serialVersionUID = -8620670184807173732L;

    private String msg;

    public GLESException(String msg) {
        this.msg = msg;
    }

    @Override
    public String getMessage() {
        return msg;
    }
}
