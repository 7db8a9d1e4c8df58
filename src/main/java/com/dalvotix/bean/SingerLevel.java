/*
 * Read-only bean for a user's singer level, holding a logo, current popularity, a gap value and
 * the list of level entries.
 */
package com.dalvotix.bean;

import java.util.List;

/**
 * A user's singer level: popularity against the level table.
 */
public class SingerLevel {
    private String logo;
    private long popularity;
    private int gapPopularity;
    private List<HierarchyBean> hierarchy;

    public String getLogo() {
        return logo;
    }

    public long getPopularity() {
        return popularity;
    }

    public int getGapPopularity() {
        return gapPopularity;
    }

    public List<HierarchyBean> getHierarchy() {
        return hierarchy;
    }

    public static class HierarchyBean extends LevelBean {
        private long popularity;

        /**
         * Each level entry gives its own popularity field as the value that the LevelBean base
         * class exposes through getValue.
         */
        @Override
        public long getValue() {
            return popularity;
        }
    }
}
