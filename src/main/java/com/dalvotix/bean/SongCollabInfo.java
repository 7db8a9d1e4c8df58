/*
 * Serializable holder of one boxed Boolean that stays null until set, so it has three states:
 * null, true or false.
 */
package com.dalvotix.bean;

import java.io.Serializable;

public class SongCollabInfo implements Serializable {
    private Boolean existence;

    public Boolean getExistence() {
        return existence;
    }

    public void setExistence(Boolean existence) {
        this.existence = existence;
    }
}
