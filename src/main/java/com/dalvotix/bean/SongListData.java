/*
 * Wrapper for a song-list reply: one sheet holding its songs, its cover images and a request
 * count.
 */
package com.dalvotix.bean;

import java.util.ArrayList;
import java.util.List;

public class SongListData {
    private SheetBean sheet;

    public SheetBean getSheet() {
        return sheet;
    }

    public static class SheetBean {
        /**
         * Declared as ArrayList rather than List, so callers get the concrete list type directly.
         */
        private ArrayList<Song> musics;
        private List<String> cover;
        private int requestNum;

        public ArrayList<Song> getMusics() {
            return musics;
        }

        public List<String> getCover() {
            return cover;
        }

        public int getRequestNum() {
            return requestNum;
        }
    }
}
