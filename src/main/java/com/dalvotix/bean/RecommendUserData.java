package com.dalvotix.bean;

import java.util.List;

/**
 * Holds the recommends list of RecommendUser items. The setter keeps the caller's list by
 * reference, not a copy.
 */
public class RecommendUserData {
    private List<RecommendUser> recommends;

    public List<RecommendUser> getRecommends() {
        return recommends;
    }

    public void setRecommends(List<RecommendUser> recommends) {
        this.recommends = recommends;
    }
}
