/*
 * Read-only reply to a task action: the new status, a value and the user's coin total.
 */
package com.dalvotix.bean;

public class TaskResponse {
    private int status;
    private int value;
    private int totalCoins;

    public int getStatus() {
        return status;
    }

    public int getValue() {
        return value;
    }

    public int getTotalCoins() {
        return totalCoins;
    }
}
