/*
 * Wrapper for a wealth ranking: a list of ranked users.
 */
package com.dalvotix.bean;

import com.dalvotix.ormlite.model.User;
import java.util.ArrayList;

public class WealthRankResponse {
    private ArrayList<RankUser> ranks;

    public ArrayList<RankUser> getRanks() {
        return ranks;
    }

    /**
     * Each ranked user is a full User with one added field, rankId.
     */
    public static class RankUser extends User {
        private String rankId;

        public String getRankId() {
            return rankId;
        }
    }
}
