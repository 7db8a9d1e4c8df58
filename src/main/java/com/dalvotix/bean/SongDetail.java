/*
 * Groups one Song with two lists of BestCollabWork, one for chorus recommendations and one for
 * solo rankings, all held as plain fields. BestCollabWork extends Work, so it carries every Work
 * field and is Serializable, although SongDetail itself is not.
 */
package com.dalvotix.bean;

import java.util.List;

public class SongDetail {

    private Song music;
    private List<BestCollabWork> chorusRecommends;
    private List<BestCollabWork> soloRankinglists;

    public Song getMusic() {
        return music;
    }

    public void setMusic(Song music) {
        this.music = music;
    }

    public List<BestCollabWork> getChorusRecommends() {
        return chorusRecommends;
    }

    public void setChorusRecommends(List<BestCollabWork> chorusRecommends) {
        this.chorusRecommends = chorusRecommends;
    }

    public List<BestCollabWork> getSoloRankinglists() {
        return soloRankinglists;
    }

    public void setSoloRankinglists(List<BestCollabWork> soloRankinglists) {
        this.soloRankinglists = soloRankinglists;
    }

    /**
     * Adds three int counters to the inherited Work fields; each reads 0 when never set.
     */
    public static class BestCollabWork extends Work {
        /**
         * These fields are public as well as having accessors, so code can change them without
         * going through the setters.
         */
        public int chorusCount;
        public int rank;

        public int listenCount;

        public int getChorusCount() {
            return chorusCount;
        }

        public void setChorusCount(int chorusCount) {
            this.chorusCount = chorusCount;
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public void setListenCount(int listenCount) {
            this.listenCount = listenCount;
        }

        public int getListenCount() {
            return listenCount;
        }
    }
}
