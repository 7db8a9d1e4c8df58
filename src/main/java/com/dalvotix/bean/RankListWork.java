/*
 * One ranked work with work and user ids, the user's nickname and avatar, the music name and a
 * hierarchy icon string, all read-only.
 */
package com.dalvotix.bean;

public class RankListWork {
    private String workId;
    private String userId;
    private String nickname;
    private String avatar;
    private String musicName;
    /**
     * An icon string stored per entry; the class does not resolve it into anything else.
     */
    private String hierarchyIcon;

    public String getWorkId() {
        return workId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getHierarchyIcon() {
        return hierarchyIcon;
    }
}
