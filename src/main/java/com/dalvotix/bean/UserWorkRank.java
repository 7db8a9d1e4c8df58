/*
 * Read-only bean for a work's rank, with its coin and gift totals.
 */
package com.dalvotix.bean;

public class UserWorkRank {
    private int rank;
    private int coinAmount;
    private int giftAmount;

    public int getRank() {
        return rank;
    }

    public int getCoinAmount() {
        return coinAmount;
    }

    public int getGiftAmount() {
        return giftAmount;
    }
}
