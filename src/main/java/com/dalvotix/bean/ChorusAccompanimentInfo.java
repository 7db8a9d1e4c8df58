/*
 * Holds one resource string for a chorus accompaniment; only a getter is provided.
 */
package com.dalvotix.bean;

public class ChorusAccompanimentInfo {
    private String resource;

    public String getResource() {
        return resource;
    }
}
