package com.dalvotix.bean;

import java.util.List;

/**
 * Holds the list of latest activities in latests, stored by reference and null until set.
 */
public class ActivityData {
    private List<Activity> latests;

    public List<Activity> getLatests() {
        return latests;
    }

    public void setLatests(List<Activity> latests) {
        this.latests = latests;
    }
}
