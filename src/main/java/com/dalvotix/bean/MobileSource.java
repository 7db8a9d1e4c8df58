/*
 * Holds one source string, read-only.
 */
package com.dalvotix.bean;

public class MobileSource {
    private String source;

    public String getSource() {
        return source;
    }
}
