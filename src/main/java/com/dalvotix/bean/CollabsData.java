/*
 * Holds a list of CollabWork items. Each one extends Work with an id, a chorus count, and a
 * publish time stored both as text and as an int timestamp.
 */
package com.dalvotix.bean;

import java.util.List;

public class CollabsData {
    private List<CollabWork> works;

    public void setWorks(List<CollabWork> works) {
        this.works = works;
    }

    public List<CollabWork> getWorks() {
        return works;
    }

    /**
     * Static nested, so it can be created without a CollabsData instance. id and chorusCount are
     * public fields, so code can also write them directly and skip the setters.
     */
    public static class CollabWork extends Work {
        public String id;
        public int chorusCount; //合唱个数
        private String publishedAt;
        /**
         * An int tops out at 2147483647, so it can hold epoch seconds but not epoch milliseconds.
         */
        private int publishedTimestamp;

        public void setId(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public int getChorusCount() {
            return chorusCount;
        }

        public void setChorusCount(int chorusCount) {
            this.chorusCount = chorusCount;
        }

        public String getPublishedAt() {
            return publishedAt;
        }

        public void setPublishedAt(String publishedAt) {
            this.publishedAt = publishedAt;
        }

        public int getPublishedTimestamp() {
            return publishedTimestamp;
        }

        public void setPublishedTimestamp(int publishedTimestamp) {
            this.publishedTimestamp = publishedTimestamp;
        }


    } //end class

}
