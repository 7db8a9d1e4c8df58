package com.dalvotix.bean;

import java.io.Serializable;

/**
 * A work as the feeds list it; a Work with the chorus count, title and original singer of a collab.
 */
public class FollowingsWork extends Work {
    private String selectionId;
    private int chorusCount;
    private String name;
    private OriginWorkUser originWorkUser;

    public String getSelectionId() {
        return selectionId;
    }

    public int getChorusCount() {
        return chorusCount;
    }

    public String getName() {
        return name;
    }

    public OriginWorkUser getOriginWorkUser() {
        return originWorkUser;
    }

    public static class OriginWorkUser implements Serializable {
        private String nickname;
        private String avatar;

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
