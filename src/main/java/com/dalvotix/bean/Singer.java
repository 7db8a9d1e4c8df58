/*
 * Read-only bean for one singer: artist id, name, avatar and an abbreviation field, all strings
 * with getters only.
 */
package com.dalvotix.bean;

public class Singer {
    private String artistId;
    private String name;
    private String avatar;
    private String abbreviation;

    public String getArtistId() {
        return artistId;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAbbreviation() {
        return abbreviation;
    }
}
