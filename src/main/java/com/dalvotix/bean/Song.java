/*
 * Bean for one song: ids, name, artists, cover, size, a request count and optional search
 * highlights. Most display fields have setters, so a Song can be built or edited locally; id,
 * requestNum and highlight only have getters.
 */
package com.dalvotix.bean;

import java.io.Serializable;

/**
 * Song is Serializable, and so the nested HighlightBean must be as well, since writing a Song
 * whose highlight is set would throw NotSerializableException otherwise.
 */
public class Song implements Serializable {
    private String id;
    private String musicId;
    private String name;
    private String artists;
    private String cover;
    /**
     * Size is kept as a string exactly as received, not as a number.
     */
    private String size;
    private int requestNum;
    private HighlightBean highlight;

    public String getId() {
        return id;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getArtists() {
        return artists;
    }

    public void setArtists(String artists) {
        this.artists = artists;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getRequestNum() {
        return requestNum;
    }

    public HighlightBean getHighlight() {
        return highlight;
    }

    /**
     * Search matches of the name and the artists' names, as the search marks them.
     */
    public static class HighlightBean implements Serializable {
        private String name;
        private String artists_name;

        public String getName() {
            return name;
        }

        public String getArtists_name() {
            return artists_name;
        }
    }
}
