/*
 * Describes a wealth level by icon, logo, name and two coin totals, plus a hierarchy list of
 * WealthLevelBean entries. Each WealthLevelBean extends LevelBean and reports its own consumeCoins
 * through getValue.
 */
package com.dalvotix.bean;

import java.util.List;

public class WealthLevel {

    private String icon;
    private String logo;
    private String name;
    private long consumeCoins;
    private long gapCoins;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getConsumeCoins() {
        return consumeCoins;
    }

    public void setConsumeCoins(long consumeCoins) {
        this.consumeCoins = consumeCoins;
    }

    public long getGapCoins() {
        return gapCoins;
    }

    public void setGapCoins(long gapCoins) {
        this.gapCoins = gapCoins;
    }

    /**
     * Each entry holds its own consumeCoins, separate from this object's field of the same name,
     * and the list is null until set.
     */
    private List<WealthLevelBean> hierarchy;


    public List<WealthLevelBean> getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(List<WealthLevelBean> hierarchy) {
        this.hierarchy = hierarchy;
    }

    public static class WealthLevelBean extends LevelBean {
        private long consumeCoins;

        /**
         * Code that reads getValue through LevelBean gets the coin total; getValue and
         * getConsumeCoins both return the same field.
         */
        @Override
        public long getValue() {
            return consumeCoins;
        }

        public long getConsumeCoins() {
            return consumeCoins;
        }

        public void setConsumeCoins(long consumeCoins) {
            this.consumeCoins = consumeCoins;
        }
    }
}
