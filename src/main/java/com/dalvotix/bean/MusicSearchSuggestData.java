/*
 * Wraps a list of suggestions, each with two strings: search and suggest_display.
 */
package com.dalvotix.bean;

import java.util.List;

public class MusicSearchSuggestData {
    private List<SuggestsBean> suggests;

    public List<SuggestsBean> getSuggests() {
        return suggests;
    }

    public static class SuggestsBean {
        private String search;
        /**
         * A separate value from search; the display text and the search term are not derived from
         * each other.
         */
        private String suggest_display;

        public String getSearch() {
            return search;
        }

        public String getSuggest_display() {
            return suggest_display;
        }
    }
}
