package com.dalvotix.bean;

import java.util.List;

/**
 * Holds the ranks list of RankListWork items, kept by reference and null until set.
 */
public class RankListWorksData {

    private List<RankListWork> ranks;

    public void setRanks(List<RankListWork> ranks) {
        this.ranks = ranks;
    }

    public List<RankListWork> getRanks() {
        return ranks;
    }

}
