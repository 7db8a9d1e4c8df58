package com.dalvotix.bean;

/**
 * Holds four boxed values. Because they are Boolean and Integer rather than primitives, each one
 * stays null when never set.
 */
public class BoomResponse {

    /**
     * Unboxing a null orderWell in a condition, or a null Integer in arithmetic, throws
     * NullPointerException, so callers must check for null first.
     */
    private Boolean orderWell;
    private Integer boomCoins;
    private Integer gainGold;
    private Integer totalCoins;

    public Boolean getOrderWell() {
        return orderWell;
    }

    public void setOrderWell(Boolean orderWell) {
        this.orderWell = orderWell;
    }

    public Integer getBoomCoins() {
        return boomCoins;
    }

    public void setBoomCoins(Integer boomCoins) {
        this.boomCoins = boomCoins;
    }

    public Integer getGainGold() {
        return gainGold;
    }

    public void setGainGold(Integer gainGold) {
        this.gainGold = gainGold;
    }

    public Integer getTotalCoins() {
        return totalCoins;
    }

    public void setTotalCoins(Integer totalCoins) {
        this.totalCoins = totalCoins;
    }
}
