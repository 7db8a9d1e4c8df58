/*
 * Serializable holder of a single chorus count, a primitive int that reads 0 until set.
 */
package com.dalvotix.bean;

import java.io.Serializable;

public class ChorusStartInfo implements Serializable {
    private int chorusCount;

    public void setChorusCount(int chorusCount) {
        this.chorusCount = chorusCount;
    }

    public int getChorusCount() {
        return chorusCount;
    }

}
